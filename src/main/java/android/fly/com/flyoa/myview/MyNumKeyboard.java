package android.fly.com.flyoa.myview;

import android.content.Context;
import android.view.View;

/**
 * The number keyboard of a page whose layout holds R.id.mynumkeyboard.
 */
public class MyNumKeyboard {
    public Context myContext;
    public View pageView;

    public MyNumKeyboard(Context context, View pageView) {
        // Only keeps the context and the page view it was made for.
        this.myContext = context;
        this.pageView = pageView;
    }
}

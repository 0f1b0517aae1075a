package android.fly.com.flyoa.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The "loading" sign of a page; isStarting tells the page that a request is under way.
 */
public class LoadingView extends TextView {
    public boolean isStarting = false;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void startAnimation() {
        // Set as the sign appears, so the page can check it before starting another request.
        isStarting = true;
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    public void stopAnimation() {
        isStarting = false;
        setVisibility(View.GONE);
    }
}

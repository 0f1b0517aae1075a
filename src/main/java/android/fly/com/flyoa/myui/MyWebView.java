package android.fly.com.flyoa.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of articles, handbooks and messages.
 */
public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pinch zoom stays, the zoom buttons go.
     */
    public void setZoomControlHidden() {
        // Built-in zoom must be on for pinch to work at all; the next line only hides its buttons.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }
}

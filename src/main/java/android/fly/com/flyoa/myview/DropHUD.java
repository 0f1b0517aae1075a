/*
 * Starts hidden. Each show call sets the text and a red or green background, brings the band to
 * the front, and schedules hideRunnable two seconds later.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.fly.com.flyoa.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A message band over the top of a page: it shows a short text for two seconds, then hides.
 */
public class DropHUD extends TextView {
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public DropHUD(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void showFailText(String text) {
        showText(text, R.color.redColor);
    }

    public void showSuccessText(String text) {
        showText(text, R.color.greenColor);
    }

    public void showNetworkFail() {
        showFailText("网络连接失败，请稍后再试！");
    }

    public void showNoNetworkFail() {
        showFailText("网络未连接，请检查网络设置！");
    }

    private void showText(String text, int colorResource) {
        // Dropping the pending hide gives a new message its full two seconds. A second text shown
        // at 1.5 s stays until 3.5 s instead of vanishing at 2 s.
        removeCallbacks(hideRunnable);
        setText(text);
        setBackgroundColor(getResources().getColor(colorResource));
        setVisibility(View.VISIBLE);
        // The band is raised above its siblings so later-added views do not cover it.
        bringToFront();
        postDelayed(hideRunnable, 2000);
    }
}

/*
 * Stays hidden until showPopView. It holds one window view anchored at the bottom, and the layer's
 * own click listener handles taps outside that window. The listener is told after each show and
 * hide, and it can veto hiding on an outside tap. hiddenPopView always hides, whatever the
 * listener says.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the whole page that shows one window view at its bottom; a tap beside the
 * window hides it, if the listener allows.
 */
public class PopView extends FrameLayout {
    private PopViewListener popViewListener = null;

    public PopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        // This fires only for taps that reach the layer itself, that is, outside the window view,
        // which consumes its own taps.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener, an outside tap always hides the layer.
                if (popViewListener == null || popViewListener.popViewAllowHidden()) {
                    hiddenPopView();
                }
            }
        });
    }

    public void setWindowView(View windowView) {
        // Any previous window view is removed, so the layer holds only one.
        removeAllViews();
        // Making the window clickable stops taps on it from falling through to the layer and
        // closing it.
        windowView.setClickable(true);
        addView(windowView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPopViewListener(PopViewListener popViewListener) {
        this.popViewListener = popViewListener;
    }

    public void showPopView() {
        setVisibility(View.VISIBLE);
        bringToFront();
        if (popViewListener != null) {
            popViewListener.popViewDidShow();
        }
    }

    public void hiddenPopView() {
        setVisibility(View.GONE);
        if (popViewListener != null) {
            popViewListener.popViewDidHidden();
        }
    }
}

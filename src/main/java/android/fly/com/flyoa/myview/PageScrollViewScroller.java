package android.fly.com.flyoa.myview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller PageScrollView gives its ViewPager, with the interpolator it chooses.
 */
public class PageScrollViewScroller extends Scroller {
    public PageScrollViewScroller(Context context, Interpolator interpolator) {
        // Only passes the interpolator on; everything else is Scroller's own.
        super(context, interpolator);
    }
}

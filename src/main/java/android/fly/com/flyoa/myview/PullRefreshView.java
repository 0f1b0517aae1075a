/*
 * A header TextView of height 0 is added as child 0, and the wrapped content from the layout is
 * child 1. Once a downward drag passes the touch slop while the content is at its top, the touch
 * is taken from the content. The header then grows to half the drag distance. On release it either
 * snaps back to 0 or, if it reached refreshHeight, holds there and calls the listener. It stays in
 * the refreshing state, and ignores new pulls, until finishRefresh is called.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.fly.com.flyoa.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull to refresh around a list or a scroll view: pulled down far enough from its top and let go,
 * it tells its listener, and shows that it refreshes until finishRefresh.
 */
public class PullRefreshView extends LinearLayout {
    public interface RefreshListener {
        void onRefresh(PullRefreshView pullRefreshView);
    }

    private RefreshListener refreshListener = null;
    private TextView headerView;
    /**
     * The header height needed to trigger a refresh: 60 dp, which is 120 px at density 2.
     */
    private int refreshHeight;
    private int touchSlop;
    private float downY;
    /**
     * isPulling covers one gesture and is reset on each ACTION_DOWN, while isRefreshing lasts from
     * release until finishRefresh.
     */
    private boolean isPulling = false;
    private boolean isRefreshing = false;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(getResources().getColor(R.color.darkGrayColor));
        addView(headerView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        // The flag is cleared before the height is reset so the header text leaves the refreshing
        // state.
        isRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        layoutParams.height = height;
        headerView.setLayoutParams(layoutParams);
        // The text follows the state: refreshing, far enough to release, or not yet far enough.
        headerView.setText(isRefreshing ? "正在刷新..." : (height >= refreshHeight ? "释放立即刷新" : "下拉刷新"));
    }

    private boolean contentAtTop() {
        View content = getChildAt(1);
        // canScrollVertically(-1) false means it cannot scroll further up, so it is at its top. No
        // content counts as at top.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each new gesture records its start, so drags are measured from where the finger went
        // down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            isPulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !isRefreshing
                && event.getY() - downY > touchSlop && contentAtTop()) {
            isPulling = true;
        }
        // Once this returns true, the content gets a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return isPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning true on down keeps the move events coming when no child took the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The same test as in the intercept, for gestures that reached this view directly.
                if (!isPulling && !isRefreshing && event.getY() - downY > touchSlop && contentAtTop()) {
                    isPulling = true;
                }
                if (isPulling) {
                    // The header grows at half the finger's speed: a 300 px drag gives 150 px,
                    // past a 120 px refreshHeight.
                    setHeaderHeight((int) Math.max(0, (event.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    // The height last set while dragging decides between refreshing and snapping
                    // back.
                    if (headerView.getLayoutParams().height >= refreshHeight) {
                        isRefreshing = true;
                        // The header holds at exactly refreshHeight while refreshing, whatever the
                        // drag reached.
                        setHeaderHeight(refreshHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

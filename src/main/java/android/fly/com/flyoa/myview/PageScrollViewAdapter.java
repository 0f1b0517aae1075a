/*
 * Serves a fixed list of ready-made views to a ViewPager, using each view itself as its page key.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a PageScrollView, one view each.
 */
public class PageScrollViewAdapter extends PagerAdapter {
    private List<View> viewList;

    public PageScrollViewAdapter(Context context, List<View> viewList) {
        this.viewList = viewList;
    }

    /**
     * Only swaps the list; the caller must then call notifyDataSetChanged, since the pager checks
     * that the count did not change unannounced.
     */
    public void setList(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view cannot have two parents, so it is detached from any earlier container before
        // being added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // Returning the view as the key is what lets isViewFromObject compare by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is built again on a reload.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so views
        // from a new list replace the old ones.
        return POSITION_NONE;
    }
}

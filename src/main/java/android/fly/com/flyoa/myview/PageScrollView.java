/*
 * Runs an endlessly wrapping page carousel on a ViewPager that holds at most three views, taking
 * its page count, start page, auto-scroll interval and page views from a PageScrollViewListener.
 * reloadData builds the views, each tagged with a page index. When a scroll settles, nowPage and
 * the PageControl are updated, and resetObjPosition retags the views around the new page and snaps
 * the pager back to its home slot. changeViewTag tells the listener which view now stands for
 * which page. autoScroll polls once a second through myHandler, and selectPage reaches a distant
 * page by first retagging a neighbour.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyHandler;
import android.fly.com.flyoa.myui.MyViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PageScrollView extends RelativeLayout {
    private Context mContext;
    public PageScrollViewAdapter viewAdapter=null;
    public PageScrollViewListener pageScrollViewListener = null;
    public MyViewPager viewPager = null;
    public PageControl pageControl = null;
    /**
     * Index of the page on screen, expected within [0, totalPage).
     */
    public int nowPage=0;
    public int totalPage=0;
    public int autoScrollSeconds=0;
    /**
     * Seconds since the epoch of the last settled or automatic scroll; it stays 0 until reloadData
     * runs, which keeps autoScroll idle.
     */
    public long preScrollTime=0;
    /**
     * The pager's views in slot order; each view's tag is the page index it currently shows.
     */
    public List<View> viewArr = null;
    public MyHandler myHandler = null;

    public PageScrollView(Context context) {
        super(context);
        init(context);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageScrollViewListener getPageScrollViewListener() {
        return pageScrollViewListener;
    }

    public void setPageScrollViewListener(PageScrollViewListener pageScrollViewListener) {
        this.pageScrollViewListener = pageScrollViewListener;
    }

    public void init(Context context) {
        this.mContext = context;
        myHandler=new MyHandler();
        viewArr =new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        viewPager = (MyViewPager) findViewById(R.id.ViewPager);
        try {
            // Replaces ViewPager's private mScroller with a PageScrollViewScroller using a linear
            // interpolator, so paging animates through that scroller; if the field can't be read
            // or set, the exception is swallowed and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new LinearInterpolator();// 线性动画
            PageScrollViewScroller scroller = new PageScrollViewScroller(mContext, sInterpolator);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {

        }
        // Starts the once a second polling loop; it reposts itself, including while reloadData
        // has not run yet, until the view leaves its window.
        autoScroll();// 自动滚屏
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling again after a detach, without doubling the loop started above.
        myHandler.removeCallbacksAndMessages(null);
        autoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing without a listener. Calling it again rebuilds the views, hands the new list to
     * the existing adapter, and does not register the page-change listener a second time. Any
     * exception is printed, and the fields keep whatever was set up to that point.
     */
    public void reloadData () {
        try {
            if (pageScrollViewListener != null) {
                //reload
                viewPager = (MyViewPager) findViewById(R.id.ViewPager);
                pageControl = (PageControl) findViewById(R.id.PageControl);
                //data
                totalPage = pageScrollViewListener.totalPage();
                nowPage=pageScrollViewListener.defaultPage();
                autoScrollSeconds=pageScrollViewListener.autoScrollSeconds();
                preScrollTime=System.currentTimeMillis()/1000;

                viewArr.clear();
                int objTag = 0;
                // With three or more pages, the slots hold the previous, current and next pages,
                // wrapping by modulo: totalPage 5 and nowPage 0 give tags 4, 0, 1. With two pages
                // the current page goes in slot 0, so nowPage 1 gives 1, 0; a single page gets tag
                // 0.
                for (int i = 0; i < Math.min(3, totalPage); i++) {
                    objTag=i;
                    if (totalPage >= 3) {
                        if (i == 0) {
                            objTag = (totalPage + nowPage - 1) % totalPage;
                        } else if (i == 1) {
                            objTag = nowPage;
                        } else {
                            objTag = (totalPage + nowPage + 1) % totalPage;
                        }
                    } else {
                        if (totalPage == 2 && nowPage == 1) {
                            if (i == 0) {
                                objTag = 1;
                            } else {
                                objTag = 0;
                            }
                        }
                    }

                    View view = pageScrollViewListener.viewForPage(objTag);
                    // The tag is the only link between a view and its page; the scroll handler and
                    // resetObjPosition read it back with parseInt.
                    view.setTag(objTag);
                    viewArr.add(view);
                }

                pageControl.setPageCount(totalPage);
                pageControl.setCurrentPage(nowPage);

                if (pageScrollViewListener.showPageControll()){
                    pageControl.setVisibility(VISIBLE);
                }else{
                    pageControl.setVisibility(GONE);
                }

                if(viewAdapter==null){
                    viewAdapter = new PageScrollViewAdapter(mContext, viewArr);
                    viewPager.setAdapter(viewAdapter);//设置适配器
                    viewPager.setOnPageChangeListener(
                            new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                    // Once a swipe or an animated jump settles, the page in the
                                    // current slot becomes nowPage and the auto-scroll timer
                                    // restarts.
                                    if (state == ViewPager.SCROLL_STATE_IDLE) {//滚动完毕了
                                        preScrollTime=System.currentTimeMillis()/1000;
                                        int viewTag = Integer.parseInt(viewArr.get(viewPager.getCurrentItem()).getTag().toString());
                                        if(viewTag!=nowPage){
                                            nowPage=viewTag;

                                            pageControl.setCurrentPage(nowPage);
                                        }

                                        // With fewer than three pages, settling on slot 0 needs no
                                        // retagging, because slot 0 already shows nowPage; every
                                        // other case re-centres and reports the page.
                                        if(viewPager.getCurrentItem()<1&&totalPage<3){

                                        }else{
                                            resetObjPosition();
                                            if(pageScrollViewListener!=null){
                                                pageScrollViewListener.changeToPage(nowPage);
                                            }
                                        }
                                    }

                                }
                            }
                    );
                }else{
                    viewAdapter.setList(viewArr);
                    viewAdapter.notifyDataSetChanged();
                }
                // This matches the tags built above: the current page sits in slot 1 with three or
                // more pages and in slot 0 otherwise, and the jump is not animated.
                if (totalPage >= 3) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    viewPager.setCurrentItem(0, false);
                }

            }
        }catch(Exception e){
            System.out.println("PageScrollView reloadData Exception:");
            System.out.println(e);
        }
    }

    /**
     * Views keep their slots and only their tags change, so the listener must redraw a view's
     * content in changeViewTag. Example: with 5 pages, a swipe to slot 2 makes nowPage 1, tags 4,
     * 0, 1 become 0, 1, 2 with three callbacks, and the pager jumps back to slot 1. With two pages
     * the tags swap, 0, 1 becoming 1, 0, and the pager returns to slot 0.
     */
    public void resetObjPosition(){
        // Swiping is switched off while tags change and the pager is re-centred, then switched
        // back on at the end.
        viewPager.setScrollable(false);
        for(int i=0;i<viewArr.size();i++) {
            View view = viewArr.get(i);

            int oldTag = Integer.parseInt(view.getTag().toString());

            int newTag=0;
            if(totalPage>=3){
                if(i==0){
                    newTag=(totalPage+nowPage-1)%totalPage;
                }else if(i==1){
                    newTag=nowPage;
                }else{
                    newTag=(totalPage+nowPage+1)%totalPage;
                }
            }else{
                if(totalPage==2){
                    if(oldTag==0){
                        newTag=1;
                    }else{
                        newTag=0;
                    }
                }else{
                    newTag=i;
                }
            }

            view.setTag(newTag);

            newTag = Integer.parseInt(view.getTag().toString());
            // The listener hears only of views whose page actually changed.
            if (pageScrollViewListener != null&&oldTag!=newTag) {
                pageScrollViewListener.changeViewTag(view,oldTag, newTag);
            }
        }
        if(totalPage>=3){
            viewPager.setCurrentItem(1,false);
        }else{
            viewPager.setCurrentItem(0,false);
        }
        viewPager.setScrollable(true);
    }

    /**
     * Acts only when an interval is set, reloadData has stamped preScrollTime, and there are at
     * least two pages. It scrolls to the next slot only when the elapsed whole seconds equal
     * autoScrollSeconds exactly; a later poll just restarts the timer. Example: interval 5 and
     * stamp 100 mean a poll at second 105 animates to slot 2 and stamps 105.
     */
    public void autoScroll(){
        //自动滚屏
        if (autoScrollSeconds>0&&preScrollTime>0&&totalPage>1) {
            long secodesDiff = System.currentTimeMillis() / 1000 - preScrollTime;
            if (secodesDiff >= autoScrollSeconds) {
                preScrollTime=System.currentTimeMillis()/1000;
                if (secodesDiff == autoScrollSeconds) {
                    if(totalPage>=3){
                        viewPager.setCurrentItem(2,true);
                    }else if(totalPage>=2){
                        viewPager.setCurrentItem(1,true);
                    }
                }
            }
        }
        // 循环检测滚屏
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoScroll();
            }
        }, 1000);
    }

    /**
     * Ignores the current page and any index outside [0, totalPage). With three or more pages, it
     * retags the neighbour in the direction of travel (slot 2 for a higher index, slot 0
     * otherwise) as the target, lets the listener redraw it, and animates there; the settle
     * handler then makes it nowPage and re-centres. Example: nowPage 1 of 6 and selectPage(4) tag
     * slot 2 as 4. With two pages, the other page always sits in slot 1.
     */
    public void selectPage(int pageIndex){
        try {
            if(pageIndex!=nowPage&&pageIndex>=0&&pageIndex<totalPage) {
                if(totalPage>=3){
                    View view;
                    if(pageIndex>nowPage){
                        view = viewArr.get(2);
                    }else{
                        view = viewArr.get(0);
                    }

                    int oldTag = Integer.parseInt(view.getTag().toString());

                    if(oldTag!=pageIndex) {
                        view.setTag(pageIndex);

                        if (pageScrollViewListener != null) {
                            pageScrollViewListener.changeViewTag(view, oldTag, pageIndex);
                        }
                    }
                    if(pageIndex>nowPage){
                        viewPager.setCurrentItem(2,true);
                    }else{
                        viewPager.setCurrentItem(0,true);
                    }
                }else{
                    viewPager.setCurrentItem(1,true);
                }
            }
        }catch(Exception e) {

        }
    }
}

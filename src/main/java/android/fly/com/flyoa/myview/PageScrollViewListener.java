/*
 * Supplies PageScrollView's page count, start page, timing and page views, and receives page
 * changes and view retagging.
 */
package android.fly.com.flyoa.myview;

import android.view.View;

public interface PageScrollViewListener {
    int totalPage();//总共页
    int defaultPage();//默认页
    int autoScrollSeconds();//自动滚屏时间
    boolean showPageControll();//是否显示翻页符号
    View viewForPage(int index);//页面
    void changeToPage(int index);//滚屏
    void changeViewTag(View view,int oldTag,int newTag);
}

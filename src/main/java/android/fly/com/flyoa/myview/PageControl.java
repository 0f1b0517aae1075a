/*
 * Draws pageCount dots in a row centred in the view, and redraws whenever the count or current
 * page changes. Dot size and spacing scale with the view's height.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots under a PageScrollView: one a page, the current one filled dark.
 */
public class PageControl extends View {
    private int pageCount = 0;
    private int currentPage = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float space = radius * 4;
        // The dots are centred across the width. With height 20, radius is 5 and space is 20; at
        // width 200 with 3 pages, left = (200 − 40) / 2 = 80, so centres fall at 80, 100, 120.
        float left = (getWidth() - space * (pageCount - 1)) / 2f;
        // With pageCount 0 nothing is drawn, and a currentPage outside 0..pageCount−1 leaves every
        // dot light.
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xFF666666 : Color.LTGRAY);
            canvas.drawCircle(left + space * i, getHeight() / 2f, radius, paint);
        }
    }
}

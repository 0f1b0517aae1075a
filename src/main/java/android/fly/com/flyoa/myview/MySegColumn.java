/*
 * A segmented control: reloadData turns each string in itemTitleArr into a Button and lays the
 * buttons out in a row, with separator views between them when there are three or more items.
 * Tapping a button calls itemClick, which marks that button selected at once and then calls the
 * listener's itemClick 100 ms later. The public size, font and background fields are read only
 * inside reloadData, so set them (directly or through setDefault) before calling it.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.inc.MyHandler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MySegColumn extends LinearLayout{

	public Context mContext = null;
	public MySegColumnListener mySegColumnListener = null;
	public MyHandler myHandler;
	public MyFunction myFunc;

	/**
	 * reloadData builds nothing if this is null or empty; selectItem checks its index against this
	 * list.
	 */
	public List<String> itemTitleArr = null;// 数据数组

	/**
	 * A value of 0 means the item wraps its text and gets 10 dp of horizontal padding instead of a
	 * fixed width.
	 */
	public float itemWidth = 0;// item宽度
	public float itemHeight = 0;// item高度
	/**
	 * Read by reloadData to pick the initially selected button; selectItem updates it only when
	 * the index matches a button.
	 */
	public int itemSelectedIndex = 0;// 当前选中item索引
	public float itemFontSize = 16;// 字体大小
	public ColorStateList itemFontColor;// 字体颜色
	/**
	 * Holds only the buttons, not the separator views, so list position i is the button whose tag
	 * is i.
	 */
	public List<Button> itemBtnArr = null;// Item按钮数组
	public int itemSegLineWidth = 1;// 分割线宽度
	public int itemBGImageLeft;// 左侧Item背景
	public int itemBGImageMid;// 中间Item背景
	public int itemBGImageRight;// 右侧Item背景
	public int itemBGImageSegLine;// 分割线背景

	public MySegColumn(Context context) {
		super(context);
		init(context);
	}

	public MySegColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySegColumnListener getMySegColumnListener() {
		return mySegColumnListener;
	}

	public void setMySegColumnListener(
			MySegColumnListener mySegColumnListener) {
		this.mySegColumnListener = mySegColumnListener;
	}

	/**
	 * Sets the gray/red backgrounds and the text color selector that apply unless setDefault or
	 * the caller changes them.
	 */
	public void init(Context context) {
		mContext = context;

		myFunc = new MyFunction();
		myHandler = new MyHandler();

		itemBtnArr = new ArrayList<Button>();
		itemBGImageLeft = R.drawable.selector_mysegcolumn_left_gray_red;
		itemBGImageMid = R.drawable.selector_mysegcolumn_mid_gray_red;
		itemBGImageRight = R.drawable.selector_mysegcolumn_right_gray_red;
		itemBGImageSegLine = R.drawable.seg_line;
		itemFontColor = getResources().getColorStateList(
				R.color.selector_btn_darkgray_white);
	}

	/**
	 * Each call clears all child views and the button list before rebuilding them, so it can be
	 * called again after itemTitleArr changes.
	 */
	public void reloadData() {
		try {
			if (itemTitleArr == null || itemTitleArr.size() == 0) {
				return;
			}

			this.removeAllViews();
			itemBtnArr.clear();

			for (int i = 0; i < itemTitleArr.size(); i++) {

				final Button itemBtn = new Button(mContext);
				itemBtn.setText(itemTitleArr.get(i));
				itemBtn.setTextSize(itemFontSize);
				itemBtn.setTextColor(itemFontColor);
				// The first and last items get the end-cap backgrounds; with a single item only
				// the left one is used.
				if (i == 0) {
					itemBtn.setBackgroundResource(itemBGImageLeft);
				} else if (i == itemTitleArr.size() - 1) {
					itemBtn.setBackgroundResource(itemBGImageRight);
				} else {
					itemBtn.setBackgroundResource(itemBGImageMid);
				}
				// Layout
				if (itemWidth != 0) {
					if (itemHeight != 0) {
						itemBtn.setLayoutParams(new LinearLayout.LayoutParams(
								myFunc.dip2px(mContext, itemWidth), myFunc
										.dip2px(mContext, itemHeight)));
						itemBtn.setPadding(0, 0, 0, 0);
					} else {
						itemBtn.setLayoutParams(new LinearLayout.LayoutParams(
								myFunc.dip2px(mContext, itemWidth), myFunc
										.dip2px(mContext, 26)));
						itemBtn.setPadding(0, 0, 0, 0);
					}
				} else {
					if (itemHeight != 0) {
						itemBtn.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, myFunc
										.dip2px(mContext, itemHeight)));
						itemBtn.setPadding(myFunc.dip2px(mContext, 10), 0,
								myFunc.dip2px(mContext, 10), 0);
					} else {
						itemBtn.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, myFunc
										.dip2px(mContext, 26)));
						itemBtn.setPadding(myFunc.dip2px(mContext, 10), 0,
								myFunc.dip2px(mContext, 10), 0);
					}
				}
				// Selected
				if (itemSelectedIndex == i) {
					itemBtn.setSelected(true);
				}
				// Set Tag
				itemBtn.setTag(i);
				itemBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View arg0) {
						itemClick(Integer.parseInt(arg0.getTag().toString()));
					}
				});
				// Add Itm to ItemArr
				itemBtnArr.add(itemBtn);
				// Add Itm to Layout
				this.addView(itemBtn);

				// 若为3个或三个以上的SegColumn Item，则添加Item分割线
				if (itemTitleArr.size() > 2) {
					if (i <= itemTitleArr.size() - 2) {
						View rightSegLine = new View(mContext);
						rightSegLine.setLayoutParams(new LayoutParams(
								itemSegLineWidth, LayoutParams.FILL_PARENT));
						rightSegLine.setBackgroundResource(itemBGImageSegLine);
						this.addView(rightSegLine);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Selection is applied first; the delayed post means the listener sees the new selection
	 * already drawn.
	 */
	public void itemClick(final int itemIndex) {
		// 选中当前Item
		selectItem(itemIndex);
		// 通知点击
		myHandler.postDelayed(new Runnable() {
			public void run() {
				notifyClick(itemIndex);
			}
		}, 100);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public void notifyClick(int itemIndex) {
		if (mySegColumnListener != null) {
			mySegColumnListener.itemClick(itemIndex);
		}
	}

	/**
	 * Deselects every other button, so at most one button stays selected; an out-of-range index
	 * changes nothing.
	 */
	public void selectItem(int itemIndex) {
		if (itemIndex < 0 || itemIndex >= itemTitleArr.size()) {
			return;
		}

		for (int i = 0; i < itemBtnArr.size(); i++) {
			Button itemBtn = itemBtnArr.get(i);
			if (Integer.parseInt(itemBtn.getTag().toString()) == itemIndex) {
				itemSelectedIndex = itemIndex;
				itemBtn.setSelected(true);
			} else {
				itemBtn.setSelected(false);
			}
		}
	}

	/**
	 * Kind 1 gives 22 dp items with 14 sp text; kind 2 gives 36 dp items with gray/blue
	 * backgrounds; any other kind changes nothing.
	 */
	public void setDefault(int kind) {
		if (kind == 1) {
			itemHeight = 22;
			itemFontSize = 14;
		} else if (kind == 2) {
			itemHeight = 36;
			itemFontSize = 16;
			itemBGImageLeft = R.drawable.selector_mysegcolumn_left_gray_blue;
			itemBGImageMid = R.drawable.selector_mysegcolumn_mid_gray_blue;
			itemBGImageRight = R.drawable.selector_mysegcolumn_right_gray_blue;
		}
	}

}

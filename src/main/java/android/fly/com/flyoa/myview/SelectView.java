/*
 * Shows a tappable title listing the chosen options joined by "、" and opens a PopView of option
 * buttons to pick from, within itemSelectedMinCount and itemSelectedMaxCount. The caller fills
 * itemTitleArr, sets itemPopView and the counts, then calls reloadData, which builds one MyButton
 * per title and drops any popup already built. The title button builds the popup layout on first
 * use and shows it. Each option click applies the count rules and calls
 * updateItemSelectedIndexArr, which rebuilds the indices from the buttons' selected state. The
 * title is redrawn and SelectViewListener told only when the chosen titles differ.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.inc.MyHandler;
import android.fly.com.flyoa.myui.ImageButton;
import android.fly.com.flyoa.myui.MyButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends RelativeLayout {
	public List<String> itemTitleArr;//标题项数组
	/**
	 * Entries are option indices written as decimal strings, the form that contains and parseInt
	 * expect.
	 */
	public List<String> itemSelectedIndexArr;//标题项数组id数组，存储当前选择的key
	/**
	 * Created in reloadData, so reloadData must run before any selection method.
	 */
	private List<String> itemSelectedTitleArr;//标题项数组名称
	public int itemTitleMinWidth;//标题框最小宽度，单位为DP
	public int itemTitleMaxWidth;//标题框最大宽度，单位为DP
	public int itemTitleHeight;//标题框高度，单位为DP
	public Button itemPopWindowButton;//弹出层的按钮
	public LinearLayout itemPopWindowContent;//弹出层的选项容器
	public ScrollView itemPopWindowScrollView;//弹出层的滚动视图
	public TextView itemPopWindowTitleTextView;//弹出框提示语
	public String itemPopTitle;//弹出框提示语
	public int itemSelectedMinCount;//最少选择数，0可以不选择，1必须选一个
	public int itemSelectedMaxCount;//最多选择数，1表示单选
	public int itemPerRowBtnCount;//弹出层一行可以放几个选项，默认为1
	public LinearLayout itemPopWindowView=null;//弹层视图
	public String itemChooseTitle;//未选择时显示的标题
	public MyFunction myFunc = null;
	public MyHandler myHandler = null;
	public Context myContext;
	public TextView itemTitleLabel;//标题显示框
	public ImageButton itemTitleBtn;//选择按钮
	public List<MyButton> itemBtnArr;//弹出层的选项按钮数组
	private LayoutInflater mInflater;
	/**
	 * Must be set by the caller; without it the title button shows nothing.
	 */
	public PopView itemPopView;//弹出层
	public String groupTag;
	public String userTag;

	public SelectViewListener selectViewListener = null;
	public PopViewListener popViewListener=null;
	
	public SelectView(Context context) {
		super(context);
		init(context);
	}

	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SelectViewListener getSelectViewListener() {
		return selectViewListener;
	}

	public void setSelectViewListener(SelectViewListener selectViewListener) {
		this.selectViewListener = selectViewListener;
	}

	/**
	 * The defaults require exactly one choice. popViewListener passes the pop view's show and hide
	 * events to the _This handlers and never refuses hiding.
	 */
	public void init(Context context) {
		try{
			this.myContext=context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myFunc=new MyFunction();
			myHandler = new MyHandler();
			itemSelectedMinCount=1;
			itemSelectedMaxCount=1;
			itemTitleMinWidth=30;
			itemTitleMaxWidth=9999;
			itemTitleHeight=39;
			itemPerRowBtnCount=1;
			itemBtnArr=new ArrayList<MyButton>();
			itemPopTitle="请选择";
			itemChooseTitle="请选择";
			popViewListener=new PopViewListener() {
				@Override
				public void popViewDidShow() {
					popViewDidShow_This();
				}

				@Override
				public boolean popViewAllowHidden() {
					return true;
				}

				@Override
				public void popViewDidHidden() {
					popViewDidHidden_This();
				}
			};

		}catch(Exception e){
			System.out.println("SelectView init Exception:"+e);
		}
	}

	/**
	 * Builds nothing when there are no titles. If a choice is required and none is given, option 0
	 * is preselected. Buttons are inflated afresh and tagged with their index, and
	 * itemPopWindowView is cleared so the next open rebuilds the popup around these buttons.
	 */
	public void reloadData () {
		try {
			if(itemTitleArr==null||itemTitleArr.size()==0){
				return ;
			}

			if(itemSelectedIndexArr==null){
				itemSelectedIndexArr=new ArrayList<String>();
			}
			if(itemSelectedTitleArr==null){
				itemSelectedTitleArr=new ArrayList<String>();
			}

			if(itemSelectedMinCount>0&&itemSelectedIndexArr.size()==0) {
				itemSelectedIndexArr.add("0");
			}

			itemTitleLabel = (TextView) findViewById(R.id.SelectViewTitle);
			itemTitleBtn=(ImageButton) findViewById(R.id.SelectViewButton);
			itemTitleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemTitleBtnClick();
				}
			});
			drawTitleLabel();

			itemBtnArr.clear();
			for(int i=0;i<itemTitleArr.size();i++){
				MyButton btn=(MyButton)mInflater.inflate(R.layout.public_selectview_checkbox,null,false);
				btn.setText(itemTitleArr.get(i));
				btn.groupTag="CheckBox";
				btn.setTag(i);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBoxClick(v);
					}
				});
				if(itemSelectedIndexArr.contains(String.valueOf(i))){
					btn.setSelected(true);
				}
				itemBtnArr.add(btn);
			}

			itemPopWindowView = null;//预防数据更改

		}catch(Exception e){
			System.out.println("SelectView reloadData Exception:"+e);
		}
	}

	/**
	 * The popup layout is built only when none exists; it is then handed to itemPopView,
	 * selectViewPopViewWillShow is called, and the popup is shown.
	 */
	public void itemTitleBtnClick(){
		if(itemPopWindowView==null){
			itemPopWindowView = (LinearLayout) mInflater.inflate(R.layout.public_selectview_window,null,false);
			itemPopWindowTitleTextView=(TextView)itemPopWindowView.findViewById(R.id.SelectViewWindowTitle);
			itemPopWindowScrollView=(ScrollView)itemPopWindowView.findViewById(R.id.SelectViewWindowScrollView);
			itemPopWindowContent=(LinearLayout)itemPopWindowView.findViewById(R.id.SelectViewWindowContent);
			itemPopWindowButton=(Button)itemPopWindowView.findViewById(R.id.SelectViewWindowButton);

			itemPopWindowTitleTextView.setText(itemPopTitle);

			itemPopWindowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popViewBtnClick();
				}
			});

			//加按钮,设置LayoutParams
			itemPopWindowContent.removeAllViews();
			LinearLayout linearLayout;
			for (int i = 0; i < itemBtnArr.size(); i++) {
				// With one option per row, each button goes straight into the content with 2dp top
				// and bottom margins. Otherwise, each index that starts a row opens a horizontal
				// row filled with that row's buttons at width 0 and weight 1.
				if(itemPerRowBtnCount==1){
					MyButton btn=itemBtnArr.get(i);
					itemPopWindowContent.addView(btn);
					LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)btn.getLayoutParams();
					layoutParams.setMargins(0, myFunc.dip2px(myContext, 2), 0 , myFunc.dip2px(myContext, 2));
					btn.setLayoutParams(layoutParams);
				}else {
					if(i%itemPerRowBtnCount==0){
						linearLayout=new LinearLayout(myContext);
						linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						int maxIndex=Math.min(i+itemPerRowBtnCount,itemBtnArr.size())-1;
						for(int j=i;j<=maxIndex;j++) {
						 	MyButton btn=itemBtnArr.get(j);
							// The row's last button gets weight count minus maxIndex % count: 1 in
							// a full row, and it also covers the empty slots in a short one.
							// Example: three per row and eight buttons leave the row 6, 7, and
							// button 7 gets 3 - 1 = 2.
							btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,(j==maxIndex)?(itemPerRowBtnCount-maxIndex%itemPerRowBtnCount):1));
							LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)btn.getLayoutParams();
							layoutParams.setMargins(0, myFunc.dip2px(myContext, 2), 0 , myFunc.dip2px(myContext, 2));
							btn.setLayoutParams(layoutParams);
							linearLayout.addView(btn);
						}
						 itemPopWindowContent.addView(linearLayout);
					}
				}
			}
		}
		if(itemPopView!=null&&itemPopWindowView!=null){
			itemPopView.setWindowView(itemPopWindowView);
			itemPopView.setPopViewListener(popViewListener);

			if(selectViewListener!=null){
				selectViewListener.selectViewPopViewWillShow();
			}

			itemPopView.showPopView();
		}
	}

	/**
	 * The confirm button stays disabled from here until the pop view reports it has shown or
	 * hidden, when the _This handlers enable it again.
	 */
	public void popViewBtnClick(){//选择按钮提交
		if(selectViewListener!=null){
			selectViewListener.selectViewPopViewWillHidden();
		}
		itemPopWindowButton.setEnabled(false);
		itemPopView.hiddenPopView();
	}

	public void popViewDidShow_This(){

		if(selectViewListener!=null){
			selectViewListener.selectViewPopViewDidShow();
		}
		if(itemPopWindowButton!=null){
			itemPopWindowButton.setEnabled(true);
		}

	}
	public void popViewDidHidden_This(){

		if(selectViewListener!=null){
			selectViewListener.selectViewPopViewDidHidden();
		}
		if(itemPopWindowButton!=null){
			itemPopWindowButton.setEnabled(true);
		}

	}
	
	/**
	 * Measures the text in pixels plus horizontal padding and converts the total to dp. Inside
	 * [itemTitleMinWidth, itemTitleMaxWidth] the label wraps its content; otherwise it gets the
	 * clamped width, so a 20dp text with the default minimum gets 30dp.
	 */
	public void drawTitleLabel(){//draw title label text
		try{
			String titleText=myFunc.joinArr(itemSelectedTitleArr(),"、");
			if(titleText.length()==0){
				titleText=itemChooseTitle;
			}
			itemTitleLabel.setText(titleText);
			int itemTitleLabelWidth=myFunc.px2dip(myContext,myFunc.getTextViewLength(itemTitleLabel, titleText)+itemTitleLabel.getPaddingLeft()+itemTitleLabel.getPaddingRight());
			if(itemTitleLabelWidth>=itemTitleMinWidth&&itemTitleLabelWidth<=itemTitleMaxWidth){
				itemTitleLabel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,myFunc.dip2px(myContext, itemTitleHeight)));
			}else{
				itemTitleLabelWidth=Math.max(itemTitleMinWidth, Math.min(itemTitleLabelWidth, itemTitleMaxWidth));
				itemTitleLabel.setLayoutParams(new RelativeLayout.LayoutParams(myFunc.dip2px(myContext, itemTitleLabelWidth),myFunc.dip2px(myContext, itemTitleHeight)));
			}
		}catch(Exception e){
			System.out.println("SelectView drawTitleLabel Exception:"+e);
		}
	}

	/**
	 * Refills and returns the same list instance each time, so an earlier result changes too; this
	 * is why updateItemSelectedIndexArr joins it into a string before clearing the indices.
	 */
	public List<String> itemSelectedTitleArr(){//get Selected Tital array
		itemSelectedTitleArr.clear();
    	for(int i=0;i<itemSelectedIndexArr.size();i++){
    		itemSelectedTitleArr.add(itemTitleArr.get(Integer.parseInt(itemSelectedIndexArr.get(i))));
    	}
    	return itemSelectedTitleArr;
    }

    /**
     * Selects the listed indices in ascending button order, up to itemSelectedMaxCount, and clears
     * every other button; the minimum is not applied, and null clears all. Example: maximum 2 with
     * "5", "1", "3" selects buttons 1 and 3.
     */
    public void selectItem(List<String> indexArr){//set selected items
		MyButton tempBtn;
		int selectCount=0;
    	for(int i=0;i<itemBtnArr.size();i++){
    		tempBtn=itemBtnArr.get(i);
			if(indexArr!=null&&indexArr.contains(String.valueOf(i))&&selectCount<itemSelectedMaxCount){
				tempBtn.setSelected(true);
				selectCount++;
			}else{
				tempBtn.setSelected(false);
			}
    	}
		updateItemSelectedIndexArr();
	}

	/**
	 * The listener may veto the click. Deselecting is allowed when there is no minimum or more
	 * than the minimum are chosen. Selecting with a maximum of 1 works like a radio group;
	 * otherwise it is refused once the maximum is reached. The count comes from
	 * itemSelectedIndexArr, which the update below keeps in step with the buttons.
	 */
	public void checkBoxClick(View view){
		try {
			MyButton btn=(MyButton)view;
			if(selectViewListener==null||selectViewListener.selectViewItemAllowClick(btn)){
				if(btn.isSelected()){
					if(itemSelectedMinCount==0){
						btn.setSelected(false);
					}else{
						if(itemSelectedIndexArr.size()>itemSelectedMinCount){
							btn.setSelected(false);
						}
					}
				}else{
					if(itemSelectedMaxCount==1){//top 1 slected
						MyButton tempBtn;
						for(int i=0;i<itemBtnArr.size();i++){
							tempBtn=itemBtnArr.get(i);
							if(tempBtn.equals(btn)){//set button selected
								tempBtn.setSelected(true);
							}else{
								tempBtn.setSelected(false);
							}
						}
					}else{
						if(itemSelectedIndexArr.size()<itemSelectedMaxCount){
							btn.setSelected(true);
						}
					}
				}
				updateItemSelectedIndexArr();
			}
		}catch (Exception e){
			System.out.println("SelectView checkBoxClick Exception:"+e);
		}
	}
	
	public void updateItemSelectedIndexArr(){
		try {
			String oldSelectTitle=myFunc.joinArr(itemSelectedTitleArr());
			itemSelectedIndexArr.clear();

			MyButton tempBtn;
			for(int i=0;i<itemBtnArr.size();i++){
				tempBtn=itemBtnArr.get(i);
				if(tempBtn.isSelected()){
					itemSelectedIndexArr.add(String.valueOf(i));
				}
			}
			
			String newSelectTitle=myFunc.joinArr(itemSelectedTitleArr());
			// Comparing the joined titles skips the redraw and the listener call when a click
			// changed nothing.
			if(!oldSelectTitle.equals(newSelectTitle)){
				drawTitleLabel();
				if(selectViewListener!=null){
					selectViewListener.selectViewItemSelectedChange();
				}
			}
		}catch (Exception e){
			System.out.println("SelectView updateItemSelectedIndexArr Exception:"+e);
		}
	}

	public void setSingleSelect(){
		itemSelectedMinCount=1;
		itemSelectedMaxCount=1;
	}

	public void setMultSelect(){
		itemSelectedMinCount=0;
		itemSelectedMaxCount=100000;
	}

	public void setMaxOneSelect(){
		itemSelectedMinCount=0;
		itemSelectedMaxCount=1;
	}

}

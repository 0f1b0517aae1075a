/*
 * Builds a row of text buttons, one per entry of itemTitleArr, inside two child views this layout
 * must already contain: a LinearLayout that holds the buttons, and a separate highlight button
 * that slides under the selected one. Callers set the title list and styling fields, or call
 * setDefault, and then call reloadData, which clears and rebuilds itemBtnArr. A tap goes through
 * itemClick, which first calls selectItem to update the selection, scroll an enclosing
 * HorizontalScrollView and animate the highlight, and then tells the listener 100 ms later.
 * itemSelectedIndex is shared: reloadData reads it to mark the first selection and selectItem
 * writes it.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.inc.MyHandler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MyButtonColumn extends RelativeLayout{
	public Context mContext=null;
	public MyFunction myFunc;
	public MyHandler myHandler;
	public MyButtonColumnListener myButtonColumnListener=null;

	public MyButtonColumnListener getMyButtonColumnListener() {
		return myButtonColumnListener;
	}
	public void setMyButtonColumnListener(
			MyButtonColumnListener myButtonColumnListener) {
		this.myButtonColumnListener = myButtonColumnListener;
	}
	/**
	 * Gap in dp placed before each button and also after the last one.
	 */
	public int itemSpace=8;
	/**
	 * Button width and height in dp; zero makes that dimension wrap its content.
	 */
	public float itemWidth=0;
	public float itemHeight=0;
	/**
	 * Index marked selected by reloadData and updated by selectItem.
	 */
	public int itemSelectedIndex=0;
	public float itemFontSize=15;
	/**
	 * Drawable resource ids: itemBGImage is the normal button background, and itemMoveImage is the
	 * highlight used when showMoveEffect is true.
	 */
	public int itemBGImage;
	public int itemMoveImage;
	public Boolean showMoveEffect=false;
	/**
	 * Color state list, so the text color follows each button's selected state.
	 */
	public ColorStateList itemFontColor;
	/**
	 * Rebuilt by reloadData in title order; selectItem walks it and matches buttons by their tag.
	 */
	public List<Button> itemBtnArr=null;
	public List<String> itemTitleArr=null;

	public MyButtonColumn(Context context) {
		super(context);
		init(context);
	}
	public MyButtonColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MyButtonColumn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void init(Context context){
		mContext=context;
		myFunc=new MyFunction();
		myHandler=new MyHandler();
		itemBtnArr=new ArrayList<Button>();
		itemBGImage=R.drawable.trans;
		itemFontColor=getResources().getColorStateList(R.color.selector_btn_darkgray_white);
	}
	
	public void reloadData(){
		// Any exception, such as a missing child view, abandons the rebuild without a report.
		try{
			// A null or empty title list leaves the current buttons untouched.
			if(itemTitleArr==null || itemTitleArr.size()==0)return;
			final Button moveBtn=(Button)findViewById(R.id.MyButtonColumnMoveBtn);
			LinearLayout linearLayout=(LinearLayout)findViewById(R.id.MyButtonColumnLinearLayout);
			// Collapses the highlight to 0 by 0, so it shows nothing at its old place until the
			// delayed runnable sizes it to the selected button.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(0,0);
	        moveBtn.setLayoutParams(lp);
			linearLayout.removeAllViews();
			itemBtnArr.clear();
			if(showMoveEffect==false){
				moveBtn.setVisibility(View.GONE);
			}
			else{
				moveBtn.setVisibility(View.VISIBLE);
				moveBtn.setBackgroundResource(itemMoveImage);
			}
			
			for(int i=0;i<itemTitleArr.size();i++){
				final Button itemBtn=new Button(mContext);
				itemBtn.setText(itemTitleArr.get(i));
                itemBtn.setTextSize(itemFontSize);
                itemBtn.setTextColor(itemFontColor);
                // With the move effect on, the selected button wears the highlight itself until
                // the delayed runnable hands it over to moveBtn.
                if(showMoveEffect==true && itemSelectedIndex==i)itemBtn.setBackgroundResource(itemMoveImage);
                else itemBtn.setBackgroundResource(itemBGImage);
                // A fixed dimension gets zero padding on that axis; a wrapped one gets 9 dp left
                // and right, or 5 dp top and bottom.
                if(itemWidth!=0)
                {
                	if(itemHeight!=0){
    					itemBtn.setLayoutParams(new LinearLayout.LayoutParams(myFunc.dip2px(mContext,itemWidth),myFunc.dip2px(this.mContext,itemHeight)));
    					itemBtn.setPadding(0, 0, 0,0);
                	}
                	else{
    					itemBtn.setLayoutParams(new LinearLayout.LayoutParams(myFunc.dip2px(mContext,itemWidth),LinearLayout.LayoutParams.WRAP_CONTENT));	
                		itemBtn.setPadding(0, myFunc.dip2px(mContext,5), 0, myFunc.dip2px(this.mContext,5));
                	}
                }
                else
                {
                	if(itemHeight!=0){
    					itemBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,myFunc.dip2px(this.mContext,itemHeight)));
    					itemBtn.setPadding(myFunc.dip2px(mContext,9), 0,myFunc.dip2px(this.mContext,9),0);
                	}
                	else{
    					itemBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));	
                		itemBtn.setPadding(myFunc.dip2px(mContext,9), myFunc.dip2px(mContext,5), myFunc.dip2px(this.mContext,9), myFunc.dip2px(this.mContext,5));
                	}
                }
				if(itemSelectedIndex==i){
                    itemBtn.setSelected(true);
    				if(showMoveEffect==true){
    					// wait for layout so the selected button has its measured size and position
    					myHandler.postDelayed(new Runnable() {
    						public void run() {
    							// Sizes and places moveBtn over the button while it is still the
    							// selected one, then drops the button's own highlight background.
    							// This relies on layout having finished within the delay.
    							RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(itemBtn.getMeasuredWidth(), itemBtn.getMeasuredHeight());
    							layoutParams.setMargins(itemBtn.getLeft(), 0, 0, 0);
    							if(itemBtn.isSelected())moveBtn.setLayoutParams(layoutParams);
    							itemBtn.setBackgroundResource(itemBGImage);
    						}
    					}, 1000);
    				}
				}
				// The index stored in the tag is read back as a string and parsed by the click
				// handler and by selectItem.
				itemBtn.setTag(i);
                // Copying the params keeps the size set above while adding margins.
                LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(itemBtn.getLayoutParams());  
                // For 3 titles and itemSpace 8, this gives 8 dp before each button and 8 dp after
                // the third, so the end gaps match the inner ones.
                marginParams.setMargins(myFunc.dip2px(mContext,itemSpace), 0, i==itemTitleArr.size()-1?myFunc.dip2px(mContext,itemSpace):0, 0);  
                itemBtn.setLayoutParams(marginParams);  
				itemBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						itemClick(Integer.parseInt(arg0.getTag().toString()));
					}
				});
				itemBtnArr.add(itemBtn);
				linearLayout.addView(itemBtn);
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Selection and animation start at once; the listener hears of the tap 100 ms later, through
	 * myHandler.
	 */
	public void itemClick(final int itemIndex){
		selectItem(itemIndex);
        myHandler.postDelayed(new Runnable(){  
            public void run() {  
            	notifyClick(itemIndex);
            }  
        }, 100);  
	}
	/**
	 * With no listener set, a tap only changes the selection.
	 */
	public void notifyClick(final int itemIndex){
		if (this.myButtonColumnListener != null) {
			this.myButtonColumnListener.itemClick(itemIndex);

		}
	}
	/**
	 * An itemIndex outside the title range is ignored; otherwise the matching button is selected
	 * and every other one is deselected.
	 */
	public void selectItem(final int itemIndex){
		final Button moveBtn=(Button)findViewById(R.id.MyButtonColumnMoveBtn);
		if(itemIndex<0 || itemIndex>=itemTitleArr.size())return;
		for(int i=0;i<itemBtnArr.size();i++){
			final Button itemBtn=itemBtnArr.get(i);
			if(Integer.parseInt(itemBtn.getTag().toString())==itemIndex){
				try{
					// Scrolling applies only when this view's grandparent is exactly a
					// HorizontalScrollView; a subclass fails the class equality test.
					View parentView=(View) (getParent().getParent());
					if(parentView!=null && parentView.getClass().equals(HorizontalScrollView.class)){
						HorizontalScrollView hsv=(HorizontalScrollView)parentView;
						// Scrolls so the button plus its itemSpace margin is visible. For example,
						// with left 300, right 400, margin 8, scroll view width 350 and scrollX 0,
						// the right edge 408 passes 350, so it scrolls to 58; the left edge 292 is
						// not below 0.
						int minateX=itemBtn.getLeft()-myFunc.dip2px(mContext,itemSpace);
						int maxateX=itemBtn.getRight()+myFunc.dip2px(mContext,itemSpace);
						if(maxateX>hsv.getScrollX()+hsv.getMeasuredWidth()){
							hsv.smoothScrollTo(maxateX-hsv.getMeasuredWidth(), 0);
						}
						if(minateX<hsv.getScrollX()){
							hsv.smoothScrollTo(minateX, 0);
						}
					}
				}catch (Exception e) {}
				
				itemSelectedIndex=itemIndex;
				itemBtn.setSelected(true);
				if(showMoveEffect==true){
					AnimationSet as=new AnimationSet(true);
					// Scales and shifts moveBtn from its current size and place to the target
					// button's. For example, a moveBtn 100 px wide at left 10 and a target 150 px
					// wide at left 200 give an x scale of 1.5 and a shift of 190.
					ScaleAnimation sa=new ScaleAnimation(1, (float) (itemBtn.getMeasuredWidth()*1.0/moveBtn.getMeasuredWidth()),1, (float) (itemBtn.getMeasuredHeight()*1.0/moveBtn.getMeasuredHeight()));
					TranslateAnimation ta=new TranslateAnimation(0, itemBtn.getLeft()-moveBtn.getLeft(), 0, 0);
					as.addAnimation(sa);
					as.addAnimation(ta);
					// The animation is not kept after it ends; instead the end callback gives
					// moveBtn the target's real size and left margin, then clears the animation.
					as.setFillAfter(false);
					as.setDuration(150);
					as.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation arg0) {
							RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(itemBtn.getMeasuredWidth(), itemBtn.getMeasuredHeight());
							layoutParams.setMargins(itemBtn.getLeft(), 0, 0, 0);
							moveBtn.setLayoutParams(layoutParams);
							moveBtn.clearAnimation();
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
					});
					moveBtn.startAnimation(as);
				}
			}
			else{
				itemBtn.setSelected(false);
			}
		}	
	}
	
	/**
	 * Presets 1 and 2 set spacing, height, font and highlight images and turn the move effect on;
	 * any other value changes nothing. Call this before reloadData.
	 */
	public void setDefault(int viewIndex){
		if(viewIndex==1){
			itemSpace=6;
			itemHeight=33.5f;
			itemFontSize=15;
	        itemFontColor=getResources().getColorStateList(R.color.selector_btn_darkgray_white);
			itemBGImage=R.drawable.trans;
			showMoveEffect=true;
			itemMoveImage=R.drawable.selector_btn_blue_top_r4;
		}
		else if(viewIndex==2){
			itemSpace=6;
			itemHeight=33.5f;
			itemFontSize=15;
	        itemFontColor=getResources().getColorStateList(R.color.selector_btn_lightgray_blue);
			itemBGImage=R.drawable.trans;
			showMoveEffect=true;
			itemMoveImage=R.drawable.column_selected;
		}
	}
}

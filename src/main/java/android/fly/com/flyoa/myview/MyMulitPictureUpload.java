/*
 * Layout that prepares an inflater and helper objects at construction, then in reloadData looks up
 * an ImageButton and a LinearLayout among its own children and keeps them in public fields.
 * reloadData must run after those children exist, or the lookups leave the fields null.
 */
package android.fly.com.flyoa.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.inc.MyHandler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MyMulitPictureUpload extends LinearLayout {
	public Context mContext=null;
	public MyFunction myFunc;
	public MyHandler myHandler;
	public LayoutInflater mInflater = null;
	public ImageButton uploadButton;
	public LinearLayout picLinearLayout=null;
	public MyMulitPictureUpload(Context context) {
		super(context);
		init(context);
	}
	public MyMulitPictureUpload(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MyMulitPictureUpload(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Exceptions during setup are printed, and any field not yet set stays null.
	 */
	public void init(Context context){
		try{
			mContext=context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myFunc=new MyFunction();
			myHandler=new MyHandler();
		}catch(Exception ex){
			System.out.println("init exception"+ex);
		}
	}
	
	public void reloadData(){
		try{
			// The lookup by id searches this view and its descendants.
			uploadButton=(ImageButton)findViewById(R.id.UploadButton);
			picLinearLayout=(LinearLayout)findViewById(R.id.PicScrollView);
		} catch (Exception e) {
			System.out.println("init exception"+e);
		}
	}
}

/*
 * Runs the violation-notice screen. initPage attaches a ProcessPunishAdapter that calls back into
 * this page and sets the title, form layout and list and submit script paths. setPageControl binds
 * the form widgets and sets the disorder date to today through initForm. submitCheck requires a
 * title, the violator's name and the reason, then copies all form values into requestDataDic.
 * Tapping a list item opens ProcessPunishShow, and tapping a cell's status row reaches
 * statusNameRowOnClick from the adapter by name and opens ProcessDealRecordList in Punish mode.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.SelectView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ProcessPunishIndex extends ProcessBaseRequest {
	private EditText titleEditText=null;
	private EditText punishUserNameEditText=null;
	private EditText contentEditText=null;
	private EditText markEditText=null;
	private SelectView propertySelectView=null;
	private MyDateEditText disorderTimeEditText=null;
	@Override
	protected void initPage() {
		adapter=new ProcessPunishAdapter(myContext,dataList); 
		// ProcessPunishAdapter calls statusNameRowOnClick on this object by name, so that method's
		// name and public signature must stay as they are.
		adapter.callObject=this;

		navigationTitle="违规通知";
		layoutResource=R.layout.process_form_punish;
		listApiUrl="api/oa/process/ProcessPunishList.php";
		submitApiUrl="api/oa/process/ProcessPunishAdd.php";
	}
	
	@Override
	protected void setPageControl() {
		TextView userNameTextView=(TextView)scrollView.findViewById(R.id.UserNameTextView);
		// Reads the display name from the shared static MyFunction.userDic, and assumes a Name
		// entry is present.
		String userName=MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		
		// Three responsibility options; submitCheck sends only the first selected title.
		propertySelectView=setSelectView(R.id.PropertySelectView,"请选择责任性质",new String[]{"全部责任","部分责任","其他"});

		titleEditText=(EditText)scrollView.findViewById(R.id.TitleEditText);
		punishUserNameEditText=(EditText)scrollView.findViewById(R.id.PunishUserNameEditText);
		
		contentEditText=(EditText)scrollView.findViewById(R.id.ContentEditText);
		markEditText=(EditText)scrollView.findViewById(R.id.MarkEditText);
		
		disorderTimeEditText=(MyDateEditText)scrollView.findViewById(R.id.DisorderTimeEditText);
		
		submitButton=(Button)scrollView.findViewById(R.id.SubmitButton);

		// Must follow the binding of disorderTimeEditText, because initForm writes to it.
		initForm();	
	}

	/**
	 * Only the disorder date is prefilled: today's year, month and day from getNowTime, joined
	 * with hyphens, with month and day passed through formatNumTo2W.
	 */
	public  void initForm(){
		//初始化时间
		ContentValues nowTimeContentValues=myFunc.getNowTime();
		int now_year=nowTimeContentValues.getAsInteger("year");//获取年
		int now_month=nowTimeContentValues.getAsInteger("month");//获取月
		int now_day=nowTimeContentValues.getAsInteger("day");//获取日
		String nowDate=now_year+"-"+myFunc.formatNumTo2W(now_month)+"-"+myFunc.formatNumTo2W(now_day);
		disorderTimeEditText.setText(nowDate);
	}

	@Override
	protected boolean submitCheck(){
		// Returns false without a message when nobody is logged in.
		boolean isCheck=false;
		//检查是否登录
		if(user.isLogin()){
			// Required fields are checked in order, and the first empty one gets the failure text
			// and the focus; the disorder date and Mark are not checked.
			if(titleEditText.getText().length()==0){
				dropHUD.showFailText("请输入标题！");
				titleEditText.requestFocus();
			}else if(punishUserNameEditText.getText().length()==0){
				dropHUD.showFailText("请输入违规人姓名！");
				punishUserNameEditText.requestFocus();
			}else if(contentEditText.getText().length()==0){
				dropHUD.showFailText("请输入处罚原因！");
				contentEditText.requestFocus();
			}else {
				// The urgency name is fixed here rather than taken from the form.
				requestDataDic.put("CriticalName", "正常");
				requestDataDic.put("Property", propertySelectView.itemSelectedTitleArr().get(0));
				requestDataDic.put("Title", titleEditText.getText().toString());
				requestDataDic.put("PunishUserName", punishUserNameEditText.getText().toString());
				
				requestDataDic.put("DisorderTime", disorderTimeEditText.getText().toString());
				requestDataDic.put("Content", contentEditText.getText().toString());
				
				requestDataDic.put("Mark", markEditText.getText().toString());
				isCheck=true;
			}
		}
		return isCheck;
	}

	public void statusNameRowOnClick(View v){
		// ProcessPunishAdapter sets the tag to the record ID just before this call.
		String processID=v.getTag().toString();
		Bundle bundle=new Bundle();
		bundle.putString("ProcessID", processID);
		bundle.putString("Mode", "Punish");
		startFragment(new ProcessDealRecordList(),bundle);
	}
	
	@Override
	protected void listOnItemClick(Integer itemID){
		Bundle bundle=new Bundle();
		bundle.putString("ProcessID", itemID.toString());
		startFragment(new ProcessPunishShow(),bundle);
	}

	@Override
	protected void clearInput(){
		// The disorder date and the responsibility choice keep their values; only the four text
		// fields are emptied.
		titleEditText.setText("");
		punishUserNameEditText.setText("");
		contentEditText.setText("");
		markEditText.setText("");
	}
}

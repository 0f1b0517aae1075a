/*
 * Seal-use request screen built on ProcessBaseRequest. initPage sets the list adapter, title,
 * layout and the list and submit scripts, and setPageControl binds the form widgets and then
 * prefills both dates. submitCheck fills requestDataDic for the submit and returns true only for a
 * logged-in user with the required fields filled. Tapping a list row opens ProcessSealShow. The
 * adapter reaches back through callObject to statusNameRowOnClick, which opens the dealing record
 * list in "Seal" mode.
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

public class ProcessSealIndex extends ProcessBaseRequest {
	
	private EditText contentEditText = null;
	private EditText sealNameEditText = null;
	private EditText markEditText = null;
	private SelectView isOutSelectView = null;
	private MyDateEditText fromTimeEditText = null;
	private MyDateEditText toTimeEditText = null;
	private SelectView sealKindSelectView = null;
	
    @Override
    protected void initPage() {
    	adapter = new ProcessSealAdapter(myContext, dataList);
		// The adapter gets this screen as its call target so it can invoke statusNameRowOnClick by
		// name.
		adapter.callObject = this;
		
    	navigationTitle= "公章使用申请";
    	layoutResource = R.layout.process_form_seal;
    	listApiUrl = "api/oa/process/ProcessSealList.php";
    	submitApiUrl = "api/oa/process/ProcessSealAdd.php";
    	
    }
    
    @Override
    protected void setPageControl() {
    	TextView userNameTextView = (TextView)scrollView.findViewById(R.id.UserNameTextView);
    	String userName = MyFunction.userDic.get("Name").toString();
    	userNameTextView.setText(userName);
    	
    	isOutSelectView = setSelectView(R.id.IsOutSelectView,"请选择是否外带用章",new String[]{"否","是"});
    	
    	sealKindSelectView = setSelectView(R.id.SealKindSelectView,"请选择带用章类型",new String[]{"公章","合同章","法人章"});
    	// The limit equals the three options, so any combination of seal kinds can be picked
    	// together.
    	sealKindSelectView.itemSelectedMaxCount = 3;
    	
    	contentEditText = (EditText)scrollView.findViewById(R.id.ContentEditText);
    	sealNameEditText = (EditText)scrollView.findViewById(R.id.SealNameEditText);
    	markEditText = (EditText)scrollView.findViewById(R.id.MarkEditText);
    	fromTimeEditText = (MyDateEditText)scrollView.findViewById(R.id.FromTimeEditText);
    	toTimeEditText = (MyDateEditText)scrollView.findViewById(R.id.ToTimeEditText);
    	
    	submitButton = (Button)scrollView.findViewById(R.id.SubmitButton);

        // initForm writes into fromTimeEditText and toTimeEditText, so it must run after the
        // lookups above.
        initForm();
    }
    
    public void initForm(){
    	ContentValues nowTimeContentValues = myFunc.getNowTime();
		int now_year = nowTimeContentValues.getAsInteger("year");
		int now_month = nowTimeContentValues.getAsInteger("month");
		int now_day = nowTimeContentValues.getAsInteger("day");
		// Builds a year-month-day string from getNowTime's parts; month and day pass through
		// formatNumTo2W. Both the start and end dates default to today.
		String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);
		fromTimeEditText.setText(nowDate);
		toTimeEditText.setText(nowDate);
    }

    @Override
	protected boolean submitCheck() {
		// Stays false with no message when nobody is logged in. Otherwise the seal name is checked
		// first and then the reason, and only the first empty one is reported and focused.
		boolean result = false;
		if( user.isLogin() ){
			if( sealNameEditText.getText().length() ==0 ){
				dropHUD.showFailText("请输入公章名称！");
				sealNameEditText.requestFocus();
			}else if( contentEditText.getText().length() ==0 ){
				dropHUD.showFailText("请输入用章事由！");
				contentEditText.requestFocus();
			}else{
				// Urgency is always sent as the normal level, because the form has no control for
				// it.
				requestDataDic.put("CriticalName", "正常");
				
				requestDataDic.put("IsOutName", isOutSelectView.itemSelectedTitleArr().get(0));
				
				requestDataDic.put("SealName", sealNameEditText.getText().toString());
				// The chosen kinds travel as one JSON array string; ProcessSealShow parses
				// SealKind back with JSONArray.
				requestDataDic.put("SealKind", myFunc.listToJSONArr(sealKindSelectView.itemSelectedTitleArr()).toString());

				requestDataDic.put("FromTime", fromTimeEditText.getText().toString());
				requestDataDic.put("ToTime", toTimeEditText.getText().toString());
				
				requestDataDic.put("Content", contentEditText.getText().toString());
				requestDataDic.put("Mark", markEditText.getText().toString());
				
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Reached by name from the adapter; expects the tapped view's tag to carry the process ID as
	 * text.
	 */
	public void statusNameRowOnClick(View view){
		String ProcessID = view.getTag().toString();
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID", ProcessID);
		bundle.putString("Mode", "Seal");
		startFragment(new ProcessDealRecordList(),bundle);
	}
	
	@Override
	protected void listOnItemClick(Integer itemID) {
		Bundle bundle = new Bundle();
    	bundle.putString("ProcessID", itemID.toString());
    	startFragment(new ProcessSealShow(),bundle);
	}
	
	@Override
	protected void clearInput() {
		// Only the three free-text fields are emptied; the selections and both dates keep their
		// values for the next request.
		sealNameEditText.setText("");
    	contentEditText.setText("");
    	markEditText.setText("");
	}
	
}

/*
 * Dimission request screen built on ProcessBaseRequest. initPage supplies the list adapter, title,
 * form layout and the list and submit API paths. setPageControl binds the form fields and prefills
 * the date. submitCheck fills requestDataDic and returns true only for a logged-in user with both
 * date and content filled. Tapping a row opens ProcessDimissionShow; tapping a status row opens
 * ProcessDealRecordList with Mode "Dimission".
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ProcessDimissionIndex extends ProcessBaseRequest {
	
	private EditText contentEditText = null;
	private EditText markEditText = null;
	private MyDateEditText dimissionTimeEditText = null;
	
	@Override
	protected void initPage() {
        adapter = new ProcessDimissionAdapter(myContext, dataList);
        // Setting callObject to this lets the adapter's status-row taps reach statusNameRowOnClick
        // here.
        adapter.callObject = this;
		navigationTitle = "离职申请";
		layoutResource = R.layout.process_form_dimission;
        listApiUrl = "api/oa/process/ProcessDimissionList.php";
        submitApiUrl = "api/oa/process/ProcessDimissionAdd.php";
    }
	
	@Override
	protected void setPageControl() {
		
		TextView userNameTextView = (TextView) scrollView.findViewById(R.id.UserNameTextView);
		// MyFunction.userDic must hold "Name"; a missing key throws on toString.
		String userName = MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		
		contentEditText = (EditText) scrollView.findViewById(R.id.ContentEditText);
		markEditText = (EditText) scrollView.findViewById(R.id.MarkEditText);
		dimissionTimeEditText = (MyDateEditText) scrollView.findViewById(R.id.DimissionTimeEditText);
		
		submitButton = (Button) scrollView.findViewById(R.id.SubmitButton);
		
		initForm();
	}
	
	public void initForm() {
		
		// The date text is year, month and day joined with hyphens, with month and day passed
		// through formatNumTo2W.
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		
		int now_year = nowTimeContentValues.getAsInteger("year");
		int now_month = nowTimeContentValues.getAsInteger("month");
		int now_day = nowTimeContentValues.getAsInteger("day");
		String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);
		
		dimissionTimeEditText.setText(nowDate);
	}
	
	@Override
	protected boolean submitCheck() {
		boolean result = false;
		
		// When not logged in, false is returned with no message shown.
		if (user.isLogin()) {
			
			if (dimissionTimeEditText.getText().length() == 0) {
				
				dropHUD.showFailText("请输入离职日期！");
				// Focus moves to the first empty required field, and validation stops there.
				dimissionTimeEditText.requestFocus();
				
			} else if (contentEditText.getText().length() == 0) {
				
				dropHUD.showFailText("请输入离职原因！");
				contentEditText.requestFocus();
				
			} else {
				
				// CriticalName is the same fixed value on every submission. Mark is optional and
				// is sent even when empty.
				requestDataDic.put("CriticalName", "正常");
				requestDataDic.put("DimissionTime", dimissionTimeEditText.getText().toString());
				requestDataDic.put("Content", contentEditText.getText().toString());
				requestDataDic.put("Mark", markEditText.getText().toString());
				result = true;
			}
		}
		
		return result;
	}

	public void statusNameRowOnClick(View v) {

        // The tag holds the ID string that ProcessDimissionAdapter set before calling here.
        String processID = v.getTag().toString();

        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        // ProcessDealRecordList sends this Mode with the ProcessID in its list request.
        bundle.putString("Mode", "Dimission");

        startFragment(new ProcessDealRecordList(), bundle);
    }

    @Override
    protected void listOnItemClick(Integer itemID) {
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", itemID.toString());

        startFragment(new ProcessDimissionShow(), bundle);
    }

    /**
     * Only content and remark are cleared; the dimission date keeps its last value.
     */
    @Override
    protected void clearInput() {
        contentEditText.setText("");
        markEditText.setText("");
    }
}

/*
 * Configures the overtime request page on top of ProcessBaseRequest. initPage supplies the list
 * adapter, title, layout and the list and submit script paths. setPageControl binds the form views
 * and then fills in default dates and times through initForm. On submit, submitCheck validates the
 * form and copies its values into the inherited requestDataDic. listOnItemClick and
 * statusNameRowOnClick open the detail page or the handling record list for a process ID, and
 * clearInput empties the typed fields.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.MyTimeEditText;
import android.fly.com.flyoa.myview.SelectView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ProcessOvertimeIndex extends ProcessBaseRequest
{
	/** Local **/
	private EditText contentEditText = null;
	private EditText hoursEditText = null;
	private EditText markEditText = null;
	private SelectView criticalNameSelectView = null;
	private SelectView workTypeSelectView = null;
	private MyDateEditText fromDateEditText = null;
	private MyDateEditText toDateEditText = null;
	private MyTimeEditText fromTimeEditText = null;
	private MyTimeEditText toTimeEditText = null;
	
	protected void initPage()
	{
		// The adapter gets this page as callObject, so its row buttons can call methods here by
		// name, such as statusNameRowOnClick.
		adapter = new ProcessOvertimeAdapter(myContext,dataList);
		adapter.callObject = this;
		
		/** 导航标题 **/
		this.navigationTitle = "加班申请";
		this.layoutResource = R.layout.process_form_overtime;
		this.listApiUrl = "api/oa/process/ProcessOvertimeList.php";
		this.submitApiUrl = "api/oa/process/ProcessOvertimeAdd.php";
	}
	
	protected void setPageControl()
	{
		TextView userNameTextView = (TextView)this.scrollView.findViewById(R.id.UserNameTextView);
		// Assumes the logged-in user's dictionary holds a Name entry; it is shown as plain text at
		// the top of the form.
		String userName = MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		
		//紧急程度
		criticalNameSelectView = setSelectView(R.id.CriticalNameSelectView,"请选择紧急程度",new String[]{"正常","微急","紧急"});
		//工作类型
		workTypeSelectView = setSelectView(R.id.WorkTypeSelectView,"请选择加班类型",new String[]{"平常加班","周末加班","法定节假日加班"});
		
		this.contentEditText = (EditText)this.scrollView.findViewById(R.id.ContentEditText);
		this.hoursEditText = (EditText)this.scrollView.findViewById(R.id.HoursEditText);
		this.markEditText = (EditText)this.scrollView.findViewById(R.id.MarkEditText);
		
		this.fromDateEditText = (MyDateEditText)this.scrollView.findViewById(R.id.FromDateEditText);
		this.toDateEditText = (MyDateEditText)this.scrollView.findViewById(R.id.ToDateEditText);
		this.fromTimeEditText = (MyTimeEditText)this.scrollView.findViewById(R.id.FromTimeEditText);
		this.toTimeEditText = (MyTimeEditText)this.scrollView.findViewById(R.id.ToTimeEditText);
		
		//提交按钮
		this.submitButton = (Button)this.scrollView.findViewById(R.id.SubmitButton);
		
		// initForm must come last because it writes into the date and time fields looked up just
		// above; called earlier, those fields would still be null.
		this.initForm();
	}
	
	/**
	 * Presets both ends of the range to the current moment. Dates are written as year-month-day
	 * with dashes and times as hour:minute, and every part except the year is passed through
	 * formatNumTo2W.
	 */
	public void initForm()
	{
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		int now_year = nowTimeContentValues.getAsInteger("year");
		int now_month = nowTimeContentValues.getAsInteger("month");
		int now_day = nowTimeContentValues.getAsInteger("day");
		int now_hour = nowTimeContentValues.getAsInteger("hour");
		int now_minute = nowTimeContentValues.getAsInteger("minute");
		
		String nowDate = now_year+"-"+myFunc.formatNumTo2W(now_month)+"-"+myFunc.formatNumTo2W(now_day);
		fromDateEditText.setText(nowDate);
		toDateEditText.setText(nowDate);
		
		String nowTime = myFunc.formatNumTo2W(now_hour)+":"+myFunc.formatNumTo2W(now_minute);
		fromTimeEditText.setText(nowTime);
		toTimeEditText.setText(nowTime);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message and focusing
	 * that field. Only when all checks pass are the values written into requestDataDic and true
	 * returned. A logged-out user gets false with no message.
	 */
	protected boolean submitCheck()
	{
		boolean result = false;
		if ( this.user.isLogin() == false )
		{
			result = false;
		}
		else if ( this.criticalNameSelectView.itemSelectedTitleArr().size() == 0 )
		{
			this.dropHUD.showFailText("请选择紧急程度！");
			result = false;
		}
		else if ( this.hoursEditText.getText().length() == 0 )
		{
			this.dropHUD.showFailText("请输入加班小时数！");
			this.hoursEditText.requestFocus();
			result = false;
		}
		else if ( this.contentEditText.getText().length() == 0 )
		{
			this.dropHUD.showFailText("请输入加班原因！");
			this.contentEditText.requestFocus();
			result = false;
		}
		else
		{
			// Each selection sends the first entry of its selected-title list as text.
			this.requestDataDic.put("CriticalName", this.criticalNameSelectView.itemSelectedTitleArr().get(0));
			this.requestDataDic.put("WorkType", this.workTypeSelectView.itemSelectedTitleArr().get(0));
			
			// Date and time are joined with a single space into one value, giving year-month-day
			// hour:minute for FromTime and ToTime.
			this.requestDataDic.put("FromTime", this.fromDateEditText.getText().toString()+" "+this.fromTimeEditText.getText().toString());
			this.requestDataDic.put("ToTime", this.toDateEditText.getText().toString()+" "+this.toTimeEditText.getText().toString());
			
			// Hours is sent as the raw typed text; the check above only tests for emptiness.
			this.requestDataDic.put("Hours", this.hoursEditText.getText().toString());
			this.requestDataDic.put("Content", this.contentEditText.getText().toString());
			this.requestDataDic.put("Mark", this.markEditText.getText().toString());
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Adapters in this package call a method of this name on their callObject through
	 * myFunc.callMethod, first putting the row's ID in the view's tag; that tag is read here as
	 * the process ID.
	 */
	public void statusNameRowOnClick(View v)
	{
		String processID = v.getTag().toString();
		
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID", processID);
		bundle.putString("Mode","Overtime");
		this.startFragment(new ProcessDealRecordList(),bundle);
	}

	/**
	 * The ID is passed as a string because ProcessOvertimeShow reads it with getString and parses
	 * it back to an int.
	 */
	protected void listOnItemClick(Integer itemID)
	{
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID",itemID.toString());
		this.startFragment(new ProcessOvertimeShow(),bundle);
	}

	/**
	 * Only the three free-text fields are emptied; the selections and the date and time fields
	 * keep their values.
	 */
	protected void clearInput()
	{
		hoursEditText.setText("");
		contentEditText.setText("");
		markEditText.setText("");
	}
}

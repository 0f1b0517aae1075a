/*
 * Drives the promotion request screen. initPage points a ProcessPromotionAdapter back at this
 * object and sets the title, form layout and list and submit script paths in inherited fields.
 * setPageControl binds the form widgets and fills both date fields through initForm. submitCheck
 * validates the form and copies its values into requestDataDic. List taps open
 * ProcessPromotionShow with the item's ID, status-row taps open ProcessDealRecordList in Promotion
 * mode, and clearInput empties only the free-text fields.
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

public class ProcessPromotionIndex extends ProcessBaseRequest{

	private EditText probationarySummaryEditText=null;
	private EditText markEditText=null;
	private SelectView qualificationNameSelectView=null;
	private MyDateEditText workStartTimeEditText=null;
	private MyDateEditText promotionTimeEditText=null;
	@Override
	protected void initPage() {
		adapter=new ProcessPromotionAdapter(myContext,dataList); 
		// callObject links the adapter back to this page so the adapter can call methods on it,
		// such as statusNameRowOnClick.
		adapter.callObject=this;

		navigationTitle="转正申请";
		layoutResource=R.layout.process_form_promotion;
		listApiUrl="api/oa/process/ProcessPromotionList.php";
		submitApiUrl="api/oa/process/ProcessPromotionAdd.php";
	}
	
	@Override
	protected void setPageControl() {
		TextView userNameTextView=(TextView)scrollView.findViewById(R.id.UserNameTextView);
		// Reads the display name from the shared static MyFunction.userDic, and assumes a Name
		// entry is present.
		String userName=MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		
		// Offers seven education levels; submitCheck later sends only the first selected title.
		qualificationNameSelectView=setSelectView(R.id.QualificationNameSelectView,"请选择学历",new String[]{"博士","硕士","本科","大专","高中","初中","其他"});

		probationarySummaryEditText=(EditText)scrollView.findViewById(R.id.ProbationarySummaryEditText);
		
		markEditText=(EditText)scrollView.findViewById(R.id.MarkEditText);
		
		workStartTimeEditText=(MyDateEditText)scrollView.findViewById(R.id.WorkStartTimeEditText);
		promotionTimeEditText=(MyDateEditText)scrollView.findViewById(R.id.PromotionTimeEditText);
		
		submitButton=(Button)scrollView.findViewById(R.id.SubmitButton);

		// initForm must run after both date fields are bound above, because it writes into them.
		initForm();	
	}
	
	/**
	 * Both date fields start at today's date, built from getNowTime by joining year, month and day
	 * with hyphens, with month and day passed through formatNumTo2W.
	 */
	public  void initForm(){
		//初始化时间
		ContentValues nowTimeContentValues=myFunc.getNowTime();
		int now_year=nowTimeContentValues.getAsInteger("year");//获取年
		int now_month=nowTimeContentValues.getAsInteger("month");//获取月
		int now_day=nowTimeContentValues.getAsInteger("day");//获取日
		String nowDate=now_year+"-"+myFunc.formatNumTo2W(now_month)+"-"+myFunc.formatNumTo2W(now_day);
		workStartTimeEditText.setText(nowDate);
		promotionTimeEditText.setText(nowDate);
	}
	
	@Override
	protected boolean submitCheck(){
		// Stays false unless the user is logged in and every required field is filled, so a
		// logged-out user gets false with no message from here.
		boolean isCheck=false;
		//检查是否登录
		if(user.isLogin()){
			// Checks run in form order and stop at the first empty field, which gets the failure
			// text and the focus; Mark is optional and never checked.
			if(workStartTimeEditText.getText().length()==0){
				dropHUD.showFailText("请输入入职日期！");
				workStartTimeEditText.requestFocus();
			}else if(promotionTimeEditText.getText().length()==0){
				dropHUD.showFailText("请输入转正日期！");
				promotionTimeEditText.requestFocus();
			}else if(probationarySummaryEditText.getText().length()==0){
				dropHUD.showFailText("请输入个人小结！");
				probationarySummaryEditText.requestFocus();
			}else {
				// The urgency name is fixed here rather than chosen on the form.
				requestDataDic.put("CriticalName", "正常");
				// Only the first selected title is sent, even if more are selected.
				requestDataDic.put("QualificationName", qualificationNameSelectView.itemSelectedTitleArr().get(0));
				
				requestDataDic.put("WorkStartTime", workStartTimeEditText.getText().toString());
				requestDataDic.put("PromotionTime", promotionTimeEditText.getText().toString());
				requestDataDic.put("ProbationarySummary", probationarySummaryEditText.getText().toString());
				requestDataDic.put("Mark", markEditText.getText().toString());
				isCheck=true;
			}
		}
		return isCheck;
	}

	public void statusNameRowOnClick(View v){
		// Expects the view's tag to carry the process ID as text, and passes it on with Mode set
		// to Promotion.
		String processID=v.getTag().toString();
		Bundle bundle=new Bundle();
		bundle.putString("ProcessID", processID);
		bundle.putString("Mode", "Promotion");
		startFragment(new ProcessDealRecordList(),bundle);
	}

	@Override
	protected void listOnItemClick(Integer itemID){
		Bundle bundle=new Bundle();
		bundle.putString("ProcessID", itemID.toString());
		startFragment(new ProcessPromotionShow(),bundle);
	}
	
	@Override
	protected void clearInput(){
		// Dates and the education choice keep their values; only the two free-text fields are
		// emptied.
		probationarySummaryEditText.setText("");
		markEditText.setText("");
	}
}

/*
 * A form for requesting the use of a certificate, plus a list of past requests, built on the hooks
 * of ProcessBaseRequest. initPage sets the list adapter, title, layout and the list and submit
 * endpoints. setPageControl binds the form views inside scrollView, fills the user's name, builds
 * the three pickers and then calls initForm to default both dates to today. submitCheck validates
 * the form and copies every field into requestDataDic. Tapping a list row opens
 * ProcessCertificateShow, and tapping a status row opens the shared deal record list.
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

public class ProcessCertificateIndex extends ProcessBaseRequest {
	private EditText certificateNameEditText = null, contentEditText = null;
	private SelectView certificateKindSelectView = null, isOriginalSelectView = null, isOutSelectView = null;
	private EditText markEditText = null;
	private MyDateEditText fromTimeEditText = null, toTimeEditText = null;
	
	@Override
	protected void initPage() {
		// The adapter is built on the inherited dataList, and callObject points it back at this
		// screen.
		this.adapter = new ProcessCertificateAdapter(this.myContext, this.dataList);
		this.adapter.callObject = this;
		
		this.navigationTitle = "证件使用申请";
		this.layoutResource = R.layout.process_form_certificate;
		
		this.listApiUrl = "api/oa/process/ProcessCertificateList.php";
		this.submitApiUrl = "api/oa/process/ProcessCertificateAdd.php";
	}
	
	@Override
	protected void setPageControl() {
		TextView userNameTextView = (TextView)scrollView.findViewById(R.id.UserNameTextView);
		// The name comes from the static MyFunction.userDic, which holds the logged-in user's
		// details.
		String userName = MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		
		// Both yes/no pickers list "否" first; submitCheck sends only the first selected title.
		isOriginalSelectView = setSelectView(R.id.IsOriginalSelectView, "请选择证书是否原件", new String[]{"否", "是"});
		isOutSelectView = setSelectView(R.id.IsOutSelectView, "请选择证书是否外带", new String[]{"否", "是"});
		
		certificateKindSelectView = setSelectView(R.id.CertificateKindSelectView, "请选择证书类型", new String[]{"营业执照（正本）", "营业执照（副本）", "开户许可证", "机构信用代码证"});
		// The limit equals the four options offered, so any combination of kinds can be picked.
		certificateKindSelectView.itemSelectedMaxCount = 4;
		
		contentEditText = (EditText)scrollView.findViewById(R.id.ContentEditText);
		markEditText = (EditText)scrollView.findViewById(R.id.MarkEditText);
		certificateNameEditText = (EditText)scrollView.findViewById(R.id.CertificateNameEditText);
		fromTimeEditText = (MyDateEditText)scrollView.findViewById(R.id.FromTimeEditText);
		toTimeEditText = (MyDateEditText)scrollView.findViewById(R.id.ToTimeEditText);
		
		submitButton = (Button)scrollView.findViewById(R.id.SubmitButton);
		
		// Must run after the date views are bound above, because initForm writes into them.
		this.initForm();
	}
	
	public void initForm() {
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		
		int now_year = nowTimeContentValues.getAsInteger("year");
		int now_month = nowTimeContentValues.getAsInteger("month");
		int now_day = nowTimeContentValues.getAsInteger("day");
		
		// The same year-month-day text goes into both date fields, so a new request defaults to a
		// one-day range starting today.
		String nowDate = String.valueOf(now_year) + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);
		
		this.fromTimeEditText.setText(nowDate);
		this.toTimeEditText.setText(nowDate);
	}
	
	@Override
	protected boolean submitCheck() {
		boolean flag = false;
		
		// When the user is not logged in, this returns false without showing a message.
		if(!user.isLogin()) {
		}else if(certificateNameEditText.getText().length() == 0) {dropHUD.showFailText("请输入证件名称！");certificateNameEditText.requestFocus();
		}else if(contentEditText.getText().length() == 0) {dropHUD.showFailText("请输入用证事由！");contentEditText.requestFocus();
		}else {
			// Urgency is always sent as the normal level, because this form offers no urgency
			// picker.
			this.requestDataDic.put("CriticalName", "正常");
			
			this.requestDataDic.put("IsOriginalName", isOriginalSelectView.itemSelectedTitleArr().get(0));
			this.requestDataDic.put("IsOutName", isOutSelectView.itemSelectedTitleArr().get(0));
			
			this.requestDataDic.put("CertificateName", certificateNameEditText.getText().toString());
			// Kinds are sent as a JSON array string (two picks become a two-element array), which
			// ProcessCertificateShow parses back with JSONArray.
			this.requestDataDic.put("CertificateKind", myFunc.listToJSONArr(certificateKindSelectView.itemSelectedTitleArr()).toString());
			
			this.requestDataDic.put("FromTime", fromTimeEditText.getText().toString());
			this.requestDataDic.put("ToTime", toTimeEditText.getText().toString());
			
			this.requestDataDic.put("Content", contentEditText.getText().toString());
			
			this.requestDataDic.put("Mark", markEditText.getText().toString());
			
			// True only when every check passed and requestDataDic is filled.
			flag = true;
		}
		
		return flag;
	}
	
	public void statusNameRowOnClick(View view) {
		// The clicked row's tag carries the process ID, and Mode tells the shared record list
		// which process type to load.
		String processID = view.getTag().toString();
	    Bundle bundle = new Bundle();
		bundle.putString("ProcessID", processID);
		bundle.putString("Mode", "Certificate");
        this.startFragment(new ProcessDealRecordList(), bundle);
	}
	
	@Override
	protected void listOnItemClick(Integer itemID) {
		Bundle bundle = new Bundle();
		// ProcessCertificateShow reads ProcessID as a string and parses it with Integer.parseInt.
		bundle.putString("ProcessID", itemID.toString());
		this.startFragment(new ProcessCertificateShow(), bundle);
	}
	
	@Override
	protected void clearInput() {
		// Pickers and dates keep their current values; only the three free-text fields are reset.
		certificateNameEditText.setText("");
		contentEditText.setText("");
		markEditText.setText("");
	}
}

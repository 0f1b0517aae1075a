/*
 * Drives the big-customer creation request page. It points the inherited list and form machinery
 * at this page's adapter, layout and two server scripts. Once the scroll view exists, it binds the
 * form fields, then validates and packs the input for submission. setPageControl has to run after
 * the layout is inflated into scrollView, because every field lookup goes through it, and it ends
 * by prefilling the contract end date. submitCheck fills requestDataDic only when it returns true.
 * List rows call back into this class through the adapter's callObject to open the handling-record
 * or detail pages.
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

public class ProcessBigCustomerCreateIndex extends ProcessBaseRequest {
    
    private EditText bigCustomerNameEditText = null;
    private EditText bigCustomerTelEditText = null;
    private EditText bigCustomerMobileEditText = null;
    private EditText certificateNumEditText = null;
    private EditText contactPersonEditText = null;
    private EditText salesPolicyEditText = null;
    private EditText markEditText = null;
    private MyDateEditText contractTerminationDateEditText = null;
    
    @Override
    protected void initPage() {
        // The adapter gets this page as callObject so that row taps can reach public handlers
        // here, such as statusNameRowOnClick.
        this.adapter = new ProcessBigCustomerCreateAdapter(this.myContext,this.dataList);
        this.adapter.callObject = this;
        this.navigationTitle = "大客户新增申请";
        this.layoutResource = R.layout.process_form_bigcustomercreate;
        // Both are relative script paths, the same form that ProcessBigCustomerCreateShow sends as
        // ScriptPath: the list script fills the request history and the add script receives the
        // form built in submitCheck.
        this.listApiUrl = "api/oa/process/ProcessBigCustomerCreateList.php";
        this.submitApiUrl = "api/oa/process/ProcessBigCustomerCreateAdd.php";
    }
    
    @Override
    protected void setPageControl() {
        TextView userNameTextView = (TextView)this.scrollView.findViewById(R.id.UserNameTextView);
        // The applicant shown on the form is the current user, taken from the Name entry of the
        // shared MyFunction.userDic.
        String userName = MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);
        this.bigCustomerNameEditText = (EditText)this.scrollView.findViewById(R.id.BigCustomerNameEditText);
        this.bigCustomerTelEditText = (EditText)this.scrollView.findViewById(R.id.BigCustomerTelEditText);
        this.bigCustomerMobileEditText = (EditText)this.scrollView.findViewById(R.id.BigCustomerMobileEditText);
        this.certificateNumEditText = (EditText)this.scrollView.findViewById(R.id.CertificateNumEditText);
        this.contactPersonEditText = (EditText)this.scrollView.findViewById(R.id.ContactPersonEditText);
        this.salesPolicyEditText = (EditText)this.scrollView.findViewById(R.id.SalesPolicyEditText);
        this.markEditText = (EditText)this.scrollView.findViewById(R.id.MarkEditText);
        // The termination date is a MyDateEditText, so it is cast separately from the plain
        // EditText fields.
        this.contractTerminationDateEditText = (MyDateEditText)this.scrollView.findViewById(R.id.ContractTerminationDateEditText);
        this.submitButton = (Button)this.scrollView.findViewById(R.id.SubmitButton);
        // This must come after the lookups above, because initForm writes into
        // contractTerminationDateEditText.
        this.initForm();
    }
    
    /**
     * Prefills the contract termination date with today's date: year, month and day from
     * getNowTime, with month and day passed through formatNumTo2W, joined by hyphens.
     */
    public void initForm(){
        ContentValues nowTimeContentValues = this.myFunc.getNowTime();
        int now_year = nowTimeContentValues.getAsInteger("year");
        int now_month = nowTimeContentValues.getAsInteger("month");  
        int now_day = nowTimeContentValues.getAsInteger("day");  
        String nowDate = now_year + "-" + this.myFunc.formatNumTo2W(now_month) + "-" + this.myFunc.formatNumTo2W(now_day); //格式化日期
        this.contractTerminationDateEditText.setText(nowDate);
    }

    @Override
    protected boolean submitCheck() {
        // valid starts false, so a logged-out user or any failed field check returns false and
        // leaves requestDataDic untouched.
        boolean valid = false;
        if (this.user.isLogin()){
            // Fields are checked in form order and only the first empty one is reported and
            // focused; Mark is the only text field that may stay empty.
            if(this.bigCustomerNameEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入大客户名称！");
                this.bigCustomerNameEditText.requestFocus(); 
            }else if(this.bigCustomerTelEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入大客户固定电话！");
                this.bigCustomerTelEditText.requestFocus(); 
            }else if(this.bigCustomerMobileEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入大客户手机号码！");
                this.bigCustomerMobileEditText.requestFocus(); 
            }else if(this.certificateNumEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入营业执照号码！");
                this.certificateNumEditText.requestFocus(); 
            }else if(this.contactPersonEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入联系人！");
                this.contactPersonEditText.requestFocus(); 
            }else if(this.contractTerminationDateEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入合同终止日期！");
                this.contractTerminationDateEditText.requestFocus(); 
            }else if(this.salesPolicyEditText.getText().length() == 0){
                this.dropHUD.showFailText("请输入销售政策！");
                this.salesPolicyEditText.requestFocus(); 
            }else{
                // CriticalName is always sent as the fixed value 正常 (normal) because this form has
                // no urgency input.
                this.requestDataDic.put("CriticalName","正常");
                this.requestDataDic.put("BigCustomerName",this.bigCustomerNameEditText.getText().toString());
                this.requestDataDic.put("BigCustomerTel",this.bigCustomerTelEditText.getText().toString());
                this.requestDataDic.put("BigCustomerMobile",this.bigCustomerMobileEditText.getText().toString());
                this.requestDataDic.put("CertificateNum",this.certificateNumEditText.getText().toString());
                this.requestDataDic.put("ContactPerson",this.contactPersonEditText.getText().toString());
                this.requestDataDic.put("ContractTerminationDate",this.contractTerminationDateEditText.getText().toString());
                this.requestDataDic.put("SalesPolicy",this.salesPolicyEditText.getText().toString());
                this.requestDataDic.put("Mark",this.markEditText.getText().toString());
                
                valid = true;
            }
        }
        return valid;
    }
    
    /**
     * The adapter calls this by name with a view whose tag it set to the row's ID; the ID is read
     * back as ProcessID and opens that process's handling records in BigCustomerCreate mode.
     */
    public void statusNameRowOnClick(View v){
        String processID = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "BigCustomerCreate");
        this.startFragment(new ProcessDealRecordList(), bundle);
    }
    
    @Override
    protected void listOnItemClick(Integer itemID) {
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", itemID.toString());
        this.startFragment(new ProcessBigCustomerCreateShow(), bundle);
    }
    
    @Override
    protected void clearInput() {
        this.bigCustomerNameEditText.setText("");
        this.bigCustomerTelEditText.setText("");
        this.bigCustomerMobileEditText.setText("");
        this.certificateNumEditText.setText("");
        this.contactPersonEditText.setText("");
        this.salesPolicyEditText.setText("");
        this.markEditText.setText("");
    }

}

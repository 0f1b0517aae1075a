/*
 * Drives the business-trip request page, which pairs a list of past requests with a form for a new
 * one. initPage sets the adapter, title, layout and list and submit script paths in fields
 * inherited from ProcessBaseRequest. setPageControl then binds the form widgets out of scrollView
 * and calls initForm to prefill both dates. submitCheck validates the required fields in a fixed
 * order and, only when all pass, copies the form into requestDataDic and returns true. Clicks on a
 * row open the detail page, clicks on a status row open the handling record list, and clearInput
 * empties the text fields.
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

public class ProcessBusinessIndex extends ProcessBaseRequest {

    private EditText destinationEditText = null; // 出差地点

    private EditText expectMoneyEditText = null; // 预计费用

    private EditText contentEditText = null; // 出差内容

    private EditText daysEditText = null; // 出差天数

    private EditText markEditText = null; // 备注

    private SelectView transportSelectView = null; // 交通工具

    private MyDateEditText fromTimeEditText = null; // 开始时间

    private MyDateEditText toTimeEditText = null; // 结束时间

    @Override
    protected void initPage() {
        adapter = new ProcessBusinessAdapter(myContext, dataList);
        // Gives the adapter a reference back to this page so a status-row click can invoke
        // statusNameRowOnClick by name, as ProcessCertificateAdapter does with its callObject.
        adapter.callObject = this;
        navigationTitle = "出差申请";
        layoutResource = R.layout.process_form_business;
        listApiUrl = "api/oa/process/ProcessBusinessList.php";
        submitApiUrl = "api/oa/process/ProcessBusinessAdd.php";
    }

    @Override
    protected void setPageControl() {
        TextView userNameTextView = (TextView) scrollView
                .findViewById(R.id.UserNameTextView);
        // Requires a Name entry in the shared user dictionary; if it is missing, the toString call
        // throws before any other control is bound.
        String userName = MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);
        // The six titles are the only transport choices; submitCheck sends just the first selected
        // title.
        transportSelectView = setSelectView(
                R.id.TransportSelectView, "请选择交通工具", new String[]{"汽车", "火车",
                        "飞机", "轮船", "私家车", "其他"});

        destinationEditText = (EditText) scrollView
                .findViewById(R.id.DestinationEditText);
        expectMoneyEditText = (EditText) scrollView
                .findViewById(R.id.ExpectMoneyEditText);
        contentEditText = (EditText) scrollView
                .findViewById(R.id.ContentEditText);
        daysEditText = (EditText) scrollView.findViewById(R.id.DaysEditText);
        markEditText = (EditText) scrollView.findViewById(R.id.MarkEditText);
        fromTimeEditText = (MyDateEditText) scrollView
                .findViewById(R.id.FromTimeEditText);
        toTimeEditText = (MyDateEditText) scrollView
                .findViewById(R.id.ToTimeEditText);
        submitButton = (Button) this.scrollView.findViewById(R.id.SubmitButton);
        // Must run after the date fields are bound, because initForm writes to them and would hit
        // null fields if called earlier.
        this.initForm();
    }

    public void initForm() {

        // Builds a year-month-day string from getNowTime's parts, with month and day passed
        // through formatNumTo2W, and uses it as the default for both start and end date.
        ContentValues nowTimeContentValues = myFunc.getNowTime();
        int now_year = nowTimeContentValues.getAsInteger("year");
        int now_month = nowTimeContentValues.getAsInteger("month");
        int now_day = nowTimeContentValues.getAsInteger("day");
        String nowDate = now_year + "-"
                + myFunc.formatNumTo2W(now_month) + "-"
                + myFunc.formatNumTo2W(now_day);
        fromTimeEditText.setText(nowDate);
        toTimeEditText.setText(nowDate);
    }

    @Override
    protected boolean submitCheck() {
        boolean status = false;
        // A user who is not logged in falls into this empty branch, so the method returns false
        // without showing any message.
        if (!user.isLogin()) {
        } else if (destinationEditText.getText().length() == 0) {
            dropHUD.showFailText("请输入出差地点！");
            destinationEditText.requestFocus();
        } else if (transportSelectView.itemSelectedTitleArr().size() == 0) {
            dropHUD.showFailText("请选择交通工具！");
        } else if (expectMoneyEditText.getText().length() == 0) {
            dropHUD.showFailText("请输入预计费用！");
            expectMoneyEditText.requestFocus();
        } else if (daysEditText.getText().length() == 0) {
            dropHUD.showFailText("请输入出差天数！");
            daysEditText.requestFocus();
        } else if (contentEditText.getText().length() == 0) {
            dropHUD.showFailText("请输入出差原因！");
            contentEditText.requestFocus();
        } else {
            // Priority is always sent as the fixed normal value; the dates are not checked because
            // initForm prefills them, and Mark is optional and may be sent empty.
            requestDataDic.put("CriticalName", "正常");
            requestDataDic.put("Destination", destinationEditText.getText().toString());
            requestDataDic.put("Transport", transportSelectView.itemSelectedTitleArr().get(0));
            requestDataDic.put("ExpectMoney", expectMoneyEditText.getText().toString());
            requestDataDic.put("FromTime", fromTimeEditText.getText().toString());
            requestDataDic.put("ToTime", toTimeEditText.getText().toString());
            requestDataDic.put("Days", daysEditText.getText().toString());
            requestDataDic.put("Content", contentEditText.getText().toString());
            requestDataDic.put("Mark", markEditText.getText().toString());
            status = true;
        }
        return status;
    }

    public void statusNameRowOnClick(View v) {
        // The clicked view's tag must hold the process ID; ProcessCertificateAdapter sets the tag
        // just before calling this method by name.
        String processID = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "Business");
        startFragment(new ProcessDealRecordList(), bundle);
    }

    @Override
    protected void listOnItemClick(Integer itemID) {
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", itemID.toString());
        startFragment(new ProcessBusinessShow(), bundle);
    }

    @Override
    protected void clearInput() {
        this.destinationEditText.setText("");
        this.expectMoneyEditText.setText("");
        this.daysEditText.setText("");
        this.contentEditText.setText("");
        this.markEditText.setText("");
    }

}

/*
 * Form page for a new reception request, with a list of earlier ones, built on ProcessBaseRequest.
 * initPage supplies the adapter, title, layout and the list and submit API paths. setPageControl
 * binds the form views inside scrollView and fills the date through initForm. submitCheck
 * validates the inputs and copies them into requestDataDic, and the list callbacks open detail or
 * processing-record pages.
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

public class ProcessReceptionIndex extends ProcessBaseRequest {
    /**
     * These inputs are null until setPageControl binds them, so initForm, submitCheck and
     * clearInput need it to have run first.
     */
    private EditText contentEditText = null;
    private EditText receptionPlaceEditText = null;
    private EditText receptionObjectEditText = null;
    private EditText receptionCountEditText = null;
    private EditText expectMoneyEditText = null;
    private EditText markEditText = null;
    private MyDateEditText receptionTimeEditText = null;

    public ProcessReceptionIndex() {

    }

    protected void initPage() {
        this.adapter = new ProcessReceptionAdapter(myContext, this.dataList);
        // Setting callObject makes this page receive the adapter's statusNameRowOnClick calls.
        this.adapter.callObject = this;

        this.navigationTitle = "接待申请";
        this.layoutResource = R.layout.process_form_reception;
        this.listApiUrl = "api/oa/process/ProcessReceptionList.php";
        this.submitApiUrl = "api/oa/process/ProcessReceptionAdd.php";
    }

    protected void setPageControl() {
        TextView userNameTextView =  (TextView)this.scrollView.findViewById(R.id.UserNameTextView);
        // Shows the logged-in user's name from the shared MyFunction.userDic as the applicant.
        String userName =  MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);

        contentEditText = (EditText)scrollView.findViewById(R.id.ContentEditText);
        receptionPlaceEditText = (EditText)scrollView.findViewById(R.id.ReceptionPlaceEditText);
        receptionObjectEditText = (EditText)scrollView.findViewById(R.id.ReceptionObjectEditText);
        receptionCountEditText = (EditText)scrollView.findViewById(R.id.ReceptionCountEditText);
        expectMoneyEditText = (EditText)scrollView.findViewById(R.id.ExpectMoneyEditText);
        markEditText = (EditText)scrollView.findViewById(R.id.MarkEditText);
        receptionTimeEditText = (MyDateEditText)scrollView.findViewById(R.id.ReceptionTimeEditText);

        this.submitButton = (Button)scrollView.findViewById(R.id.SubmitButton);

        initForm();
    }

    /**
     * Prefills the reception date with today: the year, then month and day each passed through
     * formatNumTo2W, joined by hyphens.
     */
    public void initForm() {
        ContentValues nowTimeContentValues = myFunc.getNowTime();
        int now_year = nowTimeContentValues.getAsInteger("year");
        int now_month = nowTimeContentValues.getAsInteger("month");
        int now_day = nowTimeContentValues.getAsInteger("day");
        String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);

        receptionTimeEditText.setText(nowDate);
    }

    /**
     * Returns false without a message when no user is logged in. Otherwise the first empty field,
     * in the order place, object, count, expected money, content, gets a notice and focus, so only
     * one error shows at a time. Reception time and mark are not checked and may be sent empty.
     */
    protected boolean submitCheck() {
        boolean checkPass = false;
        if(user.isLogin()) {
            if (receptionPlaceEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入接待地点！");
                receptionPlaceEditText.requestFocus();
            } else if(receptionObjectEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入接待对象！");
                receptionObjectEditText.requestFocus();
            } else if (receptionCountEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入接待人数！");
                receptionCountEditText.requestFocus();
            } else if (expectMoneyEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入预计费用！");
                expectMoneyEditText.requestFocus();
            } else if (contentEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入接待内容！");
                contentEditText.requestFocus();
            } else {
                checkPass = true;
                // The critical level is fixed here rather than taken from the form.
                this.requestDataDic.put("CriticalName", "正常");

                // Every value goes in as the raw text of its field, and count and money are not
                // parsed here.
                this.requestDataDic.put("ReceptionTime", receptionTimeEditText.getText().toString());
                this.requestDataDic.put("ReceptionPlace", receptionPlaceEditText.getText().toString());
                this.requestDataDic.put("ReceptionObject", receptionObjectEditText.getText().toString());
                this.requestDataDic.put("ReceptionCount", receptionCountEditText.getText().toString());
                this.requestDataDic.put("ExpectMoney", expectMoneyEditText.getText().toString());
                this.requestDataDic.put("Content", contentEditText.getText().toString());
                this.requestDataDic.put("Mark", markEditText.getText().toString());
            }
        }

        return checkPass;
    }

    /**
     * Reached from ProcessReceptionAdapter's status row through callMethod. The tag holds the
     * process ID set there.
     */
    public void statusNameRowOnClick(View view) {
        String processID = view.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "Reception");
        startFragment(new ProcessDealRecordList(), bundle);
    }

    /**
     * Opens ProcessReceptionShow with the ID as a string, the same form in which ProcessPunishShow
     * reads ProcessID from its arguments.
     */
    protected void listOnItemClick(Integer itemID) {
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", itemID.toString());
        this.startFragment(new ProcessReceptionShow(), bundle);
    }

    /**
     * Empties the text inputs but keeps the reception date, so it still holds the value set by
     * initForm or by the user.
     */
    protected void clearInput() {
        receptionPlaceEditText.setText("");
        receptionObjectEditText.setText("");
        receptionCountEditText.setText("");
        expectMoneyEditText.setText("");
        contentEditText.setText("");
        markEditText.setText("");
    }
}

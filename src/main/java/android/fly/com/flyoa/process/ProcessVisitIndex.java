/*
 * Drives the visit-request screen, which holds a form for filing a new visit request and a list of
 * earlier ones. initPage fills inherited settings: the adapter, the title, the layout and the list
 * and submit script paths. setPageControl binds the form views from the scroll view and then seeds
 * the date and time fields through initForm, so the views must be bound before initForm runs.
 * submitCheck returns true only for a logged-in user whose four required fields are filled, and
 * only on that path does it copy every field into the shared requestDataDic. Clicking a list row
 * opens the detail screen, and clicking a status row opens the handling-record list, each keyed by
 * process ID.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.MyTimeEditText;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ProcessVisitIndex extends ProcessBaseRequest {

    /**
     * Form inputs stay null until setPageControl binds them, so initForm, submitCheck and
     * clearInput all depend on that call having run first.
     */
    private EditText guideNameEditText = null;
    private EditText customerCountEditText = null;
    private EditText sendWaterCountEditText = null;
    private EditText contentEditText = null;
    private EditText markEditText = null;
    private MyDateEditText fromDateEditText = null;
    private MyDateEditText toDateEditText = null;
    private MyTimeEditText fromTimeEditText = null;
    private MyTimeEditText toTimeEditText = null;

    protected void initPage(){
        // The adapter gets a back-reference to this fragment through callObject.
        adapter = new ProcessVisitAdapter(myContext,dataList);
        adapter.callObject = this;
        navigationTitle = "参观申请";
        layoutResource = R.layout.process_form_visit;
        listApiUrl = "api/oa/process/ProcessVisitList.php";
        submitApiUrl = "api/oa/process/ProcessVisitAdd.php";
    }
    protected void setPageControl(){
        TextView userNameTextView = (TextView)scrollView.findViewById(R.id.UserNameTextView);
        // Assumes the cached user dictionary already holds a Name entry; toString on a missing
        // entry would throw.
        String userName = MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);
        guideNameEditText = (EditText)scrollView.findViewById(R.id.GuideNameEditText);
        customerCountEditText = (EditText)scrollView.findViewById(R.id.CustomerCountEditText);
        sendWaterCountEditText = (EditText)scrollView.findViewById(R.id.SendWaterCountEditText);
        contentEditText = (EditText)scrollView.findViewById(R.id.ContentEditText);
        markEditText = (EditText)scrollView.findViewById(R.id.MarkEditText);
        fromDateEditText = (MyDateEditText)scrollView.findViewById(R.id.FromDateEditText);
        toDateEditText = (MyDateEditText)scrollView.findViewById(R.id.ToDateEditText);
        fromTimeEditText = (MyTimeEditText)scrollView.findViewById(R.id.FromTimeEditText);
        toTimeEditText = (MyTimeEditText)scrollView.findViewById(R.id.ToTimeEditText);
        submitButton =(Button)scrollView.findViewById(R.id.SubmitButton);
        // Must come after the date and time views above are bound, because initForm writes into
        // them.
        initForm();
    }
    /**
     * Both ends of the range default to the current moment, so an unedited request starts and ends
     * now.
     */
    public void initForm(){
        ContentValues nowTimeContentValues = myFunc.getNowTime();
        int now_year = nowTimeContentValues.getAsInteger("year");
        int now_month = nowTimeContentValues.getAsInteger("month");
        int now_day = nowTimeContentValues.getAsInteger("day");
        int now_hour = nowTimeContentValues.getAsInteger("hour");
        int now_minute = nowTimeContentValues.getAsInteger("minute");
        // Date text is year, month and day joined by hyphens, and time text is hour and minute
        // joined by a colon, with month, day, hour and minute passed through formatNumTo2W; the
        // same strings go into both the start and end fields.
        String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);
        fromDateEditText.setText(nowDate);
        toDateEditText.setText(nowDate);
        String nowTime = myFunc.formatNumTo2W(now_hour) + ":" + myFunc.formatNumTo2W(now_minute);
        fromTimeEditText.setText(nowTime);
        toTimeEditText.setText(nowTime);
    }
    /**
     * When the user is not logged in it returns false without showing a message. Required fields
     * are checked in the order guide name, visitor count, water count, content; only the first
     * empty one gets a fail message and focus, so the user fixes them one at a time, and Mark
     * stays optional.
     */
    protected boolean submitCheck(){
        boolean result = false;
        if (user.isLogin()){
            if (guideNameEditText.getText().length() == 0){
                dropHUD.showFailText("请输入领队姓名！");
                guideNameEditText.requestFocus();
            }else if (customerCountEditText.getText().length() == 0){
                dropHUD.showFailText("请输入参观人数！");
                customerCountEditText.requestFocus();
            }else if (sendWaterCountEditText.getText().length() == 0){
                dropHUD.showFailText("请输入发水数量！");
                sendWaterCountEditText.requestFocus();
            }else if (contentEditText.getText().length() == 0){
                dropHUD.showFailText("请输入参观内容！");
                contentEditText.requestFocus();
            }else{
                // CriticalName is fixed rather than read from the form, and start and end are each
                // sent as the date text, one space, then the time text.
                requestDataDic.put("CriticalName", "正常");
                requestDataDic.put("FromTime",fromDateEditText.getText().toString() + " " + fromTimeEditText.getText().toString());
                requestDataDic.put("ToTime",toDateEditText.getText().toString() + " " + toTimeEditText.getText().toString());
                requestDataDic.put("GuideName", guideNameEditText.getText().toString());
                requestDataDic.put("CustomerCount",customerCountEditText.getText().toString());
                requestDataDic.put("SendWaterCount", sendWaterCountEditText.getText().toString());
                requestDataDic.put("Content", contentEditText.getText().toString());
                requestDataDic.put("Mark", markEditText.getText().toString());
                result = true;
            }
        }
        return result;
    }
    /**
     * The clicked view's tag must carry the process ID; Mode is Visit, the same value
     * ProcessVisitShow passes when it opens the record list.
     */
    public void statusNameRowOnClick(View view){
        String processID = view.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "Visit");
        startFragment(new ProcessDealRecordList(), bundle);
    }
    /**
     * The ID is passed as a string, and ProcessVisitShow parses it back with Integer.parseInt.
     */
    protected void listOnItemClick(Integer itemID){
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", itemID.toString());
        startFragment(new ProcessVisitShow(), bundle);
    }
    /**
     * Resets only the free-text inputs; the date and time fields keep their last values.
     */
    protected void clearInput(){
        guideNameEditText.setText("");
        customerCountEditText.setText("");
        sendWaterCountEditText.setText("");
        contentEditText.setText("");
        markEditText.setText("");
    }
}

/*
 * Builds the leave-application page on top of ProcessBaseRequest. initPage supplies the list
 * adapter, title, form layout, and the list and submit script paths. setPageControl binds the form
 * views inside scrollView and then pre-fills the date and time fields through initForm.
 * submitCheck validates the form and copies its values into the inherited requestDataDic. Taps on
 * a list row open ProcessLeaveShow, while taps on a row's status area reach statusNameRowOnClick
 * through the adapter's by-name call.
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

public class ProcessLeaveIndex extends ProcessBaseRequest
{
    private EditText contentEditText = null;
    private EditText daysEditText = null;
    private EditText markEditText = null;

    private SelectView criticalNameSelectView = null;

    private MyDateEditText fromDateEditText = null;
    private MyDateEditText toDateEditText = null;
    private MyTimeEditText fromTimeEditText = null;
    private MyTimeEditText toTimeEditText = null;

    @Override
    protected void initPage()
    {
        adapter = new ProcessLeaveAdapter(myContext, dataList);
        // callObject must be this page, because the adapter's status-row click looks up
        // statusNameRowOnClick on it by name.
        adapter.callObject = this;

        navigationTitle = "请假申请";
        layoutResource = R.layout.process_form_leave;
        listApiUrl = "api/oa/process/ProcessLeaveList.php";
        submitApiUrl = "api/oa/process/ProcessLeaveAdd.php";
    }

    @Override
    protected void setPageControl()
    {

        TextView UserNameTextView = (TextView)scrollView.findViewById(R.id.UserNameTextView);
        // Shows the current user's name, read from the shared static MyFunction.userDic rather
        // than from any form field.
        String userName = MyFunction.userDic.get("Name").toString();
        UserNameTextView.setText(userName);

        // The select view offers three urgency titles, and submitCheck sends the first selected
        // title text, not an index.
        criticalNameSelectView = setSelectView(R.id.CriticalNameSelectView, "请选择紧急程度", new String[] {"正常", "微急", "紧急"});

        contentEditText = (EditText)scrollView.findViewById(R.id.ContentEditText);
        daysEditText = (EditText)scrollView.findViewById(R.id.DaysEditText);
        markEditText = (EditText)scrollView.findViewById(R.id.MarkEditText);

        fromDateEditText = (MyDateEditText)scrollView.findViewById(R.id.FromDateEditText);
        toDateEditText = (MyDateEditText)scrollView.findViewById(R.id.ToDateEditText);

        fromTimeEditText = (MyTimeEditText)scrollView.findViewById(R.id.FromTimeEditText);
        toTimeEditText = (MyTimeEditText)scrollView.findViewById(R.id.ToTimeEditText);

        submitButton = (Button)scrollView.findViewById(R.id.SubmitButton);

        // initForm runs last because it writes into the date and time views found just above.
        initForm();
    }

    public void initForm()
    {
        ContentValues nowTimeContentValues = myFunc.getNowTime();

        int now_year   = nowTimeContentValues.getAsInteger("year");
        int now_month  = nowTimeContentValues.getAsInteger("month");
        int now_day    = nowTimeContentValues.getAsInteger("day");
        int now_hour   = nowTimeContentValues.getAsInteger("hour");
        int now_minute = nowTimeContentValues.getAsInteger("minute");

        // The date is year, month and day joined by hyphens, with month and day each passed
        // through formatNumTo2W. The same string goes into both the start and end fields, so a
        // fresh form starts with a same-day range; the time pair below works the same way.
        String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);

        fromDateEditText.setText(nowDate);
        toDateEditText.setText(nowDate);

        String nowTime = myFunc.formatNumTo2W(now_hour) + ":" + myFunc.formatNumTo2W(now_minute);

        fromTimeEditText.setText(nowTime);
        toTimeEditText.setText(nowTime);
    }

    @Override
    protected boolean submitCheck()
    {
        // A logged-out user gets false with no message shown here.
        if (!user.isLogin())
        {
            return false;
        }

        // Checks run in the order urgency, days, content. The first failure shows a message, moves
        // focus where there is a text field, and returns false before anything is written to
        // requestDataDic. Mark is optional and never checked.
        if ((criticalNameSelectView.itemSelectedTitleArr().size() == 0))
        {
            dropHUD.showFailText("请选择紧急程度！");
            return false;
        }

        if ((daysEditText.getText().length() == 0))
        {
            dropHUD.showFailText("请输入请假天数！");
            daysEditText.requestFocus();
            return false;
        }

        if ((contentEditText.getText().length() == 0))
        {
            dropHUD.showFailText("请输入请假原因！");
            contentEditText.requestFocus();
            return false;
        }


        requestDataDic.put("CriticalName", criticalNameSelectView.itemSelectedTitleArr().get(0));
        // Each time stamp is the date text and the time text joined by one space, so a date field
        // D and a time field T give "D T".
        requestDataDic.put("FromTime", fromDateEditText.getText().toString() + " " + fromTimeEditText.getText().toString());
        requestDataDic.put("ToTime", toDateEditText.getText().toString() + " " + toTimeEditText.getText().toString());
        requestDataDic.put("Days", daysEditText.getText().toString());
        requestDataDic.put("Content", contentEditText.getText().toString());
        requestDataDic.put("Mark", markEditText.getText().toString());

        return true;
    }

    public void statusNameRowOnClick(View v)
    {
        // The tag holds the row ID that the adapter set just before calling this method.
        // ProcessDealRecordList receives it together with Mode "Leave".
        String processID = v.getTag().toString();

        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "Leave");
        startFragment(new ProcessDealRecordList(), bundle);
    }

    @Override
    protected void listOnItemClick(final Integer itemID)
    {
        Bundle bundle = new Bundle();
        // The ID is passed as a string, and ProcessLeaveShow parses it back with Integer.parseInt.
        bundle.putString("ProcessID", itemID.toString());
        startFragment(new ProcessLeaveShow(), bundle);
    }

    @Override
    protected void clearInput()
    {
        // Only the free-text fields are cleared; urgency, dates and times keep their current
        // values.
        daysEditText.setText("");
        contentEditText.setText("");
        markEditText.setText("");
    }
}

/*
 * Runs the reward-notice page: a list of past requests plus a form for a new one, built on
 * ProcessBaseRequest. initPage supplies the adapter, title, form layout, and list and submit
 * script paths. setPageControl then finds the form fields in scrollView and prefills the date.
 * submitCheck validates the fields and fills requestDataDic before a submit, and clearInput
 * empties the form. Taps on a list item or a status row come back here and open the detail page or
 * the deal-record list with a ProcessID.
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

public class ProcessRewardIndex extends ProcessBaseRequest {


    private EditText titleEditText = null;
    private EditText rewardUserNameEditText = null;
    private EditText contentEditText = null;
    private EditText markEditText = null;
    private MyDateEditText rewardTimeEditText = null;




    protected void initPage(){
        // callObject = this makes this page the receiver of the adapter's "statusNameRowOnClick"
        // calls.
        adapter = new ProcessRewardAdapter( myContext , dataList );
        adapter.callObject = this;

        navigationTitle = "奖励通知";
        layoutResource = R.layout.process_form_reward;

        listApiUrl = "api/oa/process/ProcessRewardList.php";
        submitApiUrl = "api/oa/process/ProcessRewardAdd.php";
    }

    protected void setPageControl(){
        TextView userNameTextView = (TextView)scrollView.findViewById(R.id.UserNameTextView);
        // Shows the logged-in user's name, which is expected under the "Name" key of
        // MyFunction.userDic.
        String userName = MyFunction.userDic.get("Name").toString();
        userNameTextView.setText( userName );


        titleEditText = (EditText) scrollView.findViewById(R.id.TitleEditText );
        rewardUserNameEditText = (EditText) scrollView.findViewById(R.id.RewardUserNameEditText );
        contentEditText = (EditText) scrollView.findViewById(R.id.ContentEditText );
        markEditText = (EditText) scrollView.findViewById(R.id.MarkEditText );
        rewardTimeEditText = (MyDateEditText) scrollView.findViewById(R.id.RewardTimeEditText);


        submitButton = (Button) scrollView.findViewById(R.id.SubmitButton);

        // initForm must run after rewardTimeEditText is assigned above, because it writes into
        // that field.
        initForm();
    }

    public void initForm() {
        ContentValues nowTimeContentValues = myFunc.getNowTime();
        int now_year = nowTimeContentValues.getAsInteger("year");
        int now_month = nowTimeContentValues.getAsInteger("month");
        int now_day = nowTimeContentValues.getAsInteger("day");
        // Builds a hyphen-joined year-month-day string from myFunc.getNowTime(), with month and
        // day passed through formatNumTo2W.
        String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);
        rewardTimeEditText.setText( nowDate );
    }

    /**
     * Returns false without any message when the user is not logged in. Otherwise title, reward
     * user name and content are checked in that order. The first empty one shows its own message,
     * takes focus and makes the method return false. Mark and date may be empty.
     */
    protected boolean submitCheck(){
        boolean myResult = false;
        if(user.isLogin()){
            if(titleEditText.getText().length() == 0){
                dropHUD.showFailText("请输入标题！");
                titleEditText.requestFocus();

            }else if(rewardUserNameEditText.getText().length() == 0){
                dropHUD.showFailText("请输入奖励人姓名！");
                rewardUserNameEditText.requestFocus();

            }else if(contentEditText.getText().length() == 0){
                dropHUD.showFailText("请输入奖励原因！");
                contentEditText.requestFocus();

            }else{
                // The criticality name is always sent as the fixed value "正常", because the form
                // has no field for it.
                requestDataDic.put("CriticalName" , "正常");
                requestDataDic.put("Title" , titleEditText.getText().toString());
                requestDataDic.put("RewardUserName" , rewardUserNameEditText.getText().toString());
                requestDataDic.put("RewardTime" , rewardTimeEditText.getText().toString());
                requestDataDic.put("Content" , contentEditText.getText().toString());
                requestDataDic.put("Mark" , markEditText.getText().toString());


                myResult = true;
            }
        }

        return myResult;
    }

    /**
     * The view arrives tagged by ProcessRewardAdapter with the record's ID. That ID opens the
     * deal-record list in "Reward" mode.
     */
    public void statusNameRowOnClick(View view){
        String processID = view.getTag().toString();

        Bundle thisBundle = new Bundle();
        thisBundle.putString("ProcessID" , processID);
        thisBundle.putString("Mode" , "Reward");
        startFragment(new ProcessDealRecordList() , thisBundle);
    }

    protected void listOnItemClick(Integer itemId){
        Bundle thisBundle = new Bundle();
        // The ID goes in the bundle as a String, and ProcessRewardShow parses it back to an int.
        thisBundle.putString("ProcessID" , itemId.toString() );
        startFragment(new ProcessRewardShow() , thisBundle);
    }

    /**
     * The reward date is not cleared, so it keeps its current value for the next entry.
     */
    protected void clearInput(){
        titleEditText.setText("");
        rewardUserNameEditText.setText("");
        contentEditText.setText("");
        markEditText.setText("");
    }

}

/*
 * Lets the user view and change the bank name and card number stored on their account. onResume
 * fills both fields from user.detail(). The submit button checks that neither field is empty and
 * then changeSetting posts them with the user's token. apiRequest later calls changeSettingCall by
 * name with the server's reply. The reply is parsed on myHandler and decides between updating the
 * stored user, showing a message, or sending the user back to login.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBankSetting  extends MyFragment {

    private EditText bankNameEditText;
    private EditText bankNumEditText;
    private Button submitButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.user_bank_setting, container, false);

    }

    /**
     * The field and button lookups run here because findViewById needs the view inflated in
     * onCreateView.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bankNameEditText=(EditText) findViewById(R.id.BankName);
        bankNumEditText=(EditText) findViewById(R.id.BankNum);
        submitButton=(Button) findViewById(R.id.SubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitButtonOnClick(v);
            }
        });

        setNavigationTitle("设置银行卡");

        setBackButtonDefault();
    }

    @Override
    public void onDestroy() {
        // The keyboard is dismissed before the fragment is torn down, while the EditTexts still
        // have window tokens.
        hiddenKeyboard();
        super.onDestroy();
    }

    /**
     * Both fields are hidden from the input method and unfocused, since either one may own the
     * keyboard.
     */
    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(myContext.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bankNameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(bankNumEditText.getWindowToken(), 0);
        bankNameEditText.clearFocus();
        bankNumEditText.clearFocus();
    }

    public void cleanAllInput() {
        bankNameEditText.setText("");
        bankNumEditText.setText("");
    }

    /**
     * The name is checked before the number, so only the first empty field gets the error, focus
     * and keyboard.
     */
    public void submitButtonOnClick(View view) {
        if(bankNameEditText.getText().length()==0){
            dropHUD.showFailText("请输入当前正在使用的银行卡！");
            bankNameEditText.requestFocus();
            showKeyboard();
        }
        else if(bankNumEditText.getText().length()==0){
            dropHUD.showFailText("请输入卡号！");
            bankNumEditText.requestFocus();
            showKeyboard();
        }
        else{
            changeSetting();
        }
    }

    /**
     * The keyboard is hidden first so it does not cover the loading view or the result message.
     */
    public void changeSetting() {
        hiddenKeyboard();
        // apiRequest receives the base URLs, script path, token and both field values in one
        // ContentValues.
        ContentValues requestDataDic=new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.oa-service.example/");
        requestDataDic.put("ScriptPath", "api/user/ChangeBankInfo.php");
        requestDataDic.put("Token", user.detail().getAsString("Token"));
        requestDataDic.put("BankName", bankNameEditText.getText().toString());
        requestDataDic.put("BankNum", bankNumEditText.getText().toString());
        loadingView.setText("数据提交中...");
        loadingView.startAnimation();
        // The second argument names the method apiRequest calls with the reply, so renaming
        // changeSettingCall breaks the callback.
        apiRequest.post(requestDataDic, "changeSettingCall");
    }
    public void changeSettingCall(ContentValues requestDataDic, final String returnText){
        // The reply is handled through myHandler so the views are updated by the handler's thread
        // and not by the request's.
        myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                // An empty reply counts as a network failure, and a reply without a Result key
                // does nothing beyond stopping the loading view.
                if(returnText.length()!=0){
                    try {
                        JSONObject jsonObject=new JSONObject(returnText);
                        if(jsonObject.has("Result")){
                            if(jsonObject.getInt("Result")==1){
                                if(jsonObject.has("RowUser")){
                                    JSONObject rowUser=jsonObject.getJSONObject("RowUser");
                                    // A returned RowUser replaces the stored user details, which
                                    // onResume reads next time.
                                    user.writeUserDic(rowUser);
                                }
                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                // The inputs are cleared and then refilled from BankInfo when the
                                // server sends it; without BankInfo they stay empty.
                                cleanAllInput();

                                if(jsonObject.has("BankInfo")){
                                    JSONObject rowBankInfo=jsonObject.getJSONObject("BankInfo");
                                    bankNameEditText.setText(rowBankInfo.getString("BankName"));
                                    bankNumEditText.setText(rowBankInfo.getString("BankNum"));
                                }
                            }
                            else if(jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }
                            else{
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                else{
                    dropHUD.showNetworkFail();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        ContentValues rowUser=user.detail();
        // Values are reloaded on every resume, so edits not yet submitted are replaced by the
        // stored ones.
        bankNameEditText.setText(rowUser.getAsString("BankName"));
        bankNumEditText.setText(rowUser.getAsString("BankNum"));
    }
}

/*
 * Shows a password-change form with three text fields, checks the input locally, and sends the old
 * and new passwords with the stored token through apiRequest.post only when every check passes.
 * The reply comes back in changePasswordCall, which apiRequest finds by the method name passed to
 * post. Field references are set in onActivityCreated, so hiddenKeyboard, cleanAllInput and the
 * submit path rely on that having run. On success the form is emptied; on a Result of -1 the
 * stored user is dropped and login is checked again.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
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

public class UserPassword extends MyFragment {

    private EditText passwordOldEditText;
    private EditText passwordNewEditText;
    private EditText passwordNewReEditText;
    private Button submitButton;

    public UserPassword(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.user_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // All four ids must exist in the user_password layout, because submitButton is used
        // straight away below.
        passwordOldEditText = (EditText) findViewById(R.id.PasswordOld);
        passwordNewEditText = (EditText) findViewById(R.id.PasswordNew);
        passwordNewReEditText = (EditText) findViewById(R.id.PasswordRe);
        submitButton = (Button) findViewById(R.id.SubmitButton);

        submitButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                submitButtonOnClick(v);
            }
        });
        setNavigationTitle("密码修改");
        setBackButtonDefault();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the superclass teardown runs.
        hiddenKeyboard();
        super.onDestroy();
    }

    public void hiddenKeyboard() {
        // Each field's window token is passed in turn, because any one of them may own the open
        // keyboard. Focus is then cleared from all three.
        InputMethodManager imm = (InputMethodManager) myContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordOldEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordNewEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordNewReEditText.getWindowToken(), 0);
        passwordOldEditText.clearFocus();
        passwordNewEditText.clearFocus();
        passwordNewReEditText.clearFocus();
    }

    public void cleanAllInput() {
        passwordOldEditText.setText("");
        passwordNewEditText.setText("");
        passwordNewReEditText.setText("");
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one message, focuses
     * that field and opens the keyboard. Example: old "abc", new "12345", repeat "12345" stops at
     * the length check (5 < 6) before the two new entries are compared.
     */
    public  void  submitButtonOnClick(View v){
        if(passwordOldEditText.getText().length() == 0){
            dropHUD.showFailText("请输入当前正在使用的密码！");
            passwordOldEditText.requestFocus();
            showKeyboard();
        } else if(passwordNewEditText.getText().length() == 0){
            dropHUD.showFailText("请输入新的密码！");
            passwordNewEditText.requestFocus();
            showKeyboard();
        } else if(passwordNewEditText.getText().length() < 6){
            dropHUD.showFailText("密码长度不能少于6位！");
            passwordNewEditText.requestFocus();
            showKeyboard();
        } else if(passwordNewReEditText.getText().length() == 0){
            dropHUD.showFailText("请再次输入新密码！");
            passwordNewReEditText.requestFocus();
            showKeyboard();
        } else if(!passwordNewEditText.getText().toString().equals(
                passwordNewReEditText.getText().toString())){
            dropHUD.showFailText("两次输入的密码不一致！");
            passwordNewReEditText.requestFocus();
            showKeyboard();
        } else{
            changePassword();
        }
    }

    public void changePassword() {
        hiddenKeyboard();
        // Only the old and new passwords are sent. The repeat field is used only for the local
        // match check.
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.oaservice.example/");
        requestDataDic.put("ScriptPath", "api/user/Password.php");
        requestDataDic.put("Token", user.detail().getAsString("Token"));
        requestDataDic.put("PasswordOld", passwordOldEditText.getText().toString());
        requestDataDic.put("PasswordNew", passwordNewEditText.getText().toString());

        loadingView.setText("数据提交中...");
        loadingView.startAnimation();
        // The second argument names the method on this fragment that receives the reply. Renaming
        // changePasswordCall breaks that link without any compile error.
        apiRequest.post(requestDataDic, "changePasswordCall");
    }

    // Invoked by name from apiRequest once the request finishes
    public void changePasswordCall(ContentValues requestDataDic, final String returnText) {
        // View changes are posted to myHandler rather than made directly inside the callback.
        myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                // An empty reply counts as a network failure. A reply that is not JSON, or has no
                // Result key, only stops the loader.
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // Result 1 stores any RowUser, shows the server Message and empties
                            // the fields. Result -1 clears the user and calls checkLogin. Any
                            // other value shows Message as a failure.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                cleanAllInput();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }
}

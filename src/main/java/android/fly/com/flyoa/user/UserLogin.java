/*
 * Handles sign-in for a fragment that shows user name and password fields. onActivityCreated wires
 * the button, pre-fills the saved user name and, if no user is logged in and a saved token exists,
 * sends an automatic login request. Manual login checks both fields, hides the keyboard and posts
 * the name and hashed password. Both paths send their reply to loginCall. On success loginCall
 * stores the returned user row, broadcasts a login action, registers JPush tags built from the
 * user and company IDs, and removes the fragment tagged "UserLogin" from the fragment manager.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class UserLogin extends MyFragment {
    /**
     * Bound in onActivityCreated; the other methods assume that has already run.
     */
    private EditText userNameEditText, passwordEditText;
    private Button loginButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //login
        this.userNameEditText = (EditText) findViewById(R.id.UserName);
        this.passwordEditText = (EditText) findViewById(R.id.Password);
        this.loginButton = (Button) findViewById(R.id.LoginButton);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginButtonClick(v);
            }
        });

        // Pre-filling runs before autoLogin. autoLogin sends nothing when the user is already
        // logged in or no saved token exists.
        this.setDefaultLoginValue();
        this.autoLogin();
    }

    /**
     * Hides the soft keyboard for each field's window and drops focus from both, so neither field
     * reopens the keyboard while the request runs.
     */
    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.userNameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(this.passwordEditText.getWindowToken(), 0);

        this.userNameEditText.clearFocus();
        this.passwordEditText.clearFocus();
    }

    public void setDefaultLoginValue() {
        // A null or empty saved name leaves the field as inflated.
        String defaultUserName = config.detail().getAsString("UserName");
        if (defaultUserName != null && defaultUserName.length() > 0) {
            this.userNameEditText.setText(defaultUserName);
        }
    }

    //登录
    public void loginButtonClick(View view) {
        try {

            // Checks run in order: an empty name is reported and focused before the password is
            // looked at, so only one message shows per click.
            if (this.userNameEditText.getText().length() == 0) {
                this.dropHUD.showFailText("请输入登录名！");
                this.userNameEditText.requestFocus();
            } else if (this.passwordEditText.getText().length() == 0) {
                this.dropHUD.showFailText("请输入登录密码！");
                this.passwordEditText.requestFocus();
            } else {
                //隐藏键盘
                this.hiddenKeyboard();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oa-server.example/");
                requestDataDic.put("ScriptPath", "api/user/Login.php");
                requestDataDic.put("UserName", this.userNameEditText.getText().toString());
                // The password field carries myFunc.md5 of the typed text, not the text itself.
                requestDataDic.put("Password", this.myFunc.md5(this.passwordEditText.getText().toString()));
                requestDataDic.put("JPushAlias", JPushInterface.getRegistrationID(this.myContext));

                this.loadingView.startAnimation();
                // The callback is named by the string "loginCall", which matches the method below;
                // its reply stops the loading animation started just above.
                this.apiRequest.post(requestDataDic, "loginCall");
            }
        } catch (Exception ex) {
        }
    }

    public void loginCall(ContentValues requestDataDic, final String returnText) {
        // The reply is handled inside a Runnable posted to myHandler, so the view and HUD updates
        // run on that handler's thread.
        this.myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                // An empty reply shows the network error. A reply without a Result key does
                // nothing beyond stopping the animation.
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // Result 1 is success, -1 clears the stored user and hands over to
                            // user.checkLogin, and any other value shows the server's Message
                            // text.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }

                                Intent intent = new Intent();
                                intent.setAction("android.fly.com.flyoa.UserLogin");
                                intent.putExtra("Result", "Success");
                                sendBroadcast(intent);

                                //更新JPush
                                ContentValues rowUser = user.detail();

                                // For ID 42 and CompanyID 7 the tag set holds OA_42 and
                                // OACompany_7. The registration ID is passed as the alias, and no
                                // callback is given.
                                Set<String> set = new TreeSet<String>();
                                set.add("OA_" + rowUser.getAsString("ID"));
                                set.add("OACompany_" + rowUser.getAsString("CompanyID"));
                                JPushInterface.setAliasAndTags(myContext, JPushInterface.getRegistrationID(myContext), set, null);

                                // Removal comes last, after the user is stored and the broadcast
                                // is sent.
                                removeUserLogin();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("login Call:" + e);
                    }
                } else {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    //自动登录
    public void autoLogin() {
        try {
            // No loading animation is started here, yet loginCall still stops it on reply. This
            // path sends a GET to AutoLogin.php with the saved token instead of name and password.
            if (!this.user.isLogin()) {
                String token = config.detail().getAsString("Token");
                if (token != null && token.length() > 0) {
                    ContentValues requestDataDic = new ContentValues();
                    requestDataDic.put("MainUrl", "https://203.0.113.10/");
                    requestDataDic.put("LessUrl", "https://api.oa-server.example/");
                    requestDataDic.put("ScriptPath", "api/user/AutoLogin.php");
                    requestDataDic.put("Token", token);
                    requestDataDic.put("JPushAlias", JPushInterface.getRegistrationID(this.myContext));

                    this.apiRequest.get(requestDataDic, "loginCall");
                }
            }
        } catch (Exception ex) {
        }
    }

    //关闭Fragment
    public void removeUserLogin() {
        try {
            // Looks the fragment up by the tag "UserLogin", so it must have been added under that
            // tag. Any exception during the transaction is caught and ignored.
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            //设置切换动画
            fragmentTransaction.setCustomAnimations(R.anim.bottom_enter, R.anim.bottom_exit);
            fragmentTransaction.remove(this.fragmentManager.findFragmentByTag("UserLogin"));
            fragmentTransaction.commit();
        } catch (Exception ex) {
        }
    }
}

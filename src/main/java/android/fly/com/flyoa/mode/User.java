package android.fly.com.flyoa.mode;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.user.UserLogin;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.json.JSONObject;

/**
 * The logged-in user. Its row lives in MyFunction.userDic, so every instance sees the same user;
 * its Token and UserName are kept in Config for the next start's auto-login.
 */
public class User {
    private Config config;

    /**
     * Config is made per instance; the login row itself is shared by every instance through
     * MyFunction.userDic.
     */
    public User(Context context) {
        config = new Config(context);
    }

    public boolean isLogin() {
        String token = MyFunction.userDic.getAsString("Token");
        // A missing or empty Token counts as logged out.
        return token != null && token.length() > 0;
    }

    public ContentValues detail() {
        return MyFunction.userDic;
    }

    /**
     * Replaces the whole shared row, then saves only Token and UserName in Config for the next
     * start.
     */
    public void writeUserDic(JSONObject rowUser) {
        MyFunction.userDic = new MyFunction().jsonObjectToContentValues(rowUser);

        ContentValues configDic = new ContentValues();
        configDic.put("Token", MyFunction.userDic.getAsString("Token"));
        configDic.put("UserName", MyFunction.userDic.getAsString("UserName"));
        config.change(configDic);
    }

    /**
     * Empties the shared row, but only Token is blanked in Config; UserName stays.
     */
    public void clearUserDic() {
        MyFunction.userDic = new ContentValues();

        ContentValues configDic = new ContentValues();
        configDic.put("Token", "");
        config.change(configDic);
    }

    /**
     * True when logged in; else shows the login page, once, over every page.
     */
    public boolean checkLogin(FragmentManager fragmentManager) {
        if (isLogin()) {
            return true;
        }
        // The tag lets a second call see the login page already there, so it is not stacked again.
        if (fragmentManager.findFragmentByTag("UserLogin") == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_enter, R.anim.bottom_exit);
            transaction.add(R.id.IndexPageFrameLayout, new UserLogin(), "UserLogin");
            // Commits even after the activity has saved its state; the add may then be lost when
            // the activity is restored.
            transaction.commitAllowingStateLoss();
            try {
                // Added at once, so a second call finds it by its tag
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {}
        }
        return false;
    }
}

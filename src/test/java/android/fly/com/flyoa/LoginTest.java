/*
 * Drives the app's login flow under Robolectric against the test server held in App.server. Most
 * tests call App.server() before App.start(); the rest begin from App.startLoggedIn(). Each test
 * then reads the outcome from the login page, its HUD text, User.isLogin(), MyFunction.userDic and
 * the detail Config saved. The tests cover a first start, a seed-user login, refused logins, a
 * restart with a saved token, a token the server no longer knows, an unreachable server, and a
 * request whose callback name does not exist.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.Config;
import android.fly.com.flyoa.mode.User;
import android.fly.com.flyoa.myui.MyFragment;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void theStartShowsTheLoginPage() throws Exception {
        App.server();
        Index index = App.start();
        MyFragment login = App.loginPage(index);
        assertNotNull(login);
        assertTrue(login.isVisible());
        assertFalse(new User(index).isLogin());
    }

    @Test
    public void theSeedUserLogsIn() throws Exception {
        App.server();
        Index index = App.start();
        List<String> results = new ArrayList<String>();
        // Registered before the login so the local login broadcast is caught. Each Result extra is
        // appended, so the later "[Success]" check means exactly one broadcast arrived and it
        // carried Success.
        LocalBroadcastManager.getInstance(index).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("Result"));
            }
        }, new IntentFilter("android.fly.com.flyoa.UserLogin"));

        App.login(index, "zhangsan", "123456");
        // Login completes asynchronously, and the login page leaving Index is the sign it
        // finished, so every check below runs after that.
        App.idleUntil(() -> App.loginPage(index) == null);

        User user = new User(index);
        assertTrue(user.isLogin());
        assertEquals("张三", MyFunction.userDic.getAsString("Name"));
        assertEquals("[Success]", results.toString());
        assertTrue(JPushInterface.tags.contains("OA_1"));
        assertTrue(JPushInterface.tags.contains("OACompany_1"));
        // The login name is kept in Config's detail, which is where a later start finds the name
        // it prefills on the login page.
        assertEquals("zhangsan", new Config(index).detail().getAsString("UserName"));
    }

    @Test
    public void refusedLoginsSayWhy() throws Exception {
        App.server();
        Index index = App.start();
        MyFragment login = App.loginPage(index);

        // The empty name and the empty password are refused with no wait, so they are checked
        // before any request; only the wrong password needs the server's answer, hence idleUntil.
        App.login(index, "", "123456");
        assertEquals("请输入登录名！", App.text(login, R.id.DropHUD));

        App.login(index, "zhangsan", "");
        assertEquals("请输入登录密码！", App.text(login, R.id.DropHUD));

        App.login(index, "zhangsan", "wrong");
        App.idleUntil(() -> App.text(login, R.id.DropHUD).equals("登录名或密码错误！"));
        assertFalse(new User(index).isLogin());
        assertNotNull(App.loginPage(index));
    }

    @Test
    public void theNextStartLogsInWithTheSavedTokenAndOffersTheNameAfterALogout() throws Exception {
        Index first = App.startLoggedIn();
        first.finish();
        MyFunction.userDic.clear(); // the app's process ends

        // With the in-memory user data gone, only the token saved in Config can log this start in.
        Index index = App.start();
        App.idleUntil(() -> App.loginPage(index) == null);
        assertTrue(new User(index).isLogin());

        // After a logout, the next start must show the login page prefilled with the saved name
        // and must not log in by itself.
        new User(index).clearUserDic();
        index.finish();
        Index next = App.start();
        assertEquals("zhangsan", App.text(App.loginPage(next), R.id.UserName));
        // The condition is already true, so the wait ends at once; the check after it asserts that
        // the user stays logged out.
        App.idleUntil(() -> true);
        assertFalse(new User(next).isLogin());
    }

    @Test
    public void anUnknownTokenBringsTheLoginBack() throws Exception {
        Index first = App.startLoggedIn();
        first.finish();
        MyFunction.userDic.clear();
        App.server.tokens.clear(); // the server forgot the login

        Index index = App.start();
        // The server rejects the saved token and the start clears it; an empty Token is how the
        // test knows the server's answer was handled.
        App.idleUntil(() -> new Config(index).detail().getAsString("Token").isEmpty());
        assertFalse(new User(index).isLogin());
        assertNotNull(App.loginPage(index));
        // A single child remains in the page frame once the login page is back.
        assertEquals(1, ((android.view.ViewGroup) index.findViewById(R.id.IndexPageFrameLayout)).getChildCount());
    }

    @Test
    public void anUnreachableServerAnswersNothing() throws Exception {
        App.server();
        Index index = App.start();
        MyFragment login = App.loginPage(index);
        App.withoutServer(() -> {
            App.login(index, "zhangsan", "123456");
            App.idleUntil(() -> App.text(login, R.id.DropHUD).equals("网络连接失败，请稍后再试！"));
        });
        assertFalse(new User(index).isLogin());
    }

    @Test
    public void aMissingCallbackIsIgnored() throws Exception {
        App.server();
        Index index = App.start();
        List<Throwable> uncaught = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions that reach the default handler from any thread; the previous handler
        // is restored in finally so other tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            MyFragment login = App.loginPage(index);
            android.content.ContentValues requestDataDic = new android.content.ContentValues();
            requestDataDic.put("MainUrl", "http://203.0.113.10/");
            requestDataDic.put("ScriptPath", "api/user/Login.php");
            // Posts a login request naming a callback "noCall", then performs a normal login, so
            // the app keeps running while that request completes.
            login.apiRequest.post(requestDataDic, "noCall");
            App.login(index, "zhangsan", "123456");
            App.idleUntil(() -> App.loginPage(index) == null);
            // Gives background work time to throw after the page has gone.
            Thread.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Asserting null on the first recorded throwable, instead of checking isEmpty, makes a
        // failure print the exception itself.
        assertNull(uncaught.isEmpty() ? null : uncaught.get(0));
    }
}

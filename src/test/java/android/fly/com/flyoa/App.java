package android.fly.com.flyoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyFragment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import flyoa.server.OAServer;

/**
 * The tests' shared helper: the server stand-in (started once, back to its seed for each test),
 * the app's start, login, and waiting on the main looper.
 */
public class App {
    public static OAServer server;

    /** The server back to its seed, and the app as after a fresh install. */
    public static OAServer server() throws Exception {
        server = OAServer.start(URI.create(System.getProperty("flyoa.server")).getPort());
        server.reset();
        MyFunction.userDic = new ContentValues();
        return server;
    }

    public static Index start() {
        return Robolectric.buildActivity(Index.class).setup().get();
    }

    /** A fresh start, logged in as the seed user zhangsan. */
    public static Index startLoggedIn() throws Exception {
        server();
        Index index = start();
        login(index, "zhangsan", "123456");
        idleUntil(() -> index.getSupportFragmentManager().findFragmentByTag("UserLogin") == null);
        return index;
    }

    public static void login(Index index, String userName, String password) {
        MyFragment login = loginPage(index);
        ((EditText) login.findViewById(R.id.UserName)).setText(userName);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
    }

    public static MyFragment loginPage(Index index) {
        return (MyFragment) index.getSupportFragmentManager().findFragmentByTag("UserLogin");
    }

    /** The page on top: the last one pushed. */
    public static MyFragment top(Index index) {
        FragmentManager fragmentManager = index.getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        return (MyFragment) fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    public static String text(MyFragment page, int id) {
        View view = page.findViewById(id);
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Runs the main looper, its clock too, until the condition holds (the server answers on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

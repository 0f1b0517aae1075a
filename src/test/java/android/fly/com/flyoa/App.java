package android.fly.com.flyoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.fly.com.flyoa.homepage.HomePage;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.app.Dialog;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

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
    static Index current;
    private static ActivityController<Index> controller;
    private static Bitmap frame;

    /** The server back to its seed, and the app as after a fresh install. */
    public static OAServer server() throws Exception {
        // The port comes from the flyoa.server URL, the address the app's requests go to, so the
        // server answers exactly where the app asks.
        server = OAServer.start(URI.create(System.getProperty("flyoa.server")).getPort());
        server.reset();
        // No user, Token included, may carry over from the previous test; every test starts logged
        // out.
        MyFunction.userDic = new ContentValues();
        ReflectionHelpers.setStaticField(MyFunction.class, "imageLoader", null); // its pictures are the old server's
        return server;
    }

    public static Index start() {
        // setup() runs create, start and resume. The controller is kept so that resume() can later
        // drive the same activity.
        controller = Robolectric.buildActivity(Index.class).setup();
        current = controller.get();
        return current;
    }

    /** The app goes to the background and comes back. */
    public static void resume(Index index) {
        // The steps run in the order Android uses for an activity going to the background and
        // coming back. A single looper round then lets the resume work run.
        controller.pause().stop().restart().start().resume();
        idleUntil(() -> true);
    }

    /**
     * One frame of the screen. Robolectric draws nothing by itself, and a pager scrolls on only as
     * it is drawn.
     */
    static void drawFrame() {
        View decorView = current.getWindow().getDecorView();
        // mAttachInfo is null until the view is attached, and the width is 0 before the first
        // layout. Bitmap.createBitmap throws on a 0 width, so no frame is drawn until both are in
        // place.
        Object attachInfo = ReflectionHelpers.getField(decorView, "mAttachInfo");
        if (attachInfo != null && decorView.getWidth() > 0) {
            // The bitmap is reused and only rebuilt when the window's size changes.
            if (frame == null || frame.getWidth() != decorView.getWidth() || frame.getHeight() != decorView.getHeight()) {
                frame = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // Views read the frame's drawing time from here. It is set to the current clock so
            // that each frame counts as a later one.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decorView.draw(new Canvas(frame));
        }
    }

    /** A fresh start, logged in as the seed user zhangsan. */
    public static Index startLoggedIn() throws Exception {
        server();
        Index index = start();
        login(index, "zhangsan", "123456");
        // The login answers asynchronously. It is done only once the login page is gone.
        idleUntil(() -> index.getSupportFragmentManager().findFragmentByTag("UserLogin") == null);
        return index;
    }

    public static void login(Index index, String userName, String password) {
        // The login page must already be showing; otherwise this is null and the next line throws.
        MyFragment login = loginPage(index);
        ((EditText) login.findViewById(R.id.UserName)).setText(userName);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
    }

    public static MyFragment loginPage(Index index) {
        return (MyFragment) index.getSupportFragmentManager().findFragmentByTag("UserLogin");
    }

    /** Switches to the tab of that tab root, as a tap on the tab bar does, and returns the root. */
    @SuppressWarnings("unchecked")
    public static <T extends MyFragment> T tab(Index index, Class<T> rootClass) {
        // The tab index is the position of the root class in mFragmentArray. A class not listed
        // there gives -1.
        index.mTabHost.setCurrentTab(java.util.Arrays.asList(index.mFragmentArray).indexOf(rootClass));
        // Tab roots are tagged with their class name.
        idleUntil(() -> index.getSupportFragmentManager().findFragmentByTag(rootClass.getName()) != null);
        return (T) index.getSupportFragmentManager().findFragmentByTag(rootClass.getName());
    }

    /** Taps a button of the home page (主页 tab) and returns the page it opens. */
    public static <T extends MyFragment> T home(Index index, int buttonId, Class<T> pageClass) {
        tab(index, HomePage.class).findViewById(buttonId).performClick();
        return waitTop(index, pageClass);
    }

    /** The page on top: the last one pushed. */
    public static MyFragment top(Index index) {
        FragmentManager fragmentManager = index.getSupportFragmentManager();
        // With an empty back stack there is no top: count - 1 is -1 and the lookup throws. waitTop
        // checks the count first for this reason.
        int count = fragmentManager.getBackStackEntryCount();
        // The back stack entry's name is the tag of the page it pushed.
        return (MyFragment) fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    /** The page on top, once it is of that class. */
    @SuppressWarnings("unchecked")
    public static <T extends MyFragment> T waitTop(Index index, Class<T> pageClass) {
        // The view must exist before findViewById works on the page.
        idleUntil(() -> index.getSupportFragmentManager().getBackStackEntryCount() > 0 && pageClass.isInstance(top(index))
                && top(index).getView() != null);
        return (T) top(index);
    }

    /** Taps a row of the page's list. */
    public static void clickRow(MyFragment page, int position) {
        ListView listView = (ListView) page.findViewById(R.id.ListView);
        // The list builds its rows only here; performItemClick needs them.
        shadowOf(listView).populateItems();
        shadowOf(listView).performItemClick(position);
    }

    /** The rows the page's list has loaded. */
    public static int rowCount(MyFragment page) {
        ListView listView = (ListView) page.findViewById(R.id.ListView);
        // This counts the records the adapter holds, not the rows drawn on screen.
        return ((MyAdapter) listView.getAdapter()).recordList.size();
    }

    /** Pulls the page's list down and lets go. */
    public static void pull(MyFragment page) {
        pull(page.findViewById(R.id.PullRefreshView));
    }

    /** Taps the button of the dialog on top that shows this text. */
    public static void clickDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
    }

    /** The first view of that class under parent. */
    public static <T extends View> T find(View parent, Class<T> viewClass) {
        // Depth first, with parent itself checked before its children.
        if (viewClass.isInstance(parent)) {
            return viewClass.cast(parent);
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                T view = find(((ViewGroup) parent).getChildAt(i), viewClass);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Taps the button under parent that shows this text. */
    public static void clickButtonIn(View parent, String text) {
        Button button = findButton(parent, text);
        assertTrue("no button " + text, button != null);
        button.performClick();
    }

    private static Button findButton(View view, String text) {
        // The text must match exactly, and hidden buttons never match.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    public static String text(MyFragment page, int id) {
        View view = page.findViewById(id);
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Runs the steps while no server answers: the app's requests go to a port that nothing listens on. */
    public static void withoutServer(Runnable steps) {
        String server = System.getProperty("flyoa.server");
        // Nothing listens on port 1 of the loopback address, so every connection is refused.
        System.setProperty("flyoa.server", "http://127.0.0.1:1/");
        try {
            steps.run();
        } finally {
            // The address is restored even when the steps throw, so later tests reach the server.
            System.setProperty("flyoa.server", server);
        }
    }

    /** Runs the main looper for that long (its clock, and the server's answers meanwhile). */
    public static void idleFor(long millis) {
        // The deadline is in wall-clock time, while the looper's own clock runs ahead of it.
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper, its clock too, until the condition holds (the server answers on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // The 15-second limit is in wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round moves the looper's clock on by 100 ms and then sleeps 10 ms of real time,
            // so the looper's clock runs about ten times faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (current != null) {
                // A frame is drawn on every round because pagers only scroll as they are drawn.
                drawFrame();
            }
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

    /** Pulls this list down and lets go. */
    public static void pull(View pullRefreshView) {
        long now = SystemClock.uptimeMillis();
        // This is a drag of 380 pixels straight down, from y 20 to 400 at x 100, spread over 150
        // ms. All events share the same down time.
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}

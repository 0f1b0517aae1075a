package android.fly.com.flyoa;

import android.fly.com.flyoa.index.Index;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): the server stand-in, then Index; prints the texts
 * on screen and writes target/start.png, then logs in as the seed user and does it again
 * (target/start-login.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        App.server();
        Index index = App.start();
        // Robolectric's TabHost puts the tab labels on the TabHost itself; a device has them in
        // the tab bar.
        while (index.mTabHost.getChildCount() > 1) {
            View label = index.mTabHost.getChildAt(1);
            index.mTabHost.removeView(label);
            index.mTabHost.getTabWidget().addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The moved labels do not carry the current tab's state, so that label is marked selected
        // by hand and the picture shows which tab is open.
        index.mTabHost.getTabWidget().getChildAt(index.mTabHost.getCurrentTab()).setSelected(true);
        show(index, "target/start.png");
        App.login(index, "zhangsan", "123456");
        // Waits until the login page is gone, so the second picture shows the logged-in screen and
        // not the login form.
        App.idleUntil(() -> App.loginPage(index) == null);
        show(index, "target/start-login.png");
    }

    private static void show(Index index, String png) throws Exception {
        View root = index.getWindow().getDecorView();
        // Robolectric ends a closed page's slide-out but never draws, so its view still waits in
        // the list of views that are drawn while they leave.
        ((ViewGroup) index.findViewById(R.id.IndexPageFrameLayout)).clearDisappearingChildren();
        System.out.println("---- on screen:");
        print(root);
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- " + png);
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

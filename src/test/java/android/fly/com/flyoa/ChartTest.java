/*
 * Opens the charts page from the home page and checks its three tabs. For each one, a web view
 * under the page must load the server's chart script URL, built from the flyoa.server property and
 * the logged-in user's Token in MyFunction.userDic. The test then fetches the same URL itself and
 * looks for the seeded sales figures. Tabs are reached first as loaded, then by a column button
 * and by a pager move.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.fly.com.flyoa.chart.ChartIndex;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myview.PageScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Charts: three tabs, each the server's web page of sales with the user's Token. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    /** Whether a web view under view has loaded that URL. */
    private static boolean loaded(View view, String url) {
        if (view instanceof WebView) {
            // A WebView ends the search on its own result, and only its last loaded URL counts.
            return url.equals(shadowOf((WebView) view).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Returns at the first child whose subtree holds a match.
            if (loaded(((ViewGroup) view).getChildAt(i), url)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the page loads the chart of that script, and reads what the server answers there. */
    private static String chart(ChartIndex charts, String script) throws Exception {
        // Built as the page should build it, so any difference in path, query or Token keeps the
        // wait going until idleUntil times out.
        String url = System.getProperty("flyoa.server") + "api/oa/chart/" + script + "?Token=" + MyFunction.userDic.getAsString("Token");
        App.idleUntil(() -> loaded(charts.getView(), url));
        // A separate request from the test thread; the HTML it returns is what the page would
        // show.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eachTabShowsItsSalesChart() throws Exception {
        Index index = App.startLoggedIn();
        ChartIndex charts = App.home(index, R.id.HomePage_Btn_Chart, ChartIndex.class);
        assertTrue(chart(charts, "ChartStation.php").contains("<td>北京路水站</td><td>220</td>"));

        // 片区销量 picks the second tab.
        App.clickButtonIn(charts.findViewById(R.id.ColumnButtonColumn), "片区销量");
        assertTrue(chart(charts, "ChartStationArea.php").contains("<td>云岩片区</td><td>315</td>"));

        ((PageScrollView) charts.findViewById(R.id.PageScrollView)).viewPager.setCurrentItem(2, true);
        assertTrue(chart(charts, "ChartCompany.php").contains("<td>贵阳总公司</td><td>465</td>"));
    }
}

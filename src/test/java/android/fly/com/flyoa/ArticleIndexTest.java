/*
 * Exercises the news page, opened from the home page through the shared App helper, against the
 * seeded server while logged in. Each column is a pull-to-refresh list found by its Integer tag,
 * and the helpers read rows and titles from the list's MyAdapter.recordList rather than from drawn
 * cells. The tests drive the page with button taps, pager moves, scrolls and pulls, waiting on the
 * main looper with App.idleUntil until the list or web view reaches the expected state. The
 * server's data is edited in place to show that a pull fetches new rows. Read marks are checked
 * through the title colours and the ArticleRead and NoticeRead stores, and a notice row that is a
 * link ends in an ACTION_VIEW intent.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.article.ArticleIndex;
import android.fly.com.flyoa.article.ArticleShow;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.mode.ArticleRead;
import android.fly.com.flyoa.mode.NoticeRead;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.MyWebView;
import android.fly.com.flyoa.myview.MyButtonColumn;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** News: the columns of the local Column table, each a paged list of its articles, and reading them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleIndexTest {
    /** Opened the way the home page's 公告 button opens it. */
    private static ArticleIndex open(Index index) {
        return App.home(index, R.id.HomePage_Btn_Notice, ArticleIndex.class);
    }

    /** The pull-to-refresh list of the column at that index. */
    private static PullRefreshView column(View view, int column) {
        // Every PullRefreshView met must carry a tag, since equals is called on it; the boxed tag
        // matches the autoboxed int only when it is an Integer of that value.
        if (view instanceof PullRefreshView && view.getTag().equals(column)) {
            return (PullRefreshView) view;
        }
        // Depth-first search in child order. The ViewGroup test comes first in the loop condition,
        // so a leaf ends the loop before any cast, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PullRefreshView pullRefreshView = column(((ViewGroup) view).getChildAt(i), column);
            if (pullRefreshView != null) {
                return pullRefreshView;
            }
        }
        return null;
    }

    private static ListView list(View view, int column) {
        // The column must exist: column returns null otherwise, and this call would then throw.
        return (ListView) column(view, column).findViewById(R.id.ListView);
    }

    private static int rows(ArticleIndex news, int column) {
        // Counts the rows the adapter holds, later pages included, not the cells laid out on
        // screen.
        return ((MyAdapter) list(news.getView(), column).getAdapter()).recordList.size();
    }

    private static String title(ArticleIndex news, int column, int row) {
        return ((MyAdapter) list(news.getView(), column).getAdapter()).recordList.get(row).getAsString("Title");
    }

    private static TextView titleView(ArticleIndex news, int row) {
        // getChildAt indexes laid-out cells, so row counts from the first visible cell; the
        // callers wait for enough children before reading.
        return (TextView) list(news.getView(), 0).getChildAt(row).findViewById(R.id.CellTitle);
    }

    /** Waits until the article shows that text, then lets its page finish loading. */
    private static void shows(ArticleShow show, String text) {
        MyWebView webView = (MyWebView) show.findViewById(R.id.WebView);
        // Each load replaces the last one recorded, so this also waits past an article that was
        // shown earlier.
        App.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(text));
        // Robolectric reports no progress by itself; reporting 100 lets the page run its
        // end-of-loading code before the next tap.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    }

    @Test
    public void eachColumnListsItsArticlesPagedByButtonsAndSwipes() throws Exception {
        Index index = App.startLoggedIn();
        ArticleIndex news = open(index);
        // The index order used by column follows this title order: 0 is 公司新闻, 1 is 通知公告, 2 is
        // 规章制度.
        assertEquals(Arrays.asList("公司新闻", "通知公告", "规章制度"), ((MyButtonColumn) news.findViewById(R.id.ColumnButtonColumn)).itemTitleArr);
        // The first page gives at least ten rows, newest first.
        App.idleUntil(() -> rows(news, 0) >= 10);
        assertEquals("公司新闻12：新厂区投产", title(news, 0, 0));
        ListView listView = list(news.getView(), 0);
        // Scrolling to the last row makes the list fetch its next page; a total of 12 means that
        // page adds two rows.
        listView.setSelection(listView.getCount() - 1);
        App.idleUntil(() -> rows(news, 0) == 12);

        // Copies the seeded article found by 4 through its string form, so the seed object is left
        // unchanged, and appends the copy under a new ID and title.
        App.server.data.getJSONArray("Articles").put(new JSONObject(App.server.find("Articles", 4).toString())
                .put("ID", 21).put("Title", "公司新闻13：新品上市"));
        listView.setSelection(0);
        // Lets the scroll back to the top land before the pull is made.
        App.idleUntil(() -> listView.getFirstVisiblePosition() == 0);
        App.pull(column(news.getView(), 0));
        // The refresh reloads the first page, so the added article now heads the list.
        App.idleUntil(() -> title(news, 0, 0).equals("公司新闻13：新品上市"));

        App.clickButtonIn(news.getView().findViewById(R.id.ColumnButtonColumn), "通知公告");
        // Picking the column by its button loads that column's three rows.
        App.idleUntil(() -> rows(news, 1) == 3);
        assertEquals("集团门户网站上线", title(news, 1, 0));

        ((PageScrollView) news.findViewById(R.id.PageScrollView)).viewPager.setCurrentItem(2, true);
        // A pager move to index 2 loads the third column the same way a button tap does.
        App.idleUntil(() -> rows(news, 2) == 2);
        assertEquals("差旅费报销规定", title(news, 2, 0));
    }

    @Test
    public void aColumnPickedAtOnceKeepsTheHighlightAndThePagerPollsOnlyInTheWindow() throws Exception {
        Index index = App.startLoggedIn();
        ArticleIndex news = open(index);
        MyButtonColumn columns = (MyButtonColumn) news.findViewById(R.id.ColumnButtonColumn);
        App.clickButtonIn(columns, "通知公告"); // within the first second
        // Waits past the first second so that any delayed placing of the highlight has run; it
        // must still sit under the picked button.
        App.idleFor(1500);
        View highlight = columns.findViewById(R.id.MyButtonColumnMoveBtn);
        // The highlight is placed by its left margin, which must equal the left edge of the second
        // button.
        assertEquals(columns.itemBtnArr.get(1).getLeft(), ((RelativeLayout.LayoutParams) highlight.getLayoutParams()).leftMargin);

        PageScrollView pager = (PageScrollView) news.findViewById(R.id.PageScrollView);
        ViewGroup parent = (ViewGroup) pager.getParent();
        parent.removeView(pager); // out of the window: its polling stops
        // hasMessagesOrCallbacks is a hidden Handler method, reached by reflection; false means
        // nothing is queued for the pager while it is detached.
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(pager.myHandler, "hasMessagesOrCallbacks"));
        parent.addView(pager); // and starts again when it is back
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(pager.myHandler, "hasMessagesOrCallbacks"));
    }

    @Test
    public void articlesAreReadWithinTheirColumnAndLinksOpenOutside() throws Exception {
        Index index = App.startLoggedIn();
        ArticleIndex news = open(index);
        // More than two cells must be laid out, because titleView later reads cells 0, 1 and 2.
        App.idleUntil(() -> rows(news, 0) >= 10 && list(news.getView(), 0).getChildCount() > 2);
        // Taken before any article is opened, this is the colour of an unread title.
        int unread = titleView(news, 1).getCurrentTextColor();

        shadowOf(list(news.getView(), 0)).performItemClick(0);
        ArticleShow show = App.waitTop(index, ArticleShow.class);
        // Feeds a non-JSON answer straight to the load callback: the page must show its error text
        // and stop the loading view rather than fail.
        show.loadArticleCall(new ContentValues(), "<html>"); // an answer that is no JSON
        App.idleUntil(() -> App.text(show, R.id.DropHUD).equals("文章读取错误，请向我们反馈错误"));
        assertFalse(show.loadingView.isStarting);
        // The real request still answers afterwards, so the newest article appears.
        shows(show, "公司新闻第12篇正文");
        // BtnNext goes to the older article (12 to 11), and BtnPre comes back to 12.
        show.findViewById(R.id.BtnNext).performClick();
        shows(show, "公司新闻第11篇正文");
        show.findViewById(R.id.BtnPre).performClick();
        shows(show, "公司新闻第12篇正文");
        show.findViewById(R.id.BtnPre).performClick(); // the newest of 公司新闻, though 通知公告 has newer
        assertEquals("已经没有上一篇了", App.text(show, R.id.DropHUD));

        show.findViewById(R.id.PageLeftBtn).performClick();
        App.waitTop(index, ArticleIndex.class);
        int grey = news.getResources().getColor(R.color.lightGrayColor);
        // Only the two opened titles turn grey; the third, never opened, keeps the unread colour.
        App.idleUntil(() -> titleView(news, 0).getCurrentTextColor() == grey && titleView(news, 1).getCurrentTextColor() == grey);
        assertEquals(unread, titleView(news, 2).getCurrentTextColor());
        ContentValues article = new ContentValues(), notice = new ContentValues();
        article.put("ArticleID", 30);
        notice.put("NoticeID", 30);
        // add returns true when it records a new ID and false when the ID is already stored;
        // articles and notices are kept apart, so ID 30 is new in each.
        assertTrue(new ArticleRead(index).add(article));
        assertFalse(new ArticleRead(index).add(article)); // marked already
        assertTrue(new NoticeRead(index).add(notice));
        assertFalse(new NoticeRead(index).add(notice));

        App.clickButtonIn(news.getView().findViewById(R.id.ColumnButtonColumn), "通知公告");
        // A laid-out cell is needed before the row can be clicked.
        App.idleUntil(() -> rows(news, 1) == 3 && list(news.getView(), 1).getChildCount() > 0);
        ListView notices = list(news.getView(), 1);
        shadowOf(notices).performItemClick(0);
        // The intent may follow a request, so the wait lasts until it is recorded.
        App.idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
        Intent link = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://portal.example.com/news/1", link.getDataString());
        // No page is pushed for the link; the news page stays on top.
        App.idleUntil(() -> App.top(index) instanceof ArticleIndex);
    }
}

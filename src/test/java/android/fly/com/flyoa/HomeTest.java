/*
 * Covers the home page and the flows that cross pages: each home button opening its page, the
 * apply list opening one form per mode, a request passing from applicant to approver and back, the
 * pending badge, links inside web views, and the launcher badge broadcast. Users are switched by
 * logging out through the 我 tab and logging in again in the same Index, so server data made by one
 * user is there for the next. Pushed pages sit on the fragment back stack, and backHome pops them
 * one by one with each page's left button. Forms and rows come from the ProcessTest and
 * ProcessRowsTest helpers, and lists kept in private fields are read by reflection.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.article.ArticleIndex;
import android.fly.com.flyoa.article.ArticleShow;
import android.fly.com.flyoa.chart.ChartIndex;
import android.fly.com.flyoa.contactbook.Contactbook;
import android.fly.com.flyoa.homepage.HomePage;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.MyWebView;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.process.ProcessAdjustIndex;
import android.fly.com.flyoa.process.ProcessAdjustShow;
import android.fly.com.flyoa.process.ProcessDealAdd;
import android.fly.com.flyoa.process.ProcessDealIndex;
import android.fly.com.flyoa.process.ProcessDealRecordList;
import android.fly.com.flyoa.process.ProcessExpenseApplyListShow;
import android.fly.com.flyoa.process.ProcessIndex;
import android.fly.com.flyoa.sign.SignIndex;
import android.fly.com.flyoa.user.UserHandbook;
import android.fly.com.flyoa.user.UserIndex;
import android.fly.com.flyoa.user.UserMessage;
import android.fly.com.flyoa.user.UserMessageShow;
import android.fly.com.flyoa.usercomment.UserCommentTemplete;
import android.fly.com.flyoa.weibo.WeiboIndex;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The home page and what joins the app together: its buttons, 申请流程, the 待办 badge, approvals, in-app links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static String badge(Index index) {
        // Each call switches to the home tab first; a badge that is not visible reads as empty.
        View badge = App.tab(index, HomePage.class).findViewById(R.id.BadgeTextViewHome);
        return badge.getVisibility() == View.VISIBLE ? App.text(App.tab(index, HomePage.class), R.id.BadgeTextViewHome) : "";
    }

    /** Logs out from the 我 tab and logs in as another seed user. */
    private static void switchUser(Index index, String userName) {
        // Pushed pages must be gone before the tab switch.
        App.idleUntil(() -> index.getSupportFragmentManager().getBackStackEntryCount() == 0);
        MyFragment me = App.tab(index, UserIndex.class);
        // The logout row is cell 6, so at least seven cells must be laid out.
        App.idleUntil(() -> ((ListView) me.findViewById(R.id.ListView)).getChildCount() > 6);
        App.clickRow(me, 6);
        App.clickDialog("确定");
        // Confirming the dialog logs out, which brings the login page back.
        App.idleUntil(() -> App.loginPage(index) != null);
        App.login(index, userName, "123456");
        App.idleUntil(() -> App.loginPage(index) == null);
    }

    /** Back to the tab root, one page at a time, as the back key does. */
    private static void backHome(Index index) {
        // Each pass taps the top page's PageLeftBtn and waits for the count to drop below its old
        // value; a tap that pops nothing would make idleUntil time out.
        while (index.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int count = index.getSupportFragmentManager().getBackStackEntryCount();
            App.top(index).findViewById(R.id.PageLeftBtn).performClick();
            App.idleUntil(() -> index.getSupportFragmentManager().getBackStackEntryCount() < count);
        }
    }

    private static List<ContentValues> rows(MyFragment page, String list) {
        // Reads a private list field by name; the element type is not checked.
        return ReflectionHelpers.getField(page, list);
    }

    @Test
    public void theHomePageButtonsOpenTheirPages() throws Exception {
        ShadowChoreographer.setPaused(true); // frames take time: 签到 lays itself out on every frame (see SignTest)
        Index index = App.startLoggedIn();
        // The home tab is tab 0 right after login.
        assertEquals(0, index.mTabHost.getCurrentTab());
        // The two arrays pair by index: each button must open the page at the same position.
        int[] buttons = {R.id.HomePage_Btn_Sign, R.id.HomePage_Btn_Notice, R.id.HomePage_Btn_Blog, R.id.HomePage_Btn_Deal,
                R.id.HomePage_Btn_HandBook, R.id.HomePage_Btn_Comment, R.id.HomePage_Btn_Process, R.id.HomePage_Btn_Chart};
        Class<?>[] pages = {SignIndex.class, ArticleIndex.class, WeiboIndex.class, ProcessDealIndex.class,
                UserHandbook.class, UserCommentTemplete.class, ProcessIndex.class, ChartIndex.class};
        for (int i = 0; i < buttons.length; i++) {
            // asSubclass fails at once if a listed page is not a MyFragment.
            App.home(index, buttons[i], pages[i].asSubclass(MyFragment.class));
            backHome(index);
        }
    }

    @Test
    public void applyingListsTheModesAndEachRowOpensItsForm() throws Exception {
        Index index = App.startLoggedIn();
        ProcessIndex modes = App.home(index, R.id.HomePage_Btn_Process, ProcessIndex.class);
        // The seed gives 18 modes, and each is tried.
        App.idleUntil(() -> App.rowCount(modes) == 18);
        for (int i = 0; i < 18; i++) {
            // The form's class name is built from ModeName, so a mode named X must open
            // ProcessXIndex.
            String mode = ((ContentValues) ((ListView) modes.findViewById(R.id.ListView)).getAdapter().getItem(i)).getAsString("ModeName");
            App.clickRow(modes, i);
            assertEquals("Process" + mode + "Index", App.waitTop(index, MyFragment.class).getClass().getSimpleName());
            // Back to the list before the next row is tapped.
            App.top(index).findViewById(R.id.PageLeftBtn).performClick();
            App.waitTop(index, ProcessIndex.class);
        }
    }

    @Test
    public void aRequestIsApprovedFromTheBadgeToTheApplicantsRecord() throws Exception {
        Index index = App.startLoggedIn();
        // The first user has nothing waiting at the start.
        assertEquals("", badge(index));
        ProcessAdjustIndex form = ProcessTest.openForm(index, ProcessAdjustIndex.class);
        // Fields are given as id and text pairs.
        ProcessTest.fill(form, R.id.DaysEditText, "1", R.id.ContentEditText, "调休");
        ProcessTest.submit(form);
        backHome(index);

        switchUser(index, "lisi");
        // The request now waits on the second user, so their badge shows 1.
        App.idleUntil(() -> badge(index).equals("1"));
        ProcessDealIndex deal = App.home(index, R.id.HomePage_Btn_Deal, ProcessDealIndex.class);
        App.idleUntil(() -> rows(deal, "dealingDataList").size() == 1);
        deal.listItemOnClick(1, 1); // the row of 待处理
        ProcessAdjustShow show = App.waitTop(index, ProcessAdjustShow.class);
        App.idleUntil(() -> App.text(show, R.id.CellContent).equals("调休"));
        // PageRightBtn opens the deal form for the shown request.
        show.findViewById(R.id.PageRightBtn).performClick();
        ProcessDealAdd dealAdd = App.waitTop(index, ProcessDealAdd.class);
        ((EditText) dealAdd.findViewById(R.id.DealContentEditText)).setText("");
        // An empty opinion is refused with this message, before any dialog.
        dealAdd.findViewById(R.id.SubmitButton).performClick();
        assertEquals("请输入处理意见！", App.text(dealAdd, R.id.DropHUD));
        ((EditText) dealAdd.findViewById(R.id.DealContentEditText)).setText("同意，注意交接");
        dealAdd.findViewById(R.id.SubmitButton).performClick();
        App.clickDialog("确定");
        App.waitTop(index, ProcessAdjustShow.class);
        // Once approved, PageRightBtn is hidden, so the request cannot be dealt again.
        App.idleUntil(() -> App.text(show, R.id.CellStatusName).equals("已通过"));
        assertEquals(View.INVISIBLE, show.findViewById(R.id.PageRightBtn).getVisibility());
        backHome(index);
        // With its only pending item dealt, the badge is empty again.
        App.idleUntil(() -> badge(index).isEmpty());

        ProcessDealIndex dealAgain = App.home(index, R.id.HomePage_Btn_Deal, ProcessDealIndex.class);
        // pageArr becomes non-null with the first answer, so the zero rows checked next mean an
        // empty list, not one still loading.
        App.idleUntil(() -> ReflectionHelpers.<MyAdapter>getField(dealAgain, "dealingAdapter").pageArr != null); // 待处理 loaded
        assertEquals(0, rows(dealAgain, "dealingDataList").size());
        ((MySegColumn) dealAgain.findViewById(R.id.SegColumn_NavigationBar)).itemBtnArr.get(1).performClick(); // 已处理
        // 已处理 lists the dealt request together with its opinion.
        App.idleUntil(() -> rows(dealAgain, "dealedDataList").size() == 1);
        assertEquals("同意，注意交接", rows(dealAgain, "dealedDataList").get(0).getAsString("DealContent"));
        backHome(index);

        switchUser(index, "zhangsan");
        ProcessAdjustIndex mine = ProcessTest.openForm(index, ProcessAdjustIndex.class);
        ((MySegColumn) mine.findViewById(R.id.MySegColumn)).itemBtnArr.get(1).performClick();
        // The second segment of the form lists the user's own requests.
        App.idleUntil(() -> App.rowCount(mine) == 1);
        View row = ProcessTest.firstRow(mine);
        App.idleUntil(() -> ProcessTest.cell(row, R.id.CellStatusName).equals("已通过"));
        // The status row opens the record of steps taken.
        row.findViewById(R.id.CellStatusNameRow).performClick();
        ProcessDealRecordList record = App.waitTop(index, ProcessDealRecordList.class);
        App.idleUntil(() -> App.rowCount(record) == 1 && ((ListView) record.findViewById(R.id.ListView)).getChildCount() > 1);
        // The step is read from laid-out cell 1, so more than one cell must be laid out.
        View step = ((ListView) record.findViewById(R.id.ListView)).getChildAt(1);
        assertEquals("李四", ProcessTest.cell(step, R.id.CellUserName));
        assertEquals("通过", ProcessTest.cell(step, R.id.CellDealResult));
    }

    @Test
    public void aReimbursementMovesOnToItsNextApprover() throws Exception {
        Index index = App.startLoggedIn();
        // Posts a reimbursement straight to the server as the logged-in applicant, without going
        // through a form.
        ProcessRowsTest.post(ProcessRowsTest.REIMBURSE);
        switchUser(index, "lisi");
        ProcessDealIndex deal = App.home(index, R.id.HomePage_Btn_Deal, ProcessDealIndex.class);
        App.idleUntil(() -> rows(deal, "dealingDataList").size() == 1);
        deal.listItemOnClick(1, 1);
        ProcessExpenseApplyListShow show = App.waitTop(index, ProcessExpenseApplyListShow.class);
        App.idleUntil(() -> App.text(show, R.id.CellStatusName).equals("待处理"));
        show.findViewById(R.id.PageRightBtn).performClick();
        ProcessDealAdd dealAdd = App.waitTop(index, ProcessDealAdd.class);
        dealAdd.findViewById(R.id.SubmitButton).performClick();
        App.clickDialog("确定");
        App.waitTop(index, ProcessExpenseApplyListShow.class);
        // After this approval the status is 处理中 rather than 已通过, because another approver comes
        // next.
        App.idleUntil(() -> App.text(show, R.id.CellStatusName).equals("处理中"));
        show.findViewById(R.id.CellStatusNameRow).performClick();
        ProcessDealRecordList record = App.waitTop(index, ProcessDealRecordList.class);
        ListView steps = (ListView) record.findViewById(R.id.ListView);
        // Two records, the step just done and the next approver, are read from cells 1 and 3.
        App.idleUntil(() -> App.rowCount(record) == 2 && steps.getChildCount() > 3);
        assertEquals("李四", ProcessTest.cell(steps.getChildAt(1), R.id.CellUserName));
        assertEquals("赵六", ProcessTest.cell(steps.getChildAt(3), R.id.CellUserS));
    }

    @Test
    public void linksOpenThePageTheyNameOrSwitchToItsTab() throws Exception {
        Index index = App.startLoggedIn();
        MyFragment me = App.tab(index, UserIndex.class);
        App.idleUntil(() -> ((ListView) me.findViewById(R.id.ListView)).getChildCount() > 1);
        App.clickRow(me, 1);
        UserMessage messages = App.waitTop(index, UserMessage.class);
        App.idleUntil(() -> App.rowCount(messages) == 10);
        App.clickRow(messages, 0);
        UserMessageShow show = App.waitTop(index, UserMessageShow.class);
        MyWebView webView = App.find(show.getView(), MyWebView.class);
        // The page's HTML must be loaded first, so that its web view client is set.
        App.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        // The path is a percent-encoded JSON object naming the ArticleShow controller and IDs,
        // which opens that article inside the app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://203.0.113.10/%7B%22Controller%22:%22ArticleShow%22,%22ColumnID%22:1,%22ArticleID%22:4%7D");
        ArticleShow article = App.waitTop(index, ArticleShow.class);
        MyWebView articleView = (MyWebView) article.findViewById(R.id.WebView);
        App.idleUntil(() -> shadowOf(articleView).getLastLoadDataWithBaseURL() != null
                && shadowOf(articleView).getLastLoadDataWithBaseURL().data.contains("公司新闻1："));

        // Any other web address goes to an outside viewer through a started intent.
        shadowOf(articleView).getWebViewClient().shouldOverrideUrlLoading(articleView, "http://www.example.com/news.html");
        Intent browser = shadowOf(index).getNextStartedActivity();
        assertEquals("http://www.example.com/news.html", browser.getDataString());

        // HTML-escaped JSON naming Contactbook switches to tab 1 and leaves the back stack empty
        // instead of pushing a page.
        shadowOf(articleView).getWebViewClient().shouldOverrideUrlLoading(articleView, "{&quot;Controller&quot;:&quot;Contactbook&quot;}");
        assertEquals(1, index.mTabHost.getCurrentTab());
        assertEquals(0, index.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(index.getSupportFragmentManager().findFragmentByTag(Contactbook.class.getName()).isVisible());
    }

    @Test
    public void theBadgeOfTheLauncherIsClearedWhenTheHomePageComesBack() throws Exception {
        Index index = App.startLoggedIn();
        // Pauses, stops and restarts the activity, as going to the background and back does.
        App.resume(index);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The default of -1 makes a broadcast without badge_count fail the match.
        assertTrue(sent.stream().anyMatch(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())
                && intent.getIntExtra("badge_count", -1) == 0));
    }
}

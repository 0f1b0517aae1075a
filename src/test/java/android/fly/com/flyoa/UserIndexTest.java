/*
 * Exercises the 我 tab under Robolectric with native graphics. It covers the profile header,
 * changing the avatar through the album and crop activities, messages and their replies, help
 * articles, handbooks, bank card and password settings, the version check and logout. Each test
 * starts logged in and reaches a page by clicking rows of the tab's ListView: the header is row 0,
 * then messages, help, settings, update, handbook and logout at rows 1 to 6. App.idleUntil waits
 * for each load. Results are checked both on screen and in App.server.data, where reply looks up
 * stored message replies. WebView content is read from Robolectric's record of the last
 * loadDataWithBaseURL call.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.article.ArticleHelp;
import android.fly.com.flyoa.article.ArticleShow;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.ArticleRead;
import android.fly.com.flyoa.mode.Config;
import android.fly.com.flyoa.mode.User;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.MyWebView;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.user.UserBankSetting;
import android.fly.com.flyoa.user.UserHandbook;
import android.fly.com.flyoa.user.UserHandbookList;
import android.fly.com.flyoa.user.UserHandbookShow;
import android.fly.com.flyoa.user.UserIndex;
import android.fly.com.flyoa.user.UserMessage;
import android.fly.com.flyoa.user.UserMessageShow;
import android.fly.com.flyoa.user.UserPassword;
import android.fly.com.flyoa.user.UserSetting;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The 我 tab and what a user does there from Index, logged in as zhangsan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserIndexTest {
    private static UserIndex userIndex(Index index) {
        return App.tab(index, UserIndex.class);
    }

    private static View header(Index index) {
        // Row 0 of the tab's list is the profile header; it is null until the list lays out, which
        // is why callers first wait for it.
        ListView listView = (ListView) userIndex(index).findViewById(R.id.ListView);
        return listView.getChildAt(0);
    }

    private static String headerText(Index index, int id) {
        return ((TextView) header(index).findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly without key events; the pages' checks read the EditText contents when
     * submitting.
     */
    private static void type(MyFragment page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String loadedHtml(MyWebView webView) {
        // Robolectric keeps only the last loadDataWithBaseURL call, and null before any. The empty
        // string lets idleUntil conditions call contains without a null check.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theProfileShowsTheUserAndRefreshes() throws Exception {
        Index index = App.startLoggedIn();
        // Waits for both a laid-out header and the loaded name.
        App.idleUntil(() -> header(index) != null && headerText(index, R.id.CellName).equals("张三"));
        // The mobile number is masked in its middle four digits, so 13900001111 shows as
        // 139****1111 after the refresh below.
        assertEquals("138****5678", headerText(index, R.id.CellMobile));

        // Changing only the server's user row leaves the screen as it was until the
        // pull-to-refresh reloads it.
        App.server.find("Users", 1).put("Name", "张三丰").put("Mobile", "13900001111");
        App.pull(userIndex(index));
        App.idleUntil(() -> headerText(index, R.id.CellName).equals("张三丰"));
        assertEquals("139****1111", headerText(index, R.id.CellMobile));
    }

    @Test
    public void anAlbumPictureCroppedBecomesTheAvatar() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> header(index) != null);
        // The photo button opens a chooser dialog, and its album option starts an activity for a
        // result.
        header(index).findViewById(R.id.CellUserPhotoButton).performClick();
        App.clickDialog("从相册选择");

        // Robolectric starts no real activity, so the test takes the started intent and feeds back
        // the result a picker would return.
        Intent album = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(index).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // An album result leads to a crop request on the same content URI.
        Intent crop = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/external/images/1"), crop.getData());
        // The crop hands back the image as a Bitmap extra named data; its width of 300 is what the
        // header image is checked for below.
        shadowOf(index).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // The Photo value in MyFunction.userDic becomes non-empty only after the upload answers,
        // and the server's user row must then hold the same value.
        App.idleUntil(() -> !MyFunction.userDic.getAsString("Photo").isEmpty());
        assertEquals(MyFunction.userDic.getAsString("Photo"), App.server.find("Users", 1).getString("Photo"));
        // The header image must end up as a BitmapDrawable with the cropped width.
        App.idleUntil(() -> {
            ImageView photo = (ImageView) header(index).findViewById(R.id.CellUserPhotoImage);
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 300;
        });
    }

    @Test
    public void messagesAreCountedPagedAndAnAskMessageIsAnswered() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 1);
        View messageRow = ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildAt(1);
        // The messages row's badge reads 12 here; the unanswered count in userDic drops to 11
        // after the one reply below.
        assertEquals("12", ((TextView) messageRow.findViewById(R.id.CellRightMessage)).getText().toString());

        App.clickRow(userIndex(index), 1);
        UserMessage messages = App.waitTop(index, UserMessage.class);
        // Messages load ten to a page; selecting position 10 scrolls past the first page, and the
        // remaining two load.
        App.idleUntil(() -> App.rowCount(messages) == 10);
        ListView listView = (ListView) messages.findViewById(R.id.ListView);
        listView.setSelection(10);
        App.idleUntil(() -> App.rowCount(messages) == 12);

        App.clickRow(messages, 0); // the newest: an ask message
        UserMessageShow show = App.waitTop(index, UserMessageShow.class);
        App.idleUntil(() -> loadedHtml(App.find(show.getView(), MyWebView.class)).contains("年会时间征集"));

        show.findViewById(R.id.PageLeftBtn).performClick(); // not answered yet: stay and answer?
        // Choosing 回复 moves the PageScrollView to page 1, the reply page, instead of closing.
        App.clickDialog("回复");
        App.idleUntil(() -> ((PageScrollView) show.findViewById(R.id.PageScrollView)).nowPage == 1);

        show.getView().findViewById(R.id.SelectViewButton).performClick();
        // SelectViewButton opens the PopView with the ask choices, and choosing one and confirming
        // hides it again.
        PopView popView = (PopView) show.findViewById(R.id.PopView);
        assertEquals(View.VISIBLE, popView.getVisibility());
        App.clickButtonIn(popView, "周六中午");
        App.clickButtonIn(popView, "确定");
        assertEquals(View.GONE, popView.getVisibility());
        ((EditText) show.getView().findViewById(R.id.Content)).setText("好的");
        show.getView().findViewById(R.id.SubmitButton).performClick();
        App.clickDialog("确定");
        // The reply is sent after confirmation. Success shows in the DropHUD, and the chosen
        // answer is echoed in ReplyAskChoose.
        App.idleUntil(() -> App.text(show, R.id.DropHUD).equals("回复成功！"));
        assertEquals("周六中午", ((TextView) show.getView().findViewById(R.id.ReplyAskChoose)).getText().toString());
        // The server keeps AskChoose as a JSON array string of the chosen labels.
        assertEquals("[\"周六中午\"]", reply(12).getString("AskChoose"));
        assertEquals(11, (int) MyFunction.userDic.getAsInteger("UserMessageNoReplyCount"));

        show.findViewById(R.id.PageLeftBtn).performClick(); // answered: back without asking
        App.waitTop(index, UserMessage.class);
        // The list row changes without reopening: row 0 now shows 处理：已处理.
        App.idleUntil(() -> ((TextView) ((ListView) messages.findViewById(R.id.ListView)).getChildAt(0).findViewById(R.id.CellReply)).getText().toString().equals("处理：已处理"));
    }

    /** The messages, opened by their row of the 我 tab, with their first page. */
    private static UserMessage messages(Index index) {
        // Row 1 must exist before it is clicked; then the first page of ten messages is awaited.
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 1);
        App.clickRow(userIndex(index), 1);
        UserMessage messages = App.waitTop(index, UserMessage.class);
        App.idleUntil(() -> App.rowCount(messages) == 10);
        return messages;
    }

    @Test
    public void aPlainMessageIsAnsweredWhenItsPageCloses() throws Exception {
        Index index = App.startLoggedIn();
        UserMessage messages = messages(index);
        App.clickRow(messages, 2); // message 10: no ask list
        UserMessageShow show = App.waitTop(index, UserMessageShow.class);
        App.idleUntil(() -> loadedHtml(App.find(show.getView(), MyWebView.class)).contains("通知第10号"));

        // Closing a message with no ask list sends a reply by itself, which the server stores with
        // Reply 自动回复.
        show.findViewById(R.id.PageLeftBtn).performClick();
        App.waitTop(index, UserMessage.class);
        App.idleUntil(() -> reply(10) != null);
        assertEquals("自动回复", reply(10).getString("Reply"));
        App.idleUntil(() -> ((TextView) ((ListView) messages.findViewById(R.id.ListView)).getChildAt(2).findViewById(R.id.CellReply)).getText().toString().equals("处理：已处理"));
    }

    @Test
    public void aReplyGoesWhenTheMessageFailedToLoad() throws Exception {
        Index index = App.startLoggedIn();
        UserMessage messages = messages(index);
        // Inside withoutServer the show page still opens but reports the network error in its
        // DropHUD.
        App.withoutServer(() -> {
            App.clickRow(messages, 2); // message 10
            App.idleUntil(() -> App.top(index) instanceof UserMessageShow && App.text(App.top(index), R.id.DropHUD).equals("网络连接失败，请稍后再试！"));
        });
        UserMessageShow show = (UserMessageShow) App.top(index);
        ((PageScrollView) show.findViewById(R.id.PageScrollView)).selectPage(1);
        ((EditText) show.getView().findViewById(R.id.Content)).setText("收到");
        show.getView().findViewById(R.id.SubmitButton).performClick();
        App.clickDialog("确定");
        App.idleUntil(() -> App.text(show, R.id.DropHUD).equals("回复成功！"));
        // The reply reaches the server and shows in the Reply view even though the message content
        // never loaded.
        assertEquals("收到", reply(10).getString("Reply"));
        assertEquals("收到", ((TextView) show.getView().findViewById(R.id.Reply)).getText().toString());
    }

    @Test
    public void helpArticlesAreReadWithTheirFontAndNeighbours() throws Exception {
        Index index = App.startLoggedIn();
        // Row 2 opens the help articles, three of them in the seed data.
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 2);
        App.clickRow(userIndex(index), 2);
        ArticleHelp help = App.waitTop(index, ArticleHelp.class);
        App.idleUntil(() -> App.rowCount(help) == 3);

        App.clickRow(help, 0);
        ArticleShow show = App.waitTop(index, ArticleShow.class);
        MyWebView webView = (MyWebView) show.findViewById(R.id.WebView);
        App.idleUntil(() -> loadedHtml(webView).contains("如何修改密码"));
        // The HTML carries the font size as CSS: 14px at first, 16px after the second font button
        // below.
        assertTrue(loadedHtml(webView).contains("#Content{font-size:14px"));
        // Robolectric never completes the load, so progress 100 is reported by hand; after that,
        // ArticleRead must hold article 3 as read.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100); // the page has loaded
        ContentValues read = new ArticleRead(index).detail(3);
        assertNotNull(read);

        show.findViewById(R.id.BtnPre).performClick();
        // The first article has no previous one, so 上一篇 only shows a message, while 下一篇 loads the
        // next article into the same WebView.
        assertEquals("已经没有上一篇了", App.text(show, R.id.DropHUD));
        show.findViewById(R.id.BtnNext).performClick();
        App.idleUntil(() -> loadedHtml(webView).contains("如何提交申请"));

        ((MySegColumn) show.findViewById(R.id.FontSegColumn)).itemBtnArr.get(1).performClick();
        // The second font button reloads the article at 16px and saves 16 as FontSize in Config,
        // which is read back below.
        App.idleUntil(() -> loadedHtml(webView).contains("#Content{font-size:16px"));
        assertEquals(16, (int) new Config(index).detail().getAsInteger("FontSize"));
    }

    @Test
    public void theBankCardAndThePasswordAreChanged() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 3);
        // Row 3 opens the settings, where row 0 is the bank card and row 1 the password.
        App.clickRow(userIndex(index), 3);
        UserSetting setting = App.waitTop(index, UserSetting.class);

        App.clickRow(setting, 0);
        UserBankSetting bank = App.waitTop(index, UserBankSetting.class);
        type(bank, R.id.BankName, "工商银行");
        type(bank, R.id.BankNum, "6222000011112222");
        bank.findViewById(R.id.SubmitButton).performClick();
        App.idleUntil(() -> App.text(bank, R.id.DropHUD).equals("银行卡设置成功！"));
        assertEquals("工商银行", App.server.find("Users", 1).getString("BankName"));
        assertEquals("6222000011112222", App.text(bank, R.id.BankNum));
        bank.findViewById(R.id.PageLeftBtn).performClick();

        App.waitTop(index, UserSetting.class);
        App.clickRow(setting, 1);
        UserPassword password = App.waitTop(index, UserPassword.class);
        // The seeded password is 123456, so 654321 passes the local checks and is refused by the
        // server.
        type(password, R.id.PasswordOld, "654321");
        type(password, R.id.PasswordNew, "abcdef");
        type(password, R.id.PasswordRe, "abcdef");
        password.findViewById(R.id.SubmitButton).performClick();
        App.idleUntil(() -> App.text(password, R.id.DropHUD).equals("原密码错误！"));

        type(password, R.id.PasswordOld, "123456");
        type(password, R.id.PasswordNew, "abcdef");
        type(password, R.id.PasswordRe, "abcdef");
        password.findViewById(R.id.SubmitButton).performClick();
        App.idleUntil(() -> App.text(password, R.id.DropHUD).equals("密码修改成功！"));
        // The server stores the new password as the hash from the app's own MyFunction.md5.
        assertEquals(new MyFunction().md5("abcdef"), App.server.find("Users", 1).getString("Password"));
    }

    @Test
    public void settingsRefuseWhatTheirChecksCatch() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 3);
        App.clickRow(userIndex(index), 3);
        UserSetting setting = App.waitTop(index, UserSetting.class);
        App.clickRow(setting, 1);
        UserPassword password = App.waitTop(index, UserPassword.class);
        // Each case gives the old, new and repeated password and the expected DropHUD message.
        // Each row breaks exactly one check; for example, abc is shorter than 6.
        String[][] cases = {
                {"", "abcdef", "abcdef", "请输入当前正在使用的密码！"},
                {"123456", "", "", "请输入新的密码！"},
                {"123456", "abc", "abc", "密码长度不能少于6位！"},
                {"123456", "abcdef", "", "请再次输入新密码！"},
                {"123456", "abcdef", "abcdeg", "两次输入的密码不一致！"}};
        for (String[] c : cases) {
            type(password, R.id.PasswordOld, c[0]);
            type(password, R.id.PasswordNew, c[1]);
            type(password, R.id.PasswordRe, c[2]);
            password.findViewById(R.id.SubmitButton).performClick();
            assertEquals(c[3], App.text(password, R.id.DropHUD));
        }
        password.findViewById(R.id.PageLeftBtn).performClick();

        App.waitTop(index, UserSetting.class);
        App.clickRow(setting, 0);
        UserBankSetting bank = App.waitTop(index, UserBankSetting.class);
        // The bank form checks the name first, then the card number.
        type(bank, R.id.BankName, "");
        bank.findViewById(R.id.SubmitButton).performClick();
        assertEquals("请输入当前正在使用的银行卡！", App.text(bank, R.id.DropHUD));
        type(bank, R.id.BankName, "工商银行");
        type(bank, R.id.BankNum, "");
        bank.findViewById(R.id.SubmitButton).performClick();
        assertEquals("请输入卡号！", App.text(bank, R.id.DropHUD));
        // No refused submit reaches the server, so the seeded BankName stays unchanged.
        assertEquals("", App.server.find("Users", 1).getString("BankName"));
    }

    @Test
    public void theUpdateOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 4);
        // Row 4 checks for updates; with the seeded AppVersion, a dialog offers 下载.
        App.clickRow(userIndex(index), 4);
        App.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        App.clickDialog("下载");
        // Downloading opens the APK URL with ACTION_VIEW, under the server base taken from the
        // flyoa.server system property.
        Intent download = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(System.getProperty("flyoa.server") + "download/flyoa-1.1.apk", download.getDataString());

        // With VersionCode lowered to 1, the same row only shows the 已是最新版本 toast.
        App.server.data.getJSONObject("AppVersion").put("VersionCode", 1);
        App.clickRow(userIndex(index), 4);
        App.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHandbookTreeOpensColumnsHandbooksAndAHandbook() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 5);
        App.clickRow(userIndex(index), 5);
        UserHandbook handbook = App.waitTop(index, UserHandbook.class);
        // The handbook tree starts with three top-level rows.
        App.idleUntil(() -> App.rowCount(handbook) == 3);

        App.clickRow(handbook, 0); // 公司制度 opens its two columns
        assertEquals(5, App.rowCount(handbook));
        App.clickRow(handbook, 0); // and closes
        assertEquals(3, App.rowCount(handbook));

        App.clickRow(handbook, 1); // 岗位职责 holds handbooks
        UserHandbookList list = App.waitTop(index, UserHandbookList.class);
        App.idleUntil(() -> App.rowCount(list) == 2);
        App.clickRow(list, 1);
        UserHandbookShow show = App.waitTop(index, UserHandbookShow.class);
        MyWebView webView = (MyWebView) show.findViewById(R.id.WebView);
        App.idleUntil(() -> loadedHtml(webView).contains("配送员职责"));

        ((MySegColumn) show.findViewById(R.id.FontSegColumn)).itemBtnArr.get(1).performClick();
        App.idleUntil(() -> loadedHtml(webView).contains("#Content{font-size:16px"));
    }

    @Test
    public void logoutForgetsTheUserAndShowsTheLogin() throws Exception {
        Index index = App.startLoggedIn();
        App.idleUntil(() -> ((ListView) userIndex(index).findViewById(R.id.ListView)).getChildCount() > 6);
        // Row 6 logs out after confirmation. The login state and stored token are cleared, the
        // login page shows, and the tab's list adapter is empty.
        App.clickRow(userIndex(index), 6);
        App.clickDialog("确定");

        assertFalse(new User(index).isLogin());
        assertEquals("", new Config(index).detail().getAsString("Token"));
        App.idleUntil(() -> App.loginPage(index) != null);
        assertEquals(0, ((ListView) userIndex(index).findViewById(R.id.ListView)).getAdapter().getCount());
    }

    /** zhangsan's reply to the message, as the server keeps it, or null. */
    private static JSONObject reply(int messageID) {
        // Scans every stored reply for one with this message ID from user 1 and returns the first
        // match, or null. JSON exceptions are rethrown unchecked, so callers such as idleUntil
        // conditions need not handle them.
        try {
            org.json.JSONArray replies = App.server.data.getJSONArray("MessageReplies");
            for (int i = 0; i < replies.length(); i++) {
                if (replies.getJSONObject(i).getInt("MessageID") == messageID && replies.getJSONObject(i).getInt("UserID") == 1) {
                    return replies.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Tests the weibo screens as a user reaches them: each test starts a logged-in home page, opens
 * the blog tab and drives the feed, a post, the post editor and a writer's page through clicks,
 * dialogs and activity results under Robolectric. The helpers read the screens' private lists and
 * views by field name with ReflectionHelpers, and App.idleUntil waits until the asynchronous loads
 * have filled them. The tests also read and change App.server's data, so their counts depend on
 * what that data holds when each test starts.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MaskButton;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.MyScrollView;
import android.fly.com.flyoa.myview.MyButtonColumn;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.weibo.WeiboAdd;
import android.fly.com.flyoa.weibo.WeiboIndex;
import android.fly.com.flyoa.weibo.WeiboShow;
import android.fly.com.flyoa.weibo.WeiboUserIndex;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 微博: what a user does from the feed, opened the way the home page opens it, logged in as zhangsan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboTest {
    /**
     * Waits for the first page of five rows, so each test starts from a loaded feed and the later
     * counts (7 after scrolling, 6 after a new post) are measured from it.
     */
    private static WeiboIndex feed(Index index) {
        WeiboIndex feed = App.home(index, R.id.HomePage_Btn_Blog, WeiboIndex.class);
        App.idleUntil(() -> rows(feed).size() == 5);
        return feed;
    }

    /** The list of 微博首页 (the page holds 我的微博's too). */
    private static ListView feedList(WeiboIndex feed) {
        // Read by field name, so renaming the field in WeiboIndex breaks this only when the test
        // runs, not when it compiles.
        return ReflectionHelpers.getField(feed, "weiboListView");
    }

    private static List<ContentValues> rows(WeiboIndex feed) {
        // Returns the adapter's own recordList, not a copy, so a lambda given to idleUntil sees
        // rows as they arrive; the cast assumes the feed's adapter is a MyAdapter.
        return ((MyAdapter) feedList(feed).getAdapter()).recordList;
    }

    /** The feed's row of the post at that index. */
    private static ContentValues row(WeiboIndex feed, int i) {
        // Row index 0 is the first post, while list child and item positions are one higher
        // because of the blank cell.
        return rows(feed).get(i);
    }

    /** A view of the cell of the feed's first post. */
    private static View firstCell(WeiboIndex feed, int id) {
        // getChildAt only counts children already laid out, so this gives null until the list has
        // drawn, and callers wait for a non-null cell before they use it.
        View cell = feedList(feed).getChildAt(1); // a blank cell comes first
        return cell == null ? null : cell.findViewById(id);
    }

    /**
     * Keeps the rows' order; a row with no Content adds null.
     */
    private static List<String> contents(List<ContentValues> rows) {
        List<String> contents = new ArrayList<String>();
        for (ContentValues row : rows) {
            contents.add(row.getAsString("Content"));
        }
        return contents;
    }

    /**
     * Page 0 is the feed and page 1 is the user's own posts, as the first test uses them.
     */
    private static void selectPage(WeiboIndex feed, int page) {
        ((MySegColumn) feed.findViewById(R.id.SegColumn_NavigationBar)).itemBtnArr.get(page).performClick();
    }

    /**
     * Tab 0 holds comments and tab 1 likes, with titles such as "赞  2" (two spaces before the
     * count).
     */
    private static String tabTitle(WeiboShow show, int tab) {
        return ((MyButtonColumn) show.findViewById(R.id.ColumnButtonColumn)).itemBtnArr.get(tab).getText().toString();
    }

    /** A post opened from the feed's first row, once loaded. */
    private static WeiboShow openFirst(Index index, WeiboIndex feed) {
        // populateItems lays out the list's children so that performItemClick(1), the first post
        // after the blank cell, has a view to click.
        shadowOf(feedList(feed)).populateItems();
        shadowOf(feedList(feed)).performItemClick(1);
        WeiboShow show = App.waitTop(index, WeiboShow.class);
        // Waits both for the shown content to match row 0 and for the loading view to stop, so
        // reads that follow don't race the post's own load.
        App.idleUntil(() -> App.text(show, R.id.WeiboShow_ContentTextView).equals(row(feed, 0).getAsString("Content"))
                && !show.loadingView.isStarting);
        return show;
    }

    /**
     * An empty ARGB bitmap of the given size; PNG is lossless, so the quality of 100 has no
     * effect, and the tests recognise these images by their width.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void theFeedLoadsFiveAPageMoreOnScrollAndOnAPullAndMyWeiboShowsMine() throws Exception {
        Index index = App.startLoggedIn();
        WeiboIndex feed = feed(index);
        ListView listView = feedList(feed);
        // Selecting position 10, past the five loaded rows, scrolls to the end and loads the next
        // page; 7 rows means the second page held the remaining 2 posts.
        listView.setSelection(10);
        App.idleUntil(() -> rows(feed).size() == 7);
        // Scrolls back to the top first, since the pull below is meant to start from there.
        listView.setSelection(0);
        App.idleUntil(() -> listView.getFirstVisiblePosition() == 0);

        // Puts an eighth post, with ID 8 and UserID 1, straight into the server's data; a pull
        // reloads from page one, so rows fall back to 5 with that post first.
        App.server.data.getJSONArray("Weibos").put(new JSONObject().put("ID", 8).put("UserID", 1)
                .put("Content", "新的一条").put("Photo", "").put("AddTime", "2026-11-08 08:00:00"));
        // The pull goes to the list's parent, which wraps the list and handles the gesture.
        App.pull((View) listView.getParent());
        App.idleUntil(() -> rows(feed).size() == 5 && row(feed, 0).getAsString("Content").equals("新的一条"));

        selectPage(feed, 1);
        List<ContentValues> mine = ReflectionHelpers.getField(feed, "myDataList");
        // Three of the user's posts, the new one first, show that UserID 1 is the logged-in user.
        App.idleUntil(() -> mine.size() == 3);
        assertEquals(List.of("新的一条", "办公区绿植已更换，欢迎大家爱护。", "下周一上午九点全员例会。"), contents(mine));
    }

    @Test
    public void aLikeFromTheListOrFromThePostTogglesAndTheCountsFollow() throws Exception {
        Index index = App.startLoggedIn();
        WeiboIndex feed = feed(index);
        // The cell exists only after layout, so its button can't be read before this.
        App.idleUntil(() -> firstCell(feed, R.id.CellZanBtn) != null);
        // The first post starts at 2 likes and not liked by the user: one click makes it 3 and
        // selected, a second click returns it to 2 and unselected.
        assertEquals("2", ((Button) firstCell(feed, R.id.CellZanBtn)).getText().toString());
        firstCell(feed, R.id.CellZanBtn).performClick();
        App.idleUntil(() -> ((Button) firstCell(feed, R.id.CellZanBtn)).getText().toString().equals("3"));
        assertTrue(firstCell(feed, R.id.CellZanBtn).isSelected());
        firstCell(feed, R.id.CellZanBtn).performClick();
        App.idleUntil(() -> ((Button) firstCell(feed, R.id.CellZanBtn)).getText().toString().equals("2"));
        assertFalse(firstCell(feed, R.id.CellZanBtn).isSelected());

        // The two clicks cancelled out, so the post opens with the count of 2 that its likes tab
        // shows.
        WeiboShow show = openFirst(index, feed);
        assertEquals("赞  2", tabTitle(show, 1));
        show.findViewById(R.id.WeiboShow_BottomView_ZanBtn).performClick();
        App.idleUntil(() -> tabTitle(show, 1).equals("赞  3"));
        assertTrue(show.findViewById(R.id.WeiboShow_BottomView_ZanBtn).isSelected());
        // Liking inside the post also updates the feed's row, both its count and its liked flag.
        assertEquals(3, (int) row(feed, 0).getAsInteger("ZanCount"));
        assertTrue(row(feed, 0).getAsBoolean("IsZaned"));
    }

    @Test
    public void aPostShowsItsCommentsAndLikesAndItsCommentButtonOpensItAtTheComments() throws Exception {
        Index index = App.startLoggedIn();
        WeiboIndex feed = feed(index);
        WeiboShow show = openFirst(index, feed);
        // The tab title comes from the post itself, while the comment list loads later, so only
        // the list is waited for.
        assertEquals("评论  2", tabTitle(show, 0));
        List<ContentValues> comments = ReflectionHelpers.getField(show, "commentDataList");
        App.idleUntil(() -> comments.size() == 2);
        assertEquals(List.of("加油", "辛苦了！"), contents(comments));

        ((MyButtonColumn) show.findViewById(R.id.ColumnButtonColumn)).itemBtnArr.get(1).performClick();
        // The likes list is read after its tab is clicked, and the test waits for both likes.
        List<ContentValues> likes = ReflectionHelpers.getField(show, "zanDataList");
        App.idleUntil(() -> likes.size() == 2);
        assertEquals("孙七", likes.get(0).getAsString("Name"));

        // The receiver is taken before the post closes, so the check below can look it up by
        // identity.
        BroadcastReceiver receiver = ReflectionHelpers.getField(show, "receiverWeiboAdd");
        show.findViewById(R.id.PageLeftBtn).performClick();
        App.waitTop(index, WeiboIndex.class);
        // The fragment is looked up by its class name as tag; the wait also covers the feed cell
        // being laid out again before it is clicked.
        App.idleUntil(() -> index.getSupportFragmentManager().findFragmentByTag(WeiboShow.class.getName()) == null
                && firstCell(feed, R.id.CellCommentBtn) != null);
        // mReceivers is LocalBroadcastManager's private map from receiver to its filters, so a
        // missing key means the closed post unregistered.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(index), "mReceivers");
        assertFalse(receivers.containsKey(receiver)); // the closed post hears no more
        // The cell's comment button opens the post already scrolled, and a scrollY above 0 shows
        // it moved towards the comments.
        firstCell(feed, R.id.CellCommentBtn).performClick();
        WeiboShow atComments = App.waitTop(index, WeiboShow.class);
        MyScrollView scrollView = (MyScrollView) atComments.findViewById(R.id.mainScrollView);
        App.idleUntil(() -> scrollView.getScrollY() > 0);
    }

    /** A list answer of one row by 王五, a user the server knows no photo of. */
    private static final String BY_WANGWU = "{\"Result\":1,\"ResultArr\":[{\"ID\":9,\"UserID\":3,\"Name\":\"王五\",\"Content\":\"好\","
            + "\"AddTime\":\"2026-11-08 08:00:00\",\"UserPhoto\":null}],\"PageArr\":{\"ThisPage\":1,\"TotalPage\":1,\"PageSize\":10,\"RecordCount\":1}}";

    /** Taps the photo of the list's row and returns the weibo page of its writer, once shown. */
    private static WeiboUserIndex writerOf(Index index, ListView list) {
        // Waits for exactly the one row of the fed answer, so App.find can only reach that row's
        // photo.
        App.idleUntil(() -> ((MyAdapter) list.getAdapter()).recordList.size() == 1);
        shadowOf(list).populateItems();
        // Clicks the MaskButton that App.find finds in the list, the row's writer photo.
        App.find(list, MaskButton.class).performClick();
        WeiboUserIndex writer = App.waitTop(index, WeiboUserIndex.class);
        // Waits for the writer's name and for the page's own load to finish.
        App.idleUntil(() -> App.text(writer, R.id.CellUserName).equals("王五") && !writer.loadingView.isStarting);
        return writer;
    }

    @Test
    public void theWritersOfCommentsAndLikesWithoutAPhotoOpenTheirPage() throws Exception {
        Index index = App.startLoggedIn();
        WeiboShow show = openFirst(index, feed(index));
        List<ContentValues> comments = ReflectionHelpers.getField(show, "commentDataList");
        // The injected answer has to come after the post's own load; if that load landed later, it
        // would replace the one-row list that writerOf waits for.
        App.idleUntil(() -> comments.size() == 2); // the post's own, before the answer below
        // Calls the comment list's callback directly with an empty request, as if the server had
        // answered with that JSON.
        show.commentLoadDataCall(new ContentValues(), BY_WANGWU);
        WeiboUserIndex writer = writerOf(index, ReflectionHelpers.getField(show, "commentListView"));
        // A user answer with a null Photo must still fill the page; the mobile field showing "139"
        // proves it did.
        writer.refreshWeiboUserInfoCall(new ContentValues(), "{\"Result\":1,\"RowWeiboUser\":{\"ID\":3,\"Name\":\"王五\",\"Photo\":null,\"Mobile\":\"139\"}}");
        App.idleUntil(() -> App.text(writer, R.id.CellUserMobile).equals("139"));
        // Closing the writer's page returns to the post, which the likes check below then uses.
        writer.closeFragment();

        App.waitTop(index, WeiboShow.class);
        show.zanLoadDataCall(new ContentValues(), BY_WANGWU);
        writerOf(index, ReflectionHelpers.getField(show, "zanListView"));
    }

    @Test
    public void aCommentIsAddedAndTheCountsFollow() throws Exception {
        Index index = App.startLoggedIn();
        WeiboIndex feed = feed(index);
        WeiboShow show = openFirst(index, feed);
        // The post's comment button opens the add view; the text is typed, submitted and confirmed
        // in the dialog.
        show.findViewById(R.id.WeiboShow_BottomView_CommentBtn).performClick();
        App.idleUntil(() -> show.findViewById(R.id.WeiboComment_AddView).getVisibility() == View.VISIBLE);
        ((EditText) show.findViewById(R.id.WeiboComment_AddView_EditText)).setText("收到");
        show.findViewById(R.id.WeiboComment_AddView_Btn_Submit).performClick();
        App.clickDialog("确定");

        List<ContentValues> comments = ReflectionHelpers.getField(show, "commentDataList");
        // The new comment goes to the top of the list, the tab count becomes 3, the button turns
        // selected and the add view closes.
        App.idleUntil(() -> comments.size() == 3 && tabTitle(show, 0).equals("评论  3"));
        assertEquals("收到", comments.get(0).getAsString("Content"));
        assertTrue(show.findViewById(R.id.WeiboShow_BottomView_CommentBtn).isSelected());
        App.idleUntil(() -> show.findViewById(R.id.WeiboComment_AddView).getVisibility() != View.VISIBLE);
        // The feed's row follows with a comment count of 3.
        assertEquals(3, (int) row(feed, 0).getAsInteger("CommentCount"));
    }

    @Test
    public void aPostWithAnAlbumPhotoIsWrittenAndShowsOnTopOfTheFeed() throws Exception {
        Index index = App.startLoggedIn();
        WeiboIndex feed = feed(index);
        // The feed's right-hand button opens the post editor.
        feed.findViewById(R.id.PageRightBtn).performClick();
        WeiboAdd add = App.waitTop(index, WeiboAdd.class);
        ((EditText) add.findViewById(R.id.WeiboAdd_EditText)).setText("今天天气很好");

        add.findViewById(R.id.WeiboAdd_Btn_Album).performClick();
        // The album button starts an activity for a result from the host activity, with
        // ACTION_GET_CONTENT.
        Intent album = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/2");
        // Serves a 64 by 48 PNG for the picked content Uri, and the result hands that Uri back, so
        // the editor decodes a real bitmap into its preview.
        shadowOf(index.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png(64, 48)));
        shadowOf(index).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(((ImageView) add.findViewById(R.id.WeiboAdd_TempPhoto)).getDrawable() instanceof BitmapDrawable);

        add.findViewById(R.id.PageRightBtn).performClick();
        App.clickDialog("确定");
        // Submitting and confirming returns to the feed, where the new post is first and the rows
        // grow from 5 to 6.
        App.waitTop(index, WeiboIndex.class);
        App.idleUntil(() -> row(feed, 0).getAsString("Content").equals("今天天气很好"));
        assertEquals(6, rows(feed).size());
        // The new post gets ID 8, after the server's seven, and its photo is stored as the first
        // upload.
        assertEquals("upload/1.jpg", App.server.find("Weibos", 8).getString("Photo"));
    }

    @Test
    public void aPostsPhotoOpensFullScreen() throws Exception {
        // A 40 by 30 PNG, Base64 with no line breaks, is kept as an upload and set as post 7's
        // photo before the feed loads; the test relies on post 7 being the first cell.
        String base64 = android.util.Base64.encodeToString(png(40, 30), android.util.Base64.NO_WRAP);
        Index index = App.startLoggedIn();
        App.server.find("Weibos", 7).put("Photo", App.server.keepUpload(base64));
        WeiboIndex feed = feed(index);
        App.idleUntil(() -> firstCell(feed, R.id.CellContent_Image) != null && firstCell(feed, R.id.CellContent_Image).isShown());
        firstCell(feed, R.id.CellContent_Image).performClick();

        // The tap starts SpaceImageDetailActivity with the photo's URL in imgUrl.
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://203.0.113.10/upload/1.jpg", intent.getStringExtra("imgUrl"));
        // The detail activity is built from that intent; a bitmap 40 wide shows the uploaded bytes
        // came back through the URL.
        SpaceImageDetailActivity detail = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
        ImageView image = (ImageView) detail.findViewById(R.id.SpaceImageDetail_Image);
        App.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void anEmptyPostOrCommentIsRefused() throws Exception {
        Index index = App.startLoggedIn();
        WeiboIndex feed = feed(index);
        feed.findViewById(R.id.PageRightBtn).performClick();
        WeiboAdd add = App.waitTop(index, WeiboAdd.class);
        // Submitting with no text only shows the hint, and the editor is left with its back
        // button.
        add.findViewById(R.id.PageRightBtn).performClick();
        assertEquals("请输入微博内容！", App.text(add, R.id.DropHUD));
        add.findViewById(R.id.PageLeftBtn).performClick();

        App.waitTop(index, WeiboIndex.class);
        WeiboShow show = openFirst(index, feed);
        // An empty comment is refused in the same way.
        show.findViewById(R.id.WeiboComment_AddView_Btn_Submit).performClick();
        assertEquals("请输入评论内容！", App.text(show, R.id.DropHUD));
        // The server still holds 7 posts and 3 comments, so neither refusal sent anything.
        assertEquals(7, App.server.data.getJSONArray("Weibos").length());
        assertEquals(3, App.server.data.getJSONArray("WeiboComments").length());
    }
}

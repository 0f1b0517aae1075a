/*
 * Exercises the peer evaluation pages under Robolectric: the template list, the colleagues of a
 * chosen template, the questionnaire, and the read-only view of a stored evaluation. Each test
 * starts logged in and may first seed or edit rows in App.server.data. It then moves between pages
 * by clicking list rows, and uses App.idleUntil to wait until the page on top has laid out the
 * rows it is about to read. The helpers build on one another: templetes opens the list, colleagues
 * waits for its rows and opens one, and form opens the second colleague's questionnaire.
 * Assertions check both the visible cells and what the server's data holds afterwards.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.MyButton;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.usercomment.UserCommentChooseUser;
import android.fly.com.flyoa.usercomment.UserCommentForm;
import android.fly.com.flyoa.usercomment.UserCommentShow;
import android.fly.com.flyoa.usercomment.UserCommentTemplete;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Peer evaluation, opened the way the home page's 点评 button does, logged in as zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentTest {
    /**
     * Only opens the template list through the home page button; callers still wait for its rows.
     */
    private static UserCommentTemplete templetes(Index index) {
        return App.home(index, R.id.HomePage_Btn_Comment, UserCommentTemplete.class);
    }

    /** The colleagues of the template in that row of the templetes on top, once listed. */
    private static UserCommentChooseUser colleagues(Index index, int row) {
        // The two seeded templates are awaited before clicking, so the row index refers to a
        // loaded row.
        UserCommentTemplete templetes = App.waitTop(index, UserCommentTemplete.class);
        App.idleUntil(() -> App.rowCount(templetes) == 2);
        App.clickRow(templetes, row);
        UserCommentChooseUser colleagues = App.waitTop(index, UserCommentChooseUser.class);
        // Both counts are awaited because cell reads go through ListView.getChildAt, which only
        // sees laid-out rows, while rowCount follows the adapter.
        App.idleUntil(() -> App.rowCount(colleagues) > 0 && list(colleagues).getChildCount() == App.rowCount(colleagues));
        return colleagues;
    }

    /** The questionnaire for 赵六 under the first template. */
    private static UserCommentForm form(Index index) {
        // Row 1 of the first template's colleagues is the one without a stored evaluation unless a
        // test seeds it.
        templetes(index);
        App.clickRow(colleagues(index, 0), 1);
        UserCommentForm form = App.waitTop(index, UserCommentForm.class);
        // The questionnaire has two questions, and both rows must be laid out before choose can
        // find their buttons.
        App.idleUntil(() -> App.rowCount(form) == 2 && list(form).getChildCount() == 2);
        return form;
    }

    private static ListView list(MyFragment page) {
        return (ListView) page.findViewById(R.id.ListView);
    }

    /**
     * getChildAt counts laid-out children, so row is valid only while that row is on screen.
     */
    private static String cell(MyFragment page, int row, int id) {
        return ((TextView) list(page).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean shows(MyFragment page, int row, int id) {
        return list(page).getChildAt(row).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void choose(UserCommentForm form, int questionID, int answer) {
        // findAll gets the question ID as a string and returns that question's option buttons;
        // answer is the zero-based option index.
        MyButton.findAll(questionID + "", list(form)).get(answer).performClick();
    }

    private static String rightButton(UserCommentForm form) {
        return ((TextView) form.findViewById(R.id.PageRightBtn)).getText().toString();
    }

    /** zhangsan's evaluation of 王五 under the first template. */
    private static void seedComment() throws Exception {
        // Stores an evaluation for template 1 from user 1 to user 3. ChooseData maps question IDs
        // to chosen option indexes: question 1 chose option 0, question 2 chose options 0 and 2.
        App.server.data.getJSONArray("UserComments").put(new JSONObject().put("ID", 1).put("TempleteID", 1).put("UserID", 1)
                .put("ToUserID", 3).put("ChooseData", new JSONObject("{\"1\":[0],\"2\":[0,2]}")).put("AddTime", "2026-12-01 10:00:00"));
    }

    @Test
    public void theTempletesArePagedAndRefreshed() throws Exception {
        Index index = App.startLoggedIn();
        JSONArray rows = App.server.data.getJSONArray("UserCommentTempletes");
        // Ten more templates (IDs 3 to 12) plus the two seeded ones make twelve rows: the first
        // page stops at 10, and scrolling must load the last 2.
        for (int i = 3; i <= 12; i++) {
            rows.put(new JSONObject().put("ID", i).put("Name", "互评" + i).put("Info", "").put("ToUserIDs", new JSONArray()));
        }
        UserCommentTemplete templetes = templetes(index);
        App.idleUntil(() -> App.rowCount(templetes) == 10);
        assertEquals("第四季度同事互评", cell(templetes, 0, R.id.CellTitle));
        assertEquals("请对同事本季度的工作表现作出评价", cell(templetes, 0, R.id.CellInfo));
        // Only the server row is edited, so the new title can appear only through the
        // pull-to-refresh below.
        App.server.find("UserCommentTempletes", 1).put("Name", "第四季度互评（修订）");
        App.pull(templetes);
        App.idleUntil(() -> cell(templetes, 0, R.id.CellTitle).equals("第四季度互评（修订）"));

        // Selecting position 10 scrolls past the first page, which is what the wait for 12 rows
        // relies on.
        list(templetes).setSelection(10);
        App.idleUntil(() -> App.rowCount(templetes) == 12);
    }

    @Test
    public void eachColleagueShowsDoneOrPending() throws Exception {
        Index index = App.startLoggedIn();
        // Seeded before the templates open, so the colleague list is fetched with it.
        seedComment();
        templetes(index);
        UserCommentChooseUser colleagues = colleagues(index, 0);
        assertEquals(2, App.rowCount(colleagues));
        assertEquals("王五", cell(colleagues, 0, R.id.CellTitle));
        assertEquals("贵阳总公司 - 行政专员", cell(colleagues, 0, R.id.CellInfo));
        // A colleague who is done shows the CellChoose mark and hides the accessory; a pending one
        // shows the reverse.
        assertTrue(shows(colleagues, 0, R.id.CellChoose));
        assertFalse(shows(colleagues, 0, R.id.CellAccessory));
        assertEquals("赵六", cell(colleagues, 1, R.id.CellTitle));
        assertFalse(shows(colleagues, 1, R.id.CellChoose));
        assertTrue(shows(colleagues, 1, R.id.CellAccessory));

        // Goes back to the templates, so colleagues can wait there and open the second template.
        colleagues.findViewById(R.id.PageLeftBtn).performClick();
        UserCommentChooseUser second = colleagues(index, 1); // the other template names only 赵六
        assertEquals(1, App.rowCount(second));
        assertEquals("赵六", cell(second, 0, R.id.CellTitle));
        assertTrue(shows(second, 0, R.id.CellAccessory));
    }

    @Test
    public void aFilledQuestionnaireIsSubmittedAndTheColleagueShowsDone() throws Exception {
        Index index = App.startLoggedIn();
        UserCommentForm form = form(index);
        // The submit button counts answered questions out of all questions.
        assertEquals("提交 0/2", rightButton(form));
        choose(form, 1, 0);
        choose(form, 1, 1); // single choice: the second replaces the first
        assertEquals("提交 1/2", rightButton(form));
        choose(form, 2, 0);
        choose(form, 2, 2);
        choose(form, 2, 0); // multiple choice: a second tap takes it back
        // Selected tags are option indexes as strings. Question 1 ends on option 1; question 2
        // ends on option 2, after option 0 was toggled off.
        assertEquals(Arrays.asList("1"), MyButton.selectedUserTagArr("1", list(form)));
        assertEquals(Arrays.asList("2"), MyButton.selectedUserTagArr("2", list(form)));
        assertEquals("提交 2/2", rightButton(form));

        form.findViewById(R.id.PageRightBtn).performClick();
        // Submitting asks for confirmation; afterwards the colleague list is back on top.
        App.clickDialog("确定");
        UserCommentChooseUser colleagues = App.waitTop(index, UserCommentChooseUser.class);
        // Waits until row 1's adapter item carries an OA_UserCommentID key and its view shows the
        // done mark.
        App.idleUntil(() -> ((MyAdapter) list(colleagues).getAdapter()).getItem(1).containsKey("OA_UserCommentID")
                && shows(colleagues, 1, R.id.CellChoose));
        // Index 0 is the only evaluation, since none was seeded. ToUserID 4 is the second
        // colleague, and ChooseData holds the picks traced above.
        JSONObject comment = App.server.data.getJSONArray("UserComments").getJSONObject(0);
        assertEquals(4, comment.getInt("ToUserID"));
        assertEquals("{\"1\":[1],\"2\":[2]}", comment.getJSONObject("ChooseData").toString());
    }

    @Test
    public void aSubmittedEvaluationShowsItsAnswersReadOnly() throws Exception {
        Index index = App.startLoggedIn();
        seedComment();
        templetes(index);
        App.clickRow(colleagues(index, 0), 0);
        UserCommentShow show = App.waitTop(index, UserCommentShow.class);
        App.idleUntil(() -> App.rowCount(show) == 2 && list(show).getChildCount() == 2);
        assertEquals("1、工作态度", cell(show, 0, R.id.CellTitle));
        // The read-only view selects the seeded picks: option 0 for question 1, and options 0 and
        // 2 for question 2.
        assertEquals(Arrays.asList("0"), MyButton.selectedUserTagArr("1", list(show)));
        assertEquals(Arrays.asList("0", "2"), MyButton.selectedUserTagArr("2", list(show)));
        // Every option button of question 2 must be unclickable, so the shown answers cannot
        // change.
        for (MyButton button : MyButton.findAll("2", list(show))) {
            assertFalse(button.isClickable());
        }
    }

    @Test
    public void anUnansweredQuestionOrACancelSubmitsNothing() throws Exception {
        Index index = App.startLoggedIn();
        UserCommentForm form = form(index);
        choose(form, 1, 0);
        form.findViewById(R.id.PageRightBtn).performClick();
        // With question 2 unanswered, the check stops before any confirmation dialog and puts its
        // message in the DropHUD.
        assertEquals("有题目未选答，请检查！", App.text(form, R.id.DropHUD));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        choose(form, 2, 1);
        form.findViewById(R.id.PageRightBtn).performClick();
        // Cancelling the confirmation keeps the form on top and leaves UserComments empty.
        App.clickDialog("取消");
        App.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(App.top(index) == form);
        assertEquals(0, App.server.data.getJSONArray("UserComments").length());
    }
}

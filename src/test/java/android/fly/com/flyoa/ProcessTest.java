/*
 * Holds the shared helpers for approval-request tests, along with one test of the adjust request.
 * openForm finds the mode list from the home page, waits for its 18 modes and clicks the row whose
 * ModeName matches the form class. fill and submit drive the form, and firstRow and cell read the
 * list that replaces it. The test then goes from the new row to its detail screen and on to its
 * approval record list. ProcessStaffTest imports these package-private helpers statically.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.process.ProcessAdjustIndex;
import android.fly.com.flyoa.process.ProcessAdjustShow;
import android.fly.com.flyoa.process.ProcessDealRecordList;
import android.fly.com.flyoa.process.ProcessIndex;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests for approval: each form submitted, listed, shown, and its approval record. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTest {
    /** Opens the form by its row of 申请流程 (主页 → 申请流程), for ProcessXIndex the mode X. */
    static <T extends MyFragment> T openForm(Index index, Class<T> formClass) {
        // The mode list fragment is looked up by its class-name tag and reused when present, so a
        // second form in the same test does not go through the home page again.
        ProcessIndex modes = (ProcessIndex) index.getSupportFragmentManager().findFragmentByTag(ProcessIndex.class.getName());
        if (modes == null) {
            modes = App.home(index, R.id.HomePage_Btn_Process, ProcessIndex.class);
        }
        ProcessIndex page = modes;
        // The loop below reads exactly 18 adapter items, so it waits until all 18 modes have
        // loaded.
        App.idleUntil(() -> App.rowCount(page) == 18);
        // The mode is derived from the class name: ProcessLeaveIndex gives "Leave" and
        // ProcessDimissionIndex gives "Dimission". This string is compared with each item's
        // ModeName.
        String mode = formClass.getSimpleName().replace("Process", "").replace("Index", "");
        // There is no break, so every matching row is clicked; a ModeName listed twice would be
        // clicked twice.
        for (int i = 0; i < 18; i++) {
            if (((ContentValues) ((ListView) page.findViewById(R.id.ListView)).getAdapter().getItem(i)).getAsString("ModeName").equals(mode)) {
                App.clickRow(page, i);
            }
        }
        T form = App.waitTop(index, formClass);
        // The form counts as ready once its view has a submit button.
        App.idleUntil(() -> form.getView().findViewById(R.id.SubmitButton) != null);
        return form;
    }

    /** Fills the form's fields: id, text, id, text, ... */
    static void fill(MyFragment form, Object... fields) {
        // Fields come as id/text pairs; an empty text clears a preset value, as the refusal test
        // does for the promotion date.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.getView().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    /** Submits the form, confirms, and waits for its list to show the new request on top. */
    static void submit(MyFragment form) {
        // The submit button opens a confirm dialog, which is answered with 确定.
        form.getView().findViewById(R.id.SubmitButton).performClick();
        App.clickDialog("确定");
        // The success message in DropHUD shows that the server accepted the request.
        App.idleUntil(() -> App.text(form, R.id.DropHUD).equals("申请提交成功！"));
        // Page 1 of the PageScrollView is the list; the wait ends only when the list has at least
        // one row.
        App.idleUntil(() -> ((PageScrollView) form.findViewById(R.id.PageScrollView)).nowPage == 1 && App.rowCount(form) > 0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and a null error if the view does not
     * hold that id.
     */
    static String cell(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first request's row in the form's list. */
    static View firstRow(MyFragment form) {
        ListView listView = (ListView) form.findViewById(R.id.ListView);
        // More than one child means child 1, the newest request, has been laid out.
        App.idleUntil(() -> listView.getChildCount() > 1);
        return listView.getChildAt(1);
    }

    @Test
    public void anAdjustRequestIsListedShownAndWaitsForItsApprover() throws Exception {
        Index index = App.startLoggedIn();
        ProcessAdjustIndex form = openForm(index, ProcessAdjustIndex.class);
        fill(form, R.id.DaysEditText, "2", R.id.ContentEditText, "回家探亲", R.id.MarkEditText, "周五补班");
        // Date and time are joined with a space to match the list's CellFromTime text.
        String fromTime = ((EditText) form.getView().findViewById(R.id.FromDateEditText)).getText() + " "
                + ((EditText) form.getView().findViewById(R.id.FromTimeEditText)).getText();
        submit(form);
        View row = firstRow(form);
        assertEquals("待处理", cell(row, R.id.CellStatusName));
        assertEquals("回家探亲", cell(row, R.id.CellContent));
        assertEquals(fromTime, cell(row, R.id.CellFromTime));

        App.clickRow(form, 1);
        ProcessAdjustShow show = App.waitTop(index, ProcessAdjustShow.class);
        // The days text, with its unit added, is the sign that the detail has loaded.
        App.idleUntil(() -> App.text(show, R.id.CellDays).equals("2天"));
        assertEquals("回家探亲", App.text(show, R.id.CellContent));
        assertEquals("周五补班", App.text(show, R.id.CellMark));
        // No urgency is chosen, so the default 正常 is shown.
        assertEquals("正常", App.text(show, R.id.CellCriticalName));
        assertEquals("待处理", App.text(show, R.id.CellStatusName));

        // Tapping the status row opens the request's approval record list.
        show.findViewById(R.id.CellStatusNameRow).performClick();
        ProcessDealRecordList record = App.waitTop(index, ProcessDealRecordList.class);
        ListView listView = (ListView) record.findViewById(R.id.ListView);
        // Waits for the single record, its row and that row's user cell before reading, since the
        // list fills after it opens.
        App.idleUntil(() -> App.rowCount(record) == 1 && listView.getChildCount() > 1 && listView.getChildAt(1).findViewById(R.id.CellUserS) != null);
        // The pending record names the approver and the department that the test server holds for
        // this request.
        assertEquals("李四", cell(listView.getChildAt(1), R.id.CellUserS));
        assertEquals("财务部", cell(listView.getChildAt(1), R.id.CellDepS));
    }
}

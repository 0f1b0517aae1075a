/*
 * Drives each staff request form end to end under Robolectric. A test logs in, opens the form with
 * openForm, sets select views with choose and text fields with fill, then calls submitAndOpen.
 * That helper submits the form, checks that the newest row in the form's list is pending and has
 * the given cells, and opens the detail screen, where shows compares the posted values. Fields a
 * test never touches are read back from the form or checked against their defaults. The last test
 * checks that incomplete forms are stopped on the client, leaving the server's Processes array
 * empty.
 */
package android.fly.com.flyoa;

import static android.fly.com.flyoa.ProcessTest.cell;
import static android.fly.com.flyoa.ProcessTest.fill;
import static android.fly.com.flyoa.ProcessTest.openForm;
import static org.junit.Assert.assertEquals;

import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.process.ProcessBusinessIndex;
import android.fly.com.flyoa.process.ProcessBusinessShow;
import android.fly.com.flyoa.process.ProcessCertificateIndex;
import android.fly.com.flyoa.process.ProcessCertificateShow;
import android.fly.com.flyoa.process.ProcessDimissionIndex;
import android.fly.com.flyoa.process.ProcessDimissionShow;
import android.fly.com.flyoa.process.ProcessLeaveIndex;
import android.fly.com.flyoa.process.ProcessLeaveShow;
import android.fly.com.flyoa.process.ProcessOvertimeIndex;
import android.fly.com.flyoa.process.ProcessOvertimeShow;
import android.fly.com.flyoa.process.ProcessPromotionIndex;
import android.fly.com.flyoa.process.ProcessPromotionShow;
import android.fly.com.flyoa.process.ProcessSealIndex;
import android.fly.com.flyoa.process.ProcessSealShow;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The staff requests (请假, 出差, 转正, 离职, 加班, 公章使用, 证件使用): submitted, listed 待处理, shown as posted. */
@RunWith(RobolectricTestRunner.class)
public class ProcessStaffTest {
    /** Picks these options in the form's select view the way a user does; answers the pop-up's title. */
    static String choose(MyFragment form, int selectViewId, String... titles) {
        // The button is looked up inside the select view, so several select views on one form each
        // open their own pop-up; the pop-up itself is then found on the form.
        form.getView().findViewById(selectViewId).findViewById(R.id.SelectViewButton).performClick();
        View popView = form.findViewById(R.id.PopView);
        // The title is read before any click, while the pop-up is certain to be open, so the
        // caller can assert the prompt, as the overtime test does.
        String popTitle = ((TextView) popView.findViewById(R.id.SelectViewWindowTitle)).getText().toString();
        // Titles are clicked in the order given. In multi-choice views a click toggles an option:
        // in the seal test the preset kind stays and the clicked one is added, and in the
        // certificate test clicking the preset kind removes it.
        for (String title : titles) {
            App.clickButtonIn(popView, title);
        }
        // The selection is confirmed only after every title is clicked, and the title read earlier
        // is then returned.
        App.clickButtonIn(popView, "确定");
        return popTitle;
    }

    /** Submits the form, checks that its list shows it first, 待处理, with these cells (id, text, ...), and opens it. */
    private static <T extends MyFragment> T submitAndOpen(Index index, MyFragment form, Class<T> showClass, Object... cells) {
        // submit returns once the form has moved to its list page and that list has rows.
        ProcessTest.submit(form);
        // firstRow takes list child 1, the newest request; child 0 is not a request row.
        View row = ProcessTest.firstRow(form);
        // A request that has just been submitted must have the pending status before any other
        // check is made.
        assertEquals("待处理", cell(row, R.id.CellStatusName));
        // The cells come in pairs of a view id and its expected text. For example (CellContent,
        // "家中有事", CellToTime, toTime) makes two checks, at i = 0 and i = 2. An odd count runs past
        // the end of the array.
        for (int i = 0; i < cells.length; i += 2) {
            assertEquals(cells[i + 1], cell(row, (Integer) cells[i]));
        }
        // Position 1 is the same row that firstRow checked.
        App.clickRow(form, 1);
        T show = App.waitTop(index, showClass);
        // The detail loads after the screen appears, so the pending status text is used as the
        // sign that it has loaded before shows reads any field.
        App.idleUntil(() -> App.text(show, R.id.CellStatusName).equals("待处理"));
        return show;
    }

    /** Checks the detail screen's texts: id, text, ... */
    private static void shows(MyFragment show, Object... texts) {
        // Uses the same id/text pairing as submitAndOpen, compared on the detail screen instead of
        // a list row.
        for (int i = 0; i < texts.length; i += 2) {
            assertEquals(texts[i + 1], App.text(show, (Integer) texts[i]));
        }
    }

    /**
     * A leave request marked urgent keeps that urgency on its detail screen, where the urgency is
     * drawn in the red colour resource.
     */
    @Test
    public void aLeaveRequestKeepsItsUrgency() throws Exception {
        Index index = App.startLoggedIn();
        ProcessLeaveIndex form = openForm(index, ProcessLeaveIndex.class);
        choose(form, R.id.CriticalNameSelectView, "紧急");
        fill(form, R.id.DaysEditText, "3", R.id.ContentEditText, "家中有事", R.id.MarkEditText, "工作已交接");
        // The end date and time are never typed, so the test reads the form's preset values and
        // joins them with a space, the way the list and detail show them.
        String toTime = App.text(form, R.id.ToDateEditText) + " " + App.text(form, R.id.ToTimeEditText);
        ProcessLeaveShow show = submitAndOpen(index, form, ProcessLeaveShow.class, R.id.CellContent, "家中有事", R.id.CellToTime, toTime);
        // The detail adds a unit to numbers: the 3 typed in becomes "3天".
        shows(show, R.id.CellDays, "3天", R.id.CellCriticalName, "紧急", R.id.CellToTime, toTime,
                R.id.CellContent, "家中有事", R.id.CellMark, "工作已交接");
        assertEquals(show.getResources().getColor(R.color.redColor), ((TextView) show.findViewById(R.id.CellCriticalName)).getCurrentTextColor());
    }

    /**
     * No urgency is chosen, so the detail must show the default 正常. The cost and days come back
     * with their units added.
     */
    @Test
    public void aBusinessTripShowsItsDestinationTransportAndCost() throws Exception {
        Index index = App.startLoggedIn();
        ProcessBusinessIndex form = openForm(index, ProcessBusinessIndex.class);
        choose(form, R.id.TransportSelectView, "火车");
        fill(form, R.id.DestinationEditText, "上海", R.id.ExpectMoneyEditText, "1500", R.id.DaysEditText, "2", R.id.ContentEditText, "拜访客户");
        // The start time is preset by the form and is read back, not typed.
        String fromTime = App.text(form, R.id.FromTimeEditText);
        ProcessBusinessShow show = submitAndOpen(index, form, ProcessBusinessShow.class, R.id.CellContent, "拜访客户", R.id.CellFromTime, fromTime);
        shows(show, R.id.CellDestination, "上海", R.id.CellTransport, "火车", R.id.CellExpectMoney, "1500元", R.id.CellDays, "2天",
                R.id.CellFromTime, fromTime, R.id.CellCriticalName, "正常", R.id.CellContent, "拜访客户");
    }

    /**
     * The promotion date is left at the form's preset value, while the start-of-work date is typed
     * over.
     */
    @Test
    public void aPromotionRequestShowsQualificationAndSummary() throws Exception {
        Index index = App.startLoggedIn();
        ProcessPromotionIndex form = openForm(index, ProcessPromotionIndex.class);
        choose(form, R.id.QualificationNameSelectView, "硕士");
        fill(form, R.id.WorkStartTimeEditText, "2024-01-02", R.id.ProbationarySummaryEditText, "试用期任务全部完成");
        String promotionTime = App.text(form, R.id.PromotionTimeEditText);
        ProcessPromotionShow show = submitAndOpen(index, form, ProcessPromotionShow.class,
                R.id.CellQualificationName, "硕士", R.id.CellWorkStartTime, "2024-01-02", R.id.CellPromotionTime, promotionTime);
        shows(show, R.id.CellQualificationName, "硕士", R.id.CellWorkStartTime, "2024-01-02", R.id.CellPromotionTime, promotionTime,
                R.id.CellProbationarySummary, "试用期任务全部完成");
    }

    /**
     * Has no select view: every value is typed into a text field and must come back unchanged.
     */
    @Test
    public void aDimissionRequestShowsItsDateAndReason() throws Exception {
        Index index = App.startLoggedIn();
        ProcessDimissionIndex form = openForm(index, ProcessDimissionIndex.class);
        fill(form, R.id.DimissionTimeEditText, "2025-06-30", R.id.ContentEditText, "个人发展", R.id.MarkEditText, "月底交接");
        ProcessDimissionShow show = submitAndOpen(index, form, ProcessDimissionShow.class,
                R.id.CellDimissionTime, "2025-06-30", R.id.CellContent, "个人发展");
        shows(show, R.id.CellDimissionTime, "2025-06-30", R.id.CellContent, "个人发展", R.id.CellMark, "月底交接");
    }

    /**
     * choose returns the pop-up's title, so the assertion checks the prompt of the work-type
     * picker as well as the chosen value.
     */
    @Test
    public void anOvertimeRequestAsksForItsWorkTypeAndShowsIt() throws Exception {
        Index index = App.startLoggedIn();
        ProcessOvertimeIndex form = openForm(index, ProcessOvertimeIndex.class);
        assertEquals("请选择加班类型", choose(form, R.id.WorkTypeSelectView, "周末加班"));
        fill(form, R.id.HoursEditText, "4", R.id.ContentEditText, "系统上线");
        // Date and time are joined with a space, as in the leave test.
        String fromTime = App.text(form, R.id.FromDateEditText) + " " + App.text(form, R.id.FromTimeEditText);
        ProcessOvertimeShow show = submitAndOpen(index, form, ProcessOvertimeShow.class, R.id.CellContent, "系统上线", R.id.CellFromTime, fromTime);
        shows(show, R.id.CellWorkType, "周末加班", R.id.CellHours, "4小时", R.id.CellFromTime, fromTime, R.id.CellContent, "系统上线");
    }

    /**
     * The seal kind is multi-choice: the preset kind plus the clicked one are shown joined by "、",
     * in the pop-up's order.
     */
    @Test
    public void aSealRequestShowsItsKindsAndWhetherTheSealLeaves() throws Exception {
        Index index = App.startLoggedIn();
        ProcessSealIndex form = openForm(index, ProcessSealIndex.class);
        choose(form, R.id.SealKindSelectView, "合同章");
        // A single-choice view, so one click picks "是".
        choose(form, R.id.IsOutSelectView, "是");
        fill(form, R.id.SealNameEditText, "行政公章", R.id.ContentEditText, "签订租赁合同");
        ProcessSealShow show = submitAndOpen(index, form, ProcessSealShow.class, R.id.CellContent, "签订租赁合同");
        shows(show, R.id.CellSealName, "行政公章", R.id.CellSealKind, "公章、合同章", R.id.CellIsOutName, "是", R.id.CellContent, "签订租赁合同");
    }

    /**
     * Toggles kinds in the certificate picker and checks that the never-chosen leave-the-office
     * field shows its default "否".
     */
    @Test
    public void aCertificateRequestShowsItsKindsAndOriginality() throws Exception {
        Index index = App.startLoggedIn();
        ProcessCertificateIndex form = openForm(index, ProcessCertificateIndex.class);
        choose(form, R.id.IsOriginalSelectView, "是");
        choose(form, R.id.CertificateKindSelectView, "开户许可证", "营业执照（正本）", "机构信用代码证"); // the preset kind off, two on
        fill(form, R.id.CertificateNameEditText, "营业执照", R.id.ContentEditText, "银行开户");
        String toTime = App.text(form, R.id.ToTimeEditText);
        ProcessCertificateShow show = submitAndOpen(index, form, ProcessCertificateShow.class, R.id.CellToTime, toTime, R.id.CellContent, "银行开户");
        // The preset kind is gone because the click toggled it off, and the two kinds that were
        // clicked on are listed.
        shows(show, R.id.CellCertificateName, "营业执照", R.id.CellCertificateKind, "开户许可证、机构信用代码证",
                R.id.CellIsOriginalName, "是", R.id.CellIsOutName, "否", R.id.CellToTime, toTime);
    }

    /** Refuses the form with that message, asking nothing of the server. */
    private static void refused(MyFragment form, String message) {
        // The form is refused before any confirm dialog, unlike submit, which must answer one.
        form.getView().findViewById(R.id.SubmitButton).performClick();
        // Gives the client time to show its message.
        App.idleFor(300);
        // The refusal message appears in the same DropHUD view that shows the success message
        // after a submit.
        assertEquals(message, App.text(form, R.id.DropHUD));
        // Page 0 is the form; a successful submit would move to page 1, the list.
        assertEquals(0, ((PageScrollView) form.findViewById(R.id.PageScrollView)).nowPage);
    }

    /**
     * Each form is missing one required field, and the message must name the first one in the
     * form's own checking order.
     */
    @Test
    public void incompleteFormsAreRefusedWithTheFirstMissingField() throws Exception {
        Index index = App.startLoggedIn();
        ProcessLeaveIndex leave = openForm(index, ProcessLeaveIndex.class);
        fill(leave, R.id.ContentEditText, "家中有事");
        refused(leave, "请输入请假天数！");
        // openForm reuses the already open mode list, so several forms can be opened in one test.
        ProcessBusinessIndex business = openForm(index, ProcessBusinessIndex.class);
        fill(business, R.id.DestinationEditText, "上海", R.id.DaysEditText, "2", R.id.ContentEditText, "拜访客户");
        refused(business, "请输入预计费用！");
        ProcessPromotionIndex promotion = openForm(index, ProcessPromotionIndex.class);
        // The promotion date has a preset value, so it is cleared with an empty string to make it
        // missing.
        fill(promotion, R.id.PromotionTimeEditText, "", R.id.ProbationarySummaryEditText, "完成");
        refused(promotion, "请输入转正日期！");
        ProcessSealIndex seal = openForm(index, ProcessSealIndex.class);
        fill(seal, R.id.SealNameEditText, "行政公章");
        refused(seal, "请输入用章事由！");
        // Across all four refusals the server stored no process.
        assertEquals(0, App.server.data.getJSONArray("Processes").length());
    }
}

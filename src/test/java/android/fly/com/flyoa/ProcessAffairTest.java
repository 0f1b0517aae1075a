/*
 * Tests seven approval forms that each send one request with no detail rows: reception, visit,
 * equipment, punishment, reward, ticket dispatch and big customer. Each test logs in, opens the
 * form through ProcessTest.openForm, fills fields as alternating view id and text pairs, submits,
 * and checks both the new list row and the detail screen opened from it. submitAndOpen runs the
 * shared path from submission to a pending detail screen, and refused checks a validation message
 * in the HUD. pickDistrict drives the district popup, which the ticket-dispatch form needs before
 * its gift types load.
 */
package android.fly.com.flyoa;

import static android.fly.com.flyoa.ProcessTest.cell;
import static android.fly.com.flyoa.ProcessTest.firstRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.process.*;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The affairs' requests: reception, visit, equipment, punishment, reward, ticket dispatch, big customer. */
@RunWith(RobolectricTestRunner.class)
public class ProcessAffairTest {
    /** Fills and submits the form, checks its new row waits for approval, and opens its detail screen. */
    static <T extends MyFragment> T submitAndOpen(Index index, MyFragment form, Class<T> showClass, Object... fields) {
        ProcessTest.fill(form, fields);
        ProcessTest.submit(form);
        // The newest request heads the list, so the first row must show the pending status right
        // after submission.
        assertEquals("待处理", cell(firstRow(form), R.id.CellStatusName));
        App.clickRow(form, 1);
        T show = App.waitTop(index, showClass);
        // The detail screen fills its cells after it comes to the top, so the status is polled
        // until it reads pending; the criticality must read normal because no form here sets it.
        App.idleUntil(() -> App.text(show, R.id.CellStatusName).equals("待处理"));
        assertEquals("正常", App.text(show, R.id.CellCriticalName));
        return show;
    }

    static void refused(MyFragment form, String message) {
        // There is no wait after the click, so the message must already be in the HUD: validation
        // runs before any request is sent.
        form.getView().findViewById(R.id.SubmitButton).performClick();
        assertEquals(message, App.text(form, R.id.DropHUD));
    }

    /** Picks a district in the picker the district row opens, and waits for its gift types. */
    static void pickDistrict(MyFragment form, int area, String... goods) {
        form.getView().findViewById(R.id.DistrictTextView).performClick();
        // The popup opened by the district row is the application's newest popup window.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A negative area leaves the picker at its preset district; 0 moves the area wheel to its
        // first entry.
        if (area >= 0) {
            ((NumberPicker) picker.findViewById(R.id.ChangeAddressArea)).setValue(area);
        }
        App.clickButtonIn(picker, "确定");
        SelectView selectView = (SelectView) form.findViewById(R.id.GoodsNameSelectView);
        // The gift types reload for the chosen district, and the list must equal the given titles
        // in the same order, not just contain them.
        App.idleUntil(() -> selectView.itemTitleArr.equals(Arrays.asList(goods)));
    }

    @Test
    public void aReceptionRequestIsListedAndShown() throws Exception {
        Index index = App.startLoggedIn();
        ProcessReceptionIndex form = ProcessTest.openForm(index, ProcessReceptionIndex.class);
        ProcessReceptionShow show = submitAndOpen(index, form, ProcessReceptionShow.class, R.id.ReceptionTimeEditText, "2025-03-08",
                R.id.ReceptionPlaceEditText, "三楼会议室", R.id.ReceptionObjectEditText, "遵义分公司考察团",
                R.id.ReceptionCountEditText, "6", R.id.ExpectMoneyEditText, "800", R.id.ContentEditText, "参观生产线并座谈");
        assertEquals("遵义分公司考察团", cell(firstRow(form), R.id.CellReceptionObject));
        assertEquals("2025-03-08", App.text(show, R.id.CellReceptionTime));
        assertEquals("三楼会议室", App.text(show, R.id.CellReceptionPlace));
        assertEquals("6", App.text(show, R.id.CellReceptionCount));
        // The detail adds the currency unit to the cost, so 800 typed shows as 800元, while the
        // count stays bare.
        assertEquals("800元", App.text(show, R.id.CellExpectMoney));
    }

    @Test
    public void aVisitRequestIsListedAndShown() throws Exception {
        Index index = App.startLoggedIn();
        ProcessVisitIndex form = ProcessTest.openForm(index, ProcessVisitIndex.class);
        ProcessVisitShow show = submitAndOpen(index, form, ProcessVisitShow.class, R.id.FromDateEditText, "2025-03-10",
                R.id.FromTimeEditText, "09:30", R.id.GuideNameEditText, "王老师", R.id.CustomerCountEditText, "12",
                R.id.SendWaterCountEditText, "24", R.id.ContentEditText, "参观灌装车间");
        // The list row joins the date field and the time field with a space in one cell.
        assertEquals("2025-03-10 09:30", cell(firstRow(form), R.id.CellFromTime));
        assertEquals("王老师", App.text(show, R.id.CellGuideName));
        // The detail adds units to the counts: 12 visitors show as 12人 and 24 bottles as 24瓶.
        assertEquals("12人", App.text(show, R.id.CellCustomerCount));
        assertEquals("24瓶", App.text(show, R.id.CellSendWaterCount));
        assertEquals("参观灌装车间", App.text(show, R.id.CellContent));
    }

    @Test
    public void anEquipmentRequestIsListedAndShown() throws Exception {
        Index index = App.startLoggedIn();
        ProcessEquipmentIndex form = ProcessTest.openForm(index, ProcessEquipmentIndex.class);
        ProcessEquipmentShow show = submitAndOpen(index, form, ProcessEquipmentShow.class, R.id.EquipmentNameEditText, "A4打印纸",
                R.id.EquipmentCountEditText, "5", R.id.SpecificationEditText, "70g 500张/包", R.id.MarkEditText, "月底前");
        assertEquals("A4打印纸", cell(firstRow(form), R.id.CellEquipmentName));
        assertEquals("5", cell(firstRow(form), R.id.CellEquipmentCount));
        assertEquals("70g 500张/包", App.text(show, R.id.CellSpecification));
        assertEquals("月底前", App.text(show, R.id.CellMark));
    }

    @Test
    public void aPunishmentIsListedAndShownWithTheChosenResponsibility() throws Exception {
        Index index = App.startLoggedIn();
        ProcessPunishIndex form = ProcessTest.openForm(index, ProcessPunishIndex.class);
        // Responsibility is a SelectView: its button opens a PopView, an option is chosen and
        // confirmed there before the rest of the form is filled.
        form.findViewById(R.id.PropertySelectView).findViewById(R.id.SelectViewButton).performClick();
        App.clickButtonIn(form.findViewById(R.id.PopView), "部分责任");
        App.clickButtonIn(form.findViewById(R.id.PopView), "确定");
        ProcessPunishShow show = submitAndOpen(index, form, ProcessPunishShow.class, R.id.TitleEditText, "关于迟到的通报",
                R.id.PunishUserNameEditText, "王五", R.id.DisorderTimeEditText, "2025-03-03", R.id.ContentEditText, "连续三次迟到");
        assertEquals("关于迟到的通报", cell(firstRow(form), R.id.CellTitle));
        assertEquals("2025-03-03", cell(firstRow(form), R.id.CellDisorderTime));
        assertEquals("王五", App.text(show, R.id.CellPunishUserName));
        // The detail shows the option chosen in the popup, which was never typed into a field.
        assertEquals("部分责任", App.text(show, R.id.CellProperty));
    }

    @Test
    public void aRewardIsListedAndShown() throws Exception {
        Index index = App.startLoggedIn();
        ProcessRewardIndex form = ProcessTest.openForm(index, ProcessRewardIndex.class);
        ProcessRewardShow show = submitAndOpen(index, form, ProcessRewardShow.class, R.id.TitleEditText, "季度销售之星",
                R.id.RewardUserNameEditText, "赵六", R.id.RewardTimeEditText, "2025-04-01", R.id.ContentEditText, "超额完成任务");
        assertEquals("2025-04-01", cell(firstRow(form), R.id.CellRewardTime));
        assertEquals("季度销售之星", App.text(show, R.id.CellTitle));
        assertEquals("赵六", App.text(show, R.id.CellRewardUserName));
        assertEquals("超额完成任务", App.text(show, R.id.CellContent));
    }

    @Test
    public void aTicketDispatchIsListedAndShownWithTheMembersName() throws Exception {
        Index index = App.startLoggedIn();
        ProcessTicketDispatchIndex form = ProcessTest.openForm(index, ProcessTicketDispatchIndex.class);
        // Keeps the preset district, whose gift list has two types; the list row then shows the
        // first type as the one the request carries.
        pickDistrict(form, -1, "18.9L桶装水票", "11.3L桶装水票");
        assertEquals("贵州省 贵阳市 乌当区", App.text(form, R.id.DistrictTextView));
        ProcessTicketDispatchShow show = submitAndOpen(index, form, ProcessTicketDispatchShow.class,
                R.id.ToMemberMobileEditText, "13511112222", R.id.QuantityEditText, "10", R.id.ContentEditText, "老客户回馈");
        assertEquals("10张", cell(firstRow(form), R.id.CellQuantity));
        assertEquals("18.9L桶装水票", cell(firstRow(form), R.id.CellGoodsName));
        // The member's name was never entered, so the detail must show the name that belongs to
        // the mobile number typed.
        assertEquals("刘晓红", App.text(show, R.id.CellToMemberName));
        assertEquals("13511112222", App.text(show, R.id.CellToMemberMobile));
        assertEquals("10张", App.text(show, R.id.CellQuantity));
    }

    @Test
    public void aBigCustomerIsListedAndShown() throws Exception {
        Index index = App.startLoggedIn();
        ProcessBigCustomerCreateIndex form = ProcessTest.openForm(index, ProcessBigCustomerCreateIndex.class);
        ProcessBigCustomerCreateShow show = submitAndOpen(index, form, ProcessBigCustomerCreateShow.class,
                R.id.BigCustomerNameEditText, "贵阳某酒店", R.id.BigCustomerTelEditText, "0851-5555666",
                R.id.BigCustomerMobileEditText, "13800001234", R.id.CertificateNumEditText, "91520100MA6DXXXX1",
                R.id.ContactPersonEditText, "周经理", R.id.ContractTerminationDateEditText, "2026-12-31", R.id.SalesPolicyEditText, "九折");
        assertEquals("贵阳某酒店", cell(firstRow(form), R.id.CellBigCustomerName));
        assertEquals("周经理", cell(firstRow(form), R.id.CellContactPerson));
        assertEquals("0851-5555666", App.text(show, R.id.CellBigCustomerTel));
        assertEquals("91520100MA6DXXXX1", App.text(show, R.id.CellCertificateNum));
        assertEquals("2026-12-31", App.text(show, R.id.CellContractTerminationDate));
        assertEquals("九折", App.text(show, R.id.CellSalesPolicy));
    }

    @Test
    public void incompleteFormsAreRefusedAndAnotherDistrictReloadsTheGiftTypes() throws Exception {
        Index index = App.startLoggedIn();
        // Each refused submission shows one message, naming the field the form rejects.
        ProcessReceptionIndex reception = ProcessTest.openForm(index, ProcessReceptionIndex.class);
        ProcessTest.fill(reception, R.id.ReceptionPlaceEditText, "三楼会议室");
        refused(reception, "请输入接待对象！");
        ProcessBigCustomerCreateIndex customer = ProcessTest.openForm(index, ProcessBigCustomerCreateIndex.class);
        ProcessTest.fill(customer, R.id.BigCustomerNameEditText, "某酒店", R.id.BigCustomerTelEditText, "0851-1",
                R.id.BigCustomerMobileEditText, "138", R.id.CertificateNumEditText, "915", R.id.ContactPersonEditText, "周",
                R.id.ContractTerminationDateEditText, "");
        // Every other required field of the customer form has a value, so the refusal names the
        // empty termination date.
        refused(customer, "请输入合同终止日期！");

        ProcessTicketDispatchIndex ticket = ProcessTest.openForm(index, ProcessTicketDispatchIndex.class);
        ProcessTest.fill(ticket, R.id.ToMemberMobileEditText, "13511112222");
        // Without a district the form stops at the district check, before it reaches the empty
        // quantity.
        refused(ticket, "请选择所在地区！");
        pickDistrict(ticket, -1, "18.9L桶装水票", "11.3L桶装水票");
        // Area 0 selects a different district from the preset one, and the second gift type
        // changes with it, so the gift list reloads for each district.
        pickDistrict(ticket, 0, "18.9L桶装水票", "5L瓶装水票");
        assertEquals("贵州省 贵阳市 南明区", App.text(ticket, R.id.DistrictTextView));
        refused(ticket, "请输入派赠数量！");
    }
}

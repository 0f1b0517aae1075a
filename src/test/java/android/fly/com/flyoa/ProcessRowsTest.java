/*
 * Tests the three forms whose requests carry detail rows: material requests, expense
 * reimbursements and payment applications. Helpers reach into a form's rows by position (row,
 * field, fillRow), flatten a detail screen's texts into one newline-separated string for
 * whole-block checks (rows, collect), and submit a form and then open the new request
 * (submitListShow). post() sends a request straight to the test server with the logged-in token,
 * so list-row actions such as withdrawing and building a new request from an old one can be tested
 * without filling a form first. Photos are generated JPEGs, one left on external storage as an
 * earlier camera shot and one served from a content URI as an album pick.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.APIRequest;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MyMulitPictureUpload;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.process.ProcessBottleWaterAgain;
import android.fly.com.flyoa.process.ProcessBottleWaterIndex;
import android.fly.com.flyoa.process.ProcessBottleWaterSearch;
import android.fly.com.flyoa.process.ProcessBottleWaterShow;
import android.fly.com.flyoa.process.ProcessDealRecordList;
import android.fly.com.flyoa.process.ProcessExpenseApplyListAgain;
import android.fly.com.flyoa.process.ProcessExpenseApplyListShow;
import android.fly.com.flyoa.process.ProcessPayApplyAgain;
import android.fly.com.flyoa.process.ProcessPayApplyIndex;
import android.fly.com.flyoa.process.ProcessPayApplyShow;
import android.fly.com.flyoa.process.ProcessReimburseIndex;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/** Requests with detail rows (物资领用, 费用报销, 付款申请): their rows, photos, withdrawal and 再建一单. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessRowsTest {
    /** The form, once its department's cost subjects have come. */
    private static <T extends MyFragment> T open(Index index, Class<T> formClass) {
        T form = ProcessTest.openForm(index, formClass);
        // The cost subjects arrive after the form opens, and adding or checking rows needs them,
        // so this waits for the subject list to be non-empty.
        App.idleUntil(() -> !subjects(form).isEmpty());
        return form;
    }

    private static List<?> subjects(MyFragment page) {
        // Reads the form's private designListArr by reflection; tests compare it with lists of
        // subject titles.
        return ReflectionHelpers.getField(page, "designListArr");
    }

    private static void click(MyFragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    /** Detail row i of a form or an Again screen. */
    private static ViewGroup row(MyFragment page, int i) {
        View rows = page.getView().findViewById(R.id.AddLinearLayout);
        // Forms hold their rows in AddLinearLayout; when that view is absent, as on an Again
        // screen, AddLinearLayoutDetail is used instead.
        return (ViewGroup) ((ViewGroup) (rows != null ? rows : page.getView().findViewById(R.id.AddLinearLayoutDetail))).getChildAt(i);
    }

    /** Field k of detail row i: each child of a row is a label and its field. */
    private static View field(MyFragment page, int i, int k) {
        // Example: field(page, 0, 2) takes child 2 of the first row, which is a label-and-field
        // group, and returns its child 1, the field itself.
        return ((ViewGroup) row(page, i).getChildAt(k)).getChildAt(1);
    }

    /** Fills detail row i: k, text, k, text, ... */
    private static void fillRow(MyFragment page, int i, Object... fields) {
        // Pairs are a field index then its text, so the array length must be even and every
        // targeted field must be an EditText; otherwise the cast or the index fails.
        for (int f = 0; f < fields.length; f += 2) {
            ((EditText) field(page, i, (Integer) fields[f])).setText((String) fields[f + 1]);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of a detail screen's rows, one a line. */
    private static String rows(MyFragment show) {
        StringBuilder texts = new StringBuilder();
        collect(show.getView().findViewById(R.id.CellAppliList), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Walks depth first in child order and gives each TextView its own line, so a label and
        // its value come out on consecutive lines, for example a label line followed by "120.5 元".
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Submits the form, checks its new list row's cells (id, text, ...), and opens its detail screen till it shows that. */
    private static <T extends MyFragment> T submitListShow(Index index, MyFragment form, Class<T> showClass, String shows, Object... cells) {
        ProcessTest.submit(form);
        View row = ProcessTest.firstRow(form);
        // cells alternate view id and expected text, and each pair is checked against the first
        // list row, which holds the request just submitted.
        for (int i = 0; i < cells.length; i += 2) {
            assertEquals(cells[i + 1], ProcessTest.cell(row, (Integer) cells[i]));
        }
        App.clickRow(form, 1);
        T show = App.waitTop(index, showClass);
        // Polls the flattened text because the detail rows load after the screen reaches the top.
        App.idleUntil(() -> rows(show).contains(shows));
        return show;
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses an empty ARGB bitmap of the given size at quality 90; only the size matters,
        // since tests tell images apart by width.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /** A camera shot left on the storage by an earlier photo. */
    private static void oldShot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Writes a 40 by 30 shot named faceImage.jpg to the storage root; it is narrower than the
        // 64-wide album picture, so the two cannot be confused.
        try (FileOutputStream old = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg"))) {
            old.write(jpeg(40, 30));
        }
    }

    /** The list page of the form, with its requests. */
    private static View listRow(MyFragment form) {
        ((PageScrollView) form.findViewById(R.id.PageScrollView)).selectPage(1);
        // After switching to page 1, the list page, the first row is the newest request.
        return ProcessTest.firstRow(form);
    }

    /** A request of 贵阳总公司 行政部 posted as the logged-in user, the way its form posts it: script, key, value, ... */
    static void post(String... request) throws Exception {
        // The fixed fields file the request under the default company and department with IsArea
        // 0; the token comes from MyFunction.userDic, so post only works after a login.
        StringBuilder body = new StringBuilder("CriticalName=正常&CompanyName=贵阳总公司&DepName=行政部&IsArea=0&Token=" + MyFunction.userDic.getAsString("Token"));
        // request[0] is the script name, and key-value pairs start at index 1; for BOTTLE_WATER
        // this appends UseDay and ExpenseList, each value URL-encoded as UTF-8.
        for (int i = 1; i < request.length; i += 2) {
            body.append('&').append(request[i]).append('=').append(URLEncoder.encode(request[i + 1], "UTF-8"));
        }
        // The server base comes from the flyoa.server system property, and the script sits under
        // api/oa/process/.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("flyoa.server") + "api/oa/process/" + request[0]).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The JSON answer must contain "Result":1; any other answer fails the calling test at
        // once.
        assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("\"Result\":1"));
    }

    /**
     * Each array starts with the script and then has key-value pairs; ExpenseList is a JSON array
     * holding one detail row.
     */
    private static final String[] BOTTLE_WATER = {"ProcessBottleWaterAdd.php", "UseDay", "2026-12-01",
            "ExpenseList", "[{\"ObjectName\":\"办公用品费\",\"MaterialNum\":\"WZ001\",\"Quantity\":\"2\",\"UseKind\":\"会议\"}]"};
    static final String[] REIMBURSE = {"ProcessExpenseApplyListAdd.php", "ApplyDay", "2026-12-01", "ExpenseList",
            "[{\"ObjectName\":\"差旅费\",\"ProductDay\":\"2026-11-30\",\"Amount\":\"120.5\",\"Mark\":\"车票\",\"UserName\":\"张三\","
            + "\"UserBankName\":\"工商银行\",\"UserBankNum\":\"6222\",\"FileStr\":\"\"}]"};
    private static final String[] PAY_APPLY = {"ProcessPayApplyAdd.php", "ApplyDay", "2026-12-01", "ExpenseList",
            "[{\"ObjectName\":\"业务招待费\",\"Kind\":\"年会场地\",\"AccountName\":\"某酒店\",\"AccountBank\":\"建设银行\",\"AccountNum\":\"5200\","
            + "\"Amount\":\"3000\",\"AccountUserName\":\"王经理\",\"AccountUserMobile\":\"138\",\"ProductDay\":\"2026-11-30\",\"PayDay\":\"2026-12-05\",\"FileStr\":\"\"}]"};

    @Test
    public void aMaterialRequestOfAnAreaPicksItsMaterialAndShowsItsRows() throws Exception {
        Index index = App.startLoggedIn();
        ProcessBottleWaterIndex form = open(index, ProcessBottleWaterIndex.class);
        ((RadioButton) form.getView().findViewById(R.id.IsAreaRadio)).setChecked(true);
        // Choosing an area makes the form reload its subjects as the area's list, and the wait
        // confirms that the switch happened.
        App.idleUntil(() -> subjects(form).equals(Arrays.asList("水站运营费", "车辆费用")));
        click(form, R.id.AddButton);
        // Field 1 of the first row is the material, and clicking it opens the search screen.
        field(form, 0, 1).performClick();

        ProcessBottleWaterSearch search = App.waitTop(index, ProcessBottleWaterSearch.class);
        ((EditText) search.findViewById(R.id.MaterialSearch)).setText("水");
        search.findViewById(R.id.SearchBtn).performClick();
        // Searching for the given term yields two materials.
        App.idleUntil(() -> App.rowCount(search) == 2);
        App.clickRow(search, 3);
        App.waitTop(index, ProcessBottleWaterIndex.class);
        // Back on the form, field 1 shows the chosen material's name and field 2 its number.
        App.idleUntil(() -> text(field(form, 0, 1)).equals("瓶装水"));
        assertEquals("WZ002", text(field(form, 0, 2)));
        // Field 5 takes the quantity and field 6 the use.
        fillRow(form, 0, 5, "3", 6, "片区例会");
        // The use day is prefilled and read here so the list row's time cell can be checked
        // against it.
        String useDay = App.text(form, R.id.GetTimeEditText);
        ProcessBottleWaterShow show = submitListShow(index, form, ProcessBottleWaterShow.class, "[WZ002]瓶装水",
                R.id.CellGoodsName, "瓶装水", R.id.CellGetCount, "3", R.id.CellGetTime, useDay);
        // The server stores the chosen area's name as DepName with IsArea 1, so choosing an area
        // takes the department's place.
        JSONObject process = App.server.find("Processes", 1);
        assertEquals("云岩片区", process.getString("DepName"));
        assertEquals("1", process.getString("IsArea"));
        // A whole-block check: each label is followed by its value in display order, and the info
        // line joins the specification, the quantity and the unit.
        assertEquals("报销科目：\n水站运营费\n物资名称：\n[WZ002]瓶装水\n物资信息：\n550ml×24 3 箱\n物资单价：\n36 元\n物资用途：\n片区例会\n",
                rows(show));
        assertEquals("待处理", App.text(show, R.id.CellStatusName));
    }

    @Test
    public void aReimbursementWithAnAlbumPhotoIsTotalledAndItsPhotoOpensFullScreen() throws Exception {
        Index index = App.startLoggedIn();
        ProcessReimburseIndex form = open(index, ProcessReimburseIndex.class);
        click(form, R.id.AddButton);
        // Two rows are added; row 0 keeps the first subject and row 1's subject is set to the
        // second entry, so the list names both subjects in row order.
        click(form, R.id.AddButton);
        fillRow(form, 0, 2, "120.5", 3, "出租车票", 5, "工商银行", 6, "6222000011112222");
        ((SelectView) field(form, 1, 0)).selectItem(Arrays.asList("1"));
        // Row 0's 120.5 and row 1's 30 give the total of 150.5 that the list row must show.
        fillRow(form, 1, 2, "30", 3, "高铁票", 5, "工商银行", 6, "6222000011112222");

        Uri photo = Uri.parse("content://media/external/images/7");
        // Reads of this content URI return a new 64 by 48 JPEG, which the album pick delivers.
        shadowOf(index.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg(64, 48)));
        MyMulitPictureUpload upload = (MyMulitPictureUpload) field(form, 0, 7);
        // With a 40-wide shot already on storage, the served photo later measuring 64 wide proves
        // that the album picture was the one uploaded.
        oldShot();
        upload.uploadButton.performClick();
        // Dismissing the source dialog and then passing a cancelled camera result must add no
        // picture, even though a shot is on storage.
        App.clickDialog("取消");
        form.onActivityResult(3002, Activity.RESULT_CANCELED, null); // the camera, cancelled: no earlier shot
        assertEquals(0, upload.picLinearLayout.getChildCount());
        upload.uploadButton.performClick();
        App.clickDialog("从相册选择");
        // Choosing the album starts a GET_CONTENT activity for a result, and its reply carrying
        // the photo URI is fed back to the activity.
        Intent album = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(index).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        // The picture is read and added asynchronously.
        App.idleUntil(() -> upload.picLinearLayout.getChildCount() == 1);
        // The total cell shows 120.5 + 30 = 150.5 with the currency unit, and the subject names
        // are joined in row order.
        ProcessExpenseApplyListShow show = submitListShow(index, form, ProcessExpenseApplyListShow.class, "高铁票",
                R.id.CellTotalAmount, "150.5元", R.id.CellApplyName, "办公用品费、差旅费");
        assertTrue(rows(show).contains("办公用品费\n报销金额：\n120.5 元\n"));
        assertTrue(rows(show).contains("报销说明：\n出租车票\n领用人：\n张三\n银行名称：\n工商银行\n银行卡号：\n6222000011112222\n"));

        // Clicking the thumbnail starts the full-screen viewer, which receives the stored image
        // path as the imgUrl extra.
        App.find(show.getView().findViewById(R.id.CellAppliList), SquareCenterImageView.class).performClick();
        Intent full = shadowOf(index).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), full.getComponent().getClassName());
        String imgUrl = full.getStringExtra("imgUrl");
        assertEquals("http://203.0.113.10/upload/1.jpg", imgUrl);
        // APIRequest.serverUrl turns the stored path into a URL that can be fetched, and decoding
        // the response gives the uploaded bitmap.
        Bitmap served = BitmapFactory.decodeStream(new URL(APIRequest.serverUrl(imgUrl)).openStream());
        assertEquals(64, served.getWidth());
    }

    @Test
    public void aPaymentIsListedShownAndItsStatusRowOpensTheRecord() throws Exception {
        Index index = App.startLoggedIn();
        ProcessPayApplyIndex form = open(index, ProcessPayApplyIndex.class);
        click(form, R.id.AddButton);
        fillRow(form, 0, 1, "采购饮水机", 2, "贵州某电器公司", 3, "建设银行", 4, "52001111", 5, "800",
                6, "王经理", 7, "13800000000");
        // The pay day in field 9 is prefilled, so it is read before submission and compared with
        // the detail afterwards.
        String payDay = text(field(form, 0, 9));
        // The list row shows the amount with no unit and the row's subject in its department cell.
        ProcessPayApplyShow show = submitListShow(index, form, ProcessPayApplyShow.class, "采购饮水机",
                R.id.CellAmount, "800", R.id.CellDep, "办公用品费");
        assertTrue(rows(show).contains("付款金额：\n800 元\n收款人：\n王经理\n收款人电话：\n13800000000\n"));
        assertTrue(rows(show).contains("付款时间：\n" + payDay + "\n"));
        // Closing the detail returns to the form, where the list row's status row opens the
        // handling records.
        show.closeFragment();

        App.waitTop(index, ProcessPayApplyIndex.class);
        ProcessTest.firstRow(form).findViewById(R.id.CellStatusNameRow).performClick();
        ProcessDealRecordList record = App.waitTop(index, ProcessDealRecordList.class);
        ListView listView = (ListView) record.findViewById(R.id.ListView);
        // Records load after the screen opens; the wait holds until child 1 of the list exists and
        // carries a CellUserS view.
        App.idleUntil(() -> listView.getChildCount() > 1 && listView.getChildAt(1).findViewById(R.id.CellUserS) != null);
        assertEquals("李四", ProcessTest.cell(listView.getChildAt(1), R.id.CellUserS));
    }

    @Test
    public void eachListWithdrawsARequestThatIsStillWithdrawable() throws Exception {
        Index index = App.startLoggedIn();
        List<Class<? extends MyFragment>> forms = Arrays.asList(ProcessBottleWaterIndex.class, ProcessReimburseIndex.class, ProcessPayApplyIndex.class);
        // The arrays are parallel: entry i of each belongs to the same form.
        String[][] requests = {BOTTLE_WATER, REIMBURSE, PAY_APPLY};
        int[] backOptions = {R.id.BottleWaterCellBackOption, R.id.CellBackOption, R.id.PayApplyCellBackOption};
        for (int i = 0; i < forms.size(); i++) {
            // Posting first gives the list a request that can still be withdrawn; server ids count
            // from 1 in posting order, so pass i's request has id i + 1.
            post(requests[i]);
            MyFragment form = open(index, forms.get(i));
            listRow(form).findViewById(backOptions[i]).performClick();
            App.clickDialog("确定");
            App.idleUntil(() -> App.text(form, R.id.DropHUD).equals("撤回成功！"));
            // Copied into a local because the lambda below cannot capture the loop index, which
            // changes on each pass.
            int backOption = backOptions[i];
            // After a withdrawal the refreshed row must show the discarded status and hide the
            // withdraw option.
            App.idleUntil(() -> ProcessTest.cell(ProcessTest.firstRow(form), R.id.CellStatusName).equals("已废弃")
                    && ProcessTest.firstRow(form).findViewById(backOption).getVisibility() == View.GONE);
            TextView status = (TextView) ProcessTest.firstRow(form).findViewById(R.id.CellStatusName);
            assertEquals(index.getResources().getColor(R.color.redColor), status.getCurrentTextColor());
            // The server records a withdrawn request as Status 4.
            assertEquals(4, App.server.find("Processes", i + 1).getInt("Status"));
            form.closeFragment();
        }
    }

    @Test
    public void eachListBuildsANewRequestFromAnOldOne() throws Exception {
        Index index = App.startLoggedIn();
        List<Class<? extends MyFragment>> forms = Arrays.asList(ProcessBottleWaterIndex.class, ProcessReimburseIndex.class, ProcessPayApplyIndex.class);
        Class<?>[] agains = {ProcessBottleWaterAgain.class, ProcessExpenseApplyListAgain.class, ProcessPayApplyAgain.class};
        String[][] requests = {BOTTLE_WATER, REIMBURSE, PAY_APPLY};
        int[] againOptions = {R.id.BottleWaterCellAgainOption, R.id.CellAgainOption, R.id.PayApplyCellAgainOption};
        String[] filled = {"桶装水", "120.5", "年会场地"}; // the material, the amount, the reason of the first row
        // The shot left on storage is what the reimbursement's successful camera result picks up
        // below.
        oldShot();
        for (int i = 0; i < forms.size(); i++) {
            // Each pass posts one request and submits one copy, so pass i uses server ids 2i + 1
            // and 2i + 2, for example 3 and 4 when i is 1.
            post(requests[i]);
            MyFragment form = open(index, forms.get(i));
            listRow(form).findViewById(againOptions[i]).performClick();
            MyFragment again = App.waitTop(index, agains[i].asSubclass(MyFragment.class));
            // The Again screen fills its rows from the old request after loading.
            App.idleUntil(() -> row(again, 0) != null);
            assertEquals("张三", App.text(again, R.id.AgetUserName));
            assertEquals("行政部", App.text(again, R.id.DepName));
            // The index 1 + i % 2 gives field 1 when i is 0, field 2 when i is 1 and field 1 again
            // when i is 2, each holding the value posted in that request's first row.
            assertEquals(filled[i], text(field(again, 0, 1 + i % 2)));
            // The remove control is the first child of the row's second-to-last child.
            TextView remove = (TextView) ((ViewGroup) row(again, 0).getChildAt(row(again, 0).getChildCount() - 2)).getChildAt(0);
            assertEquals("移除", text(remove));
            assertEquals(Color.WHITE, remove.getCurrentTextColor());
            if (again instanceof ProcessExpenseApplyListAgain) {
                MyMulitPictureUpload upload = (MyMulitPictureUpload) field(again, 0, 7);
                upload.uploadButton.performClick();
                App.clickDialog("取消");
                again.onActivityResult(3002, Activity.RESULT_CANCELED, null); // the camera, cancelled: no earlier shot
                assertEquals(0, upload.picLinearLayout.getChildCount());
                // A successful camera result with no data still adds one picture, the shot left on
                // storage.
                again.onActivityResult(3002, Activity.RESULT_OK, null);
                assertEquals(1, upload.picLinearLayout.getChildCount());
            }
            // With the server unreachable, submission must end in the network-failure message and
            // leave the loading view stopped, so the retry below can go through.
            App.withoutServer(() -> {
                click(again, R.id.SubmitButtonDetail);
                App.clickDialog("确定");
                App.idleUntil(() -> App.text(again, R.id.DropHUD).equals("网络连接失败，请稍后再试！"));
            });
            assertFalse(again.loadingView.isStarting);
            click(again, R.id.SubmitButtonDetail);
            App.clickDialog("确定");
            App.waitTop(index, forms.get(i));
            // The list now holds two rows: the old request and its copy.
            App.idleUntil(() -> App.rowCount(form) == 2);
            JSONObject copy = App.server.find("Processes", 2 * i + 2);
            JSONArray oldRows = App.server.find("Processes", 2 * i + 1).getJSONArray("RowList");
            assertEquals(oldRows.getJSONObject(0).getString("ObjectName"), copy.getJSONArray("RowList").getJSONObject(0).getString("ObjectName"));
            // The copy keeps the row's subject but gets an order number of its own.
            assertNotEquals(App.server.find("Processes", 2 * i + 1).getString("OrderNum"), copy.getString("OrderNum"));
            if (again instanceof ProcessExpenseApplyListAgain) {
                // The copy's photo was uploaded, so its stored path begins with upload/.
                assertTrue(copy.getJSONArray("RowList").getJSONObject(0).getString("FileUrl").startsWith("upload/"));
            }
            form.closeFragment();
        }
    }

    @Test
    public void theFormsLoadTheSubjectsAndAreasOfTheCompanyAndUnitChosen() throws Exception {
        Index index = App.startLoggedIn();
        ProcessReimburseIndex reimburse = open(index, ProcessReimburseIndex.class);
        List<String> office = Arrays.asList("办公用品费", "差旅费", "业务招待费"), area = Arrays.asList("水站运营费", "车辆费用");
        // The order area, department, area makes each switch reload its own list instead of
        // keeping the previous one.
        for (int radio : new int[] {R.id.IsAreaRadio, R.id.IsDepRadio, R.id.IsAreaRadio}) {
            ((RadioButton) reimburse.getView().findViewById(radio)).setChecked(true);
            App.idleUntil(() -> subjects(reimburse).equals(radio == R.id.IsAreaRadio ? area : office));
        }
        reimburse.closeFragment();

        ProcessPayApplyIndex pay = open(index, ProcessPayApplyIndex.class);
        // Choosing another company asks for confirmation before the form reloads the subjects for
        // that company.
        ProcessStaffTest.choose(pay, R.id.CompanyNameSelectView, "遵义分公司");
        App.clickDialog("确定");
        // Also waits for the loading view to stop, so the area switch below starts after that load
        // has finished.
        App.idleUntil(() -> subjects(pay).equals(Arrays.asList("办公用品费")) && !pay.loadingView.isStarting);
        ((RadioButton) pay.getView().findViewById(R.id.IsAreaRadio)).setChecked(true);
        // That company has no areas, so the area picker offers only the no-area placeholder.
        App.idleUntil(() -> ((SelectView) pay.getView().findViewById(R.id.AreaNameSelectView)).itemTitleArr.contains("暂无片区"));
    }

    @Test
    public void theFormsRefuseIncompleteRows() throws Exception {
        Index index = App.startLoggedIn();
        // Empties the areas of the first budget company in the server's data, so choosing an area
        // later leaves no subject to add a row under.
        App.server.data.getJSONArray("BudgetCompanies").getJSONObject(0).put("Areas", new JSONArray());
        ProcessBottleWaterIndex water = open(index, ProcessBottleWaterIndex.class);
        click(water, R.id.SubmitButton);
        // Submitting with no detail rows is refused before any row is checked.
        assertEquals("请添加报销明细！", App.text(water, R.id.DropHUD));
        click(water, R.id.AddButton);
        fillRow(water, 0, 5, "1", 6, "会议");
        click(water, R.id.SubmitButton);
        // The row has a quantity and a use but no material, and the message names the row's
        // subject.
        assertEquals("请选择办公用品费的物资！", App.text(water, R.id.DropHUD));
        ((RadioButton) water.getView().findViewById(R.id.IsAreaRadio)).setChecked(true);
        App.idleUntil(() -> ((SelectView) water.getView().findViewById(R.id.AreaNameSelectView)).itemTitleArr.contains("暂无片区"));
        click(water, R.id.AddButton);
        // With no area available, adding a row is refused because no subject can be used.
        assertEquals("新增失败，不存在可用科目！", App.text(water, R.id.DropHUD));
        water.closeFragment();

        ProcessReimburseIndex reimburse = open(index, ProcessReimburseIndex.class);
        click(reimburse, R.id.AddButton);
        fillRow(reimburse, 0, 3, "出租车票", 5, "工商银行", 6, "6222");
        click(reimburse, R.id.SubmitButton);
        // The reimbursement row lacks only its amount, and the message names the row's subject.
        assertEquals("请填写办公用品费的金额！", App.text(reimburse, R.id.DropHUD));
        reimburse.closeFragment();

        // Posted first so that the list below has a row to withdraw.
        post(PAY_APPLY);
        ProcessPayApplyIndex pay = open(index, ProcessPayApplyIndex.class);
        click(pay, R.id.AddButton);
        click(pay, R.id.SubmitButton);
        // The message numbers rows from 1, and the empty row is refused for its payment reason.
        assertEquals("请选择第1条明细的付款事由！", App.text(pay, R.id.DropHUD));
        View row = listRow(pay);
        // Setting ProcessStatus to 0 on the server after the list has loaded makes the server
        // refuse a withdrawal that the row still offers, and Status stays 1.
        App.server.find("Processes", 1).put("ProcessStatus", 0);
        row.findViewById(R.id.PayApplyCellBackOption).performClick();
        App.clickDialog("确定");
        App.idleUntil(() -> App.text(pay, R.id.DropHUD).equals("申请已在审批中，不能撤回！"));
        assertEquals(1, App.server.find("Processes", 1).getInt("Status"));
    }
}

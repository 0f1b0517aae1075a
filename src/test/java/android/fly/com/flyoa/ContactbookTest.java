/*
 * Drives the contacts tab as a logged-in user against the seeded server. Companies, departments
 * and staff share one flat list, and tapping a row inserts or removes the rows below it. The
 * helpers read row names from the adapter's recordList, and tap waits until both the row count
 * matches and the loading view has stopped, so each reply has landed before the next tap. A search
 * replaces the list with matching staff, an empty one brings back the companies, and tapping a
 * person or their weibo button leaves the tab.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.contactbook.Contactbook;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.weibo.WeiboUserIndex;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The 联系人 tab and what a user does there from Index, logged in as zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class ContactbookTest {
    /** The contacts tab, its companies loaded. */
    private static Contactbook contacts(Index index) {
        Contactbook contacts = App.tab(index, Contactbook.class);
        // Two companies make up the top level once loaded.
        App.idleUntil(() -> App.rowCount(contacts) == 2);
        return contacts;
    }

    /** The names of the rows shown. */
    private static List<String> names(Contactbook contacts) {
        List<String> names = new ArrayList<String>();
        for (ContentValues row : ((MyAdapter) ((ListView) contacts.findViewById(R.id.ListView)).getAdapter()).recordList) {
            names.add(row.getAsString("Name"));
        }
        return names;
    }

    /** Taps a row and waits until the list holds that many. */
    private static void tap(Contactbook contacts, int position, int rows) {
        App.clickRow(contacts, position);
        // Waiting on isStarting as well as the count keeps the next tap off a list whose request
        // is still running.
        App.idleUntil(() -> App.rowCount(contacts) == rows && !contacts.loadingView.isStarting);
    }

    private static void search(Contactbook contacts, String keyword) {
        ((EditText) contacts.findViewById(R.id.Contactbook_Search_EditText)).setText(keyword);
        contacts.findViewById(R.id.Contactbook_Search_Btn).performClick();
    }

    @Test
    public void companiesOpenDepartmentsWhichOpenStaffAndASecondTapCloses() throws Exception {
        Contactbook contacts = contacts(App.startLoggedIn());
        assertEquals(List.of("贵阳总公司", "遵义分公司"), names(contacts));

        // The first company inserts its three departments below it: 2 + 3 = 5 rows.
        tap(contacts, 0, 5);
        assertEquals(List.of("贵阳总公司", "行政部", "财务部", "销售部", "遵义分公司"), names(contacts));
        // Position 3 is now 销售部, which inserts its two staff: 5 + 2 = 7 rows.
        tap(contacts, 3, 7);
        assertEquals(List.of("贵阳总公司", "行政部", "财务部", "销售部", "孙七", "吴九", "遵义分公司"), names(contacts));
        // A second tap removes the staff again, and a third opens them once more.
        tap(contacts, 3, 5);
        tap(contacts, 3, 7);
        tap(contacts, 0, 2); // the company closes with its open department
        assertEquals(List.of("贵阳总公司", "遵义分公司"), names(contacts));
    }

    @Test
    public void aKeywordFindsStaffAndAnEmptyOneReloadsTheCompanies() throws Exception {
        Contactbook contacts = contacts(App.startLoggedIn());
        // The keyword is matched against staff data, here leaving a single person.
        search(contacts, "1383");
        App.idleUntil(() -> names(contacts).equals(List.of("孙七")));

        // An empty keyword shows the companies again instead of searching.
        search(contacts, "");
        App.idleUntil(() -> names(contacts).equals(List.of("贵阳总公司", "遵义分公司")));
    }

    @Test
    public void tappingAPersonCallsTheirMobile() throws Exception {
        Index index = App.startLoggedIn();
        Contactbook contacts = contacts(index);
        search(contacts, "吴九");
        App.idleUntil(() -> App.rowCount(contacts) == 1);
        App.clickRow(contacts, 0);

        // The tap on a person starts an ACTION_CALL intent with a tel: URI for their mobile.
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13855556666", call.getDataString());
    }

    @Test
    public void thePersonsWeiboButtonOpensTheirWeiboPage() throws Exception {
        Index index = App.startLoggedIn();
        Contactbook contacts = contacts(index);
        search(contacts, "赵六");
        ListView listView = (ListView) contacts.findViewById(R.id.ListView);
        // The button is found in the drawn cell, so the cell must be laid out too.
        App.idleUntil(() -> App.rowCount(contacts) == 1 && listView.getChildCount() == 1);
        listView.getChildAt(0).findViewById(R.id.CellWeiboLink).performClick();

        WeiboUserIndex page = App.waitTop(index, WeiboUserIndex.class);
        // The weibo page fills its header with the person's details and lists two posts; the
        // second post's Content is read from the adapter.
        App.idleUntil(() -> App.text(page, R.id.CellUserName).equals("赵六") && App.rowCount(page) == 2);
        assertEquals("13600002222", App.text(page, R.id.CellUserMobile));
        // The cell joins department and post title with three spaces.
        assertEquals("财务部   会计", App.text(page, R.id.CellUserDep));
        assertEquals("财务部提醒：本月报销单请于25日前提交。", ((MyAdapter) ((ListView) page.findViewById(R.id.ListView)).getAdapter()).recordList.get(1).getAsString("Content"));
    }
}

/*
 * Tests the sign-in page under Robolectric with native graphics. device logs in and fakes a GPS
 * fix together with a geocoder address shared by every Geocoder, and open reaches the page from
 * the home screen, waiting for the first page of records and the map marker. Map state is read by
 * reflection on the map object's fields. Photos come from an album Uri backed by a registered
 * input stream, or from a camera file whose scan is answered by a stub media store provider. Tests
 * seed and inspect records directly in the test server's Signs data.
 */
package android.fly.com.flyoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.sign.SignIndex;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** 签到: the map at the device's location, the sign records, a new record with its photo, a photo full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SignTest.DeviceGeocoder.class)
public class SignTest {
    /** The device's address book: Robolectric's Geocoder answers each instance apart, this one answers them all. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * A static field, so every Geocoder instance returns the same answer; locate sets it on
         * each test's setup path, and null means no address.
         */
        static String address = null;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list is the case the page shows as "未获取".
            if (address == null) {
                return Collections.emptyList();
            }
            Address row = new Address(Locale.CHINA);
            row.setAddressLine(0, address);
            return Collections.singletonList(row);
        }
    }

    /** The device's media store: a file it is asked to scan keeps its own Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every method name the same way, returning a Bundle whose EXTRA_STREAM is the
            // file Uri of the path passed in.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true lets the provider register under the MediaStore authority in the photo
         * test.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * None of these operations is needed by the tests, so each returns null or 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Frames come every 15 ms of the looper's clock: the page moves its map on each global layout,
     * which asks for another layout, and frames that came at once would never let the looper idle.
     */
    @Before
    public void framesTakeTime() {
        ShadowChoreographer.setPaused(true);
    }

    /** The device is there, with that address (null: none found). */
    private static void locate(Context context, double latitude, double longitude, String address) {
        // The fix carries the current time, a GPS provider and the given coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated on this context's LocationManager shadow, and the address is then
        // set for the geocoder to return.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        DeviceGeocoder.address = address;
    }

    /** Logged in, the device at 26.57, 106.71 with that address (null: none found). */
    private static Index device(String address) throws Exception {
        // The location is set after login, on the Index activity that the page will use.
        Index index = App.startLoggedIn();
        locate(index, 26.57, 106.71, address);
        return index;
    }

    /** Opens 签到 the way the home page does, and waits for the first page of records and the marker. */
    private static SignIndex open(Index index) {
        SignIndex page = App.home(index, R.id.HomePage_Btn_Sign, SignIndex.class);
        // Six rows is the first page as loaded, and one overlay is the marker placed at the fix.
        App.idleUntil(() -> App.rowCount(page) == 6 && overlays(page).size() == 1);
        return page;
    }

    private static String address(SignIndex page) {
        return App.text(page, R.id.MapView_AddrTextView);
    }

    private static List<?> overlays(SignIndex page) {
        // Reads the map library's private overlays list by field name, since the map object offers
        // no getter for it here.
        return ReflectionHelpers.getField(((MapView) page.findViewById(R.id.MapView)).getMap(), "overlays");
    }

    /** The map's centre or its marker's point, as {latitude, longitude}. */
    private static double[] mapPoint(SignIndex page, boolean marker) {
        Object map = ((MapView) page.findViewById(R.id.MapView)).getMap();
        // The marker's point is the first overlay's position; the map's centre is the target of
        // its mapStatus.
        Object point = marker ? ReflectionHelpers.getField(overlays(page).get(0), "position")
                : ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mapStatus"), "target");
        return new double[]{ReflectionHelpers.getField(point, "latitude"), ReflectionHelpers.getField(point, "longitude")};
    }

    /**
     * Children are the laid-out rows, with child 0 the "签到记录" title row; the result is null until
     * a row is drawn, so tests wait for it.
     */
    private static View row(SignIndex page, int position) {
        return ((ListView) page.findViewById(R.id.ListView)).getChildAt(position);
    }

    private static String rowText(SignIndex page, int position, int id) {
        return ((TextView) row(page, position).findViewById(id)).getText().toString();
    }

    /**
     * Makes a blank square JPEG at quality 90; each test tells photos apart by width alone (200
     * from the album, 300 from the camera, 240 from the server).
     */
    private static byte[] jpeg(int width) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private static int shownWidth(ImageView imageView) {
        // Returns 0 when the view holds no BitmapDrawable, which is how a cleared photo is
        // detected.
        Bitmap bitmap = imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Test
    public void theMapShowsWhereIAmAndMyRecordsArePagedAndRefreshed() throws Exception {
        Index index = device("贵州省贵阳市南明区中华南路1号");
        SignIndex page = open(index);
        assertEquals("当前位置：贵州省贵阳市南明区中华南路1号", address(page));
        // The map centre is checked against both coordinates of the fix, and the marker against
        // the longitude.
        assertEquals(26.57, mapPoint(page, false)[0], 1e-9);
        assertEquals(106.71, mapPoint(page, false)[1], 1e-9);
        assertEquals(106.71, mapPoint(page, true)[1], 1e-9);

        App.idleUntil(() -> row(page, 1) != null);
        assertEquals("签到记录", rowText(page, 0, R.id.CellTitle));
        assertEquals("客户回访", rowText(page, 1, R.id.CellContent_Text)); // the newest first
        assertEquals("2026-12-06 09:02:00", rowText(page, 1, R.id.CellTime_Text));
        ListView listView = (ListView) page.findViewById(R.id.ListView);
        // Scrolling to the end makes the list load the next page, which takes it from 6 rows to 7.
        listView.setSelection(6);
        App.idleUntil(() -> App.rowCount(page) == 7); // zhangsan's six, not lisi's
        // Scrolls back so that child 1 is again the first record when it is checked after the
        // refresh.
        listView.setSelection(0);
        App.idleUntil(() -> listView.getFirstVisiblePosition() == 0);

        // Adds a newer record for user 1 straight into the server data, with no address,
        // coordinates or photo, so it should come first after a refresh.
        App.server.data.getJSONArray("Signs").put(new JSONObject().put("ID", 8).put("UserID", 1).put("AddTime", "2026-12-07 09:00:00")
                .put("Content", "月度总结").put("Address", "").put("Longitude", "").put("Latitude", "").put("Photo", ""));
        // A pull refresh reloads only the first page, so the count goes back to 6 with the new
        // record on top.
        App.pull(page);
        App.idleUntil(() -> App.rowCount(page) == 6 && rowText(page, 1, R.id.CellContent_Text).equals("月度总结"));
    }

    @Test
    public void withoutAnAddressTheDeviceIsLocatedAgainTenSecondsLater() throws Exception {
        Index index = device(null);
        SignIndex page = open(index);
        // Without an address the marker is still placed at the fix.
        assertEquals(26.57, mapPoint(page, true)[0], 1e-9);
        assertEquals("当前位置：未获取", address(page));

        // Moves the device and gives it an address; the page picks it up on its next locating, and
        // the centre follows the new fix.
        locate(index, 26.60, 106.72, "贵州省贵阳市云岩区北京路8号");
        App.idleUntil(() -> address(page).equals("当前位置：贵州省贵阳市云岩区北京路8号"));
        assertEquals(26.60, mapPoint(page, false)[0], 1e-9);
    }

    @Test
    public void aRecordIsAddedWithANoteAndAPhoto() throws Exception {
        Index index = device("贵州省贵阳市南明区中华南路1号");
        SignIndex page = open(index);
        View addView = page.findViewById(R.id.SignIndex_AddView);
        // The add panel becomes visible after its show step, so the test waits before filling it.
        page.findViewById(R.id.SignIndex_Btn_Add).performClick();
        App.idleUntil(() -> addView.getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.SignIndex_AddView_EditText)).setText("拜访客户");
        ImageView photo = (ImageView) page.findViewById(R.id.SignIndex_AddView_TempPhoto);

        page.findViewById(R.id.SignIndex_AddView_Btn_Album).performClick();
        // The album button starts a pick with ACTION_GET_CONTENT for a result.
        Intent album = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/7");
        // The content resolver returns a 200-wide JPEG for this Uri, which the page reads when the
        // result arrives.
        shadowOf(index.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg(200)));
        shadowOf(index).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(200, shownWidth(photo));
        // Deleting the photo empties the preview, so the width reads 0.
        page.findViewById(R.id.SignIndex_AddView_Btn_DelImg).performClick();
        assertEquals(0, shownWidth(photo));

        // External storage is reported as mounted so the camera path can be used, and the stub
        // provider answers the media scan of the shot file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        page.findViewById(R.id.SignIndex_AddView_Btn_Photo).performClick();
        Intent camera = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(Environment.getExternalStorageDirectory(), "signImage.jpg");
        // The camera is told to write to signImage.jpg in external storage; the test writes a
        // 300-wide JPEG there itself.
        assertEquals(Uri.fromFile(shot), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(jpeg(300));
        }
        // The result comes back with null data, so the preview has to come from the file written
        // above.
        shadowOf(index).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(300, shownWidth(photo));

        page.findViewById(R.id.SignIndex_AddView_Btn_Submit).performClick();
        App.clickDialog("确定");
        // After a confirmed submit the panel is hidden and the list is reloaded with the new note
        // on top.
        App.idleUntil(() -> addView.getVisibility() == View.INVISIBLE && App.rowCount(page) == 6
                && rowText(page, 1, R.id.CellContent_Text).equals("拜访客户"));
        JSONArray signs = App.server.data.getJSONArray("Signs");
        // The new record is the last element of Signs; the coordinates are stored as strings of
        // the fix values.
        JSONObject sign = signs.getJSONObject(signs.length() - 1);
        assertEquals("贵州省贵阳市南明区中华南路1号", sign.getString("Address"));
        assertEquals("106.71", sign.getString("Longitude"));
        assertEquals("26.57", sign.getString("Latitude"));
        // The panel is reset, with both the note and the photo cleared.
        assertEquals("", App.text(page, R.id.SignIndex_AddView_EditText));
        assertEquals(0, shownWidth(photo));
        // The row's photo is the uploaded 300-wide image, loaded after the list shows.
        App.idleUntil(() -> shownWidth((ImageView) row(page, 1).findViewById(R.id.CellContent_Image)) == 300);
    }

    @Test
    public void aSignPhotoOpensFullScreen() throws Exception {
        Index index = device("贵州省贵阳市南明区中华南路1号");
        // keepUpload stores the base64 JPEG and returns its path on the server, which record 7,
        // shown in row 1, then refers to.
        String photo = App.server.keepUpload(Base64.encodeToString(jpeg(240), Base64.NO_WRAP));
        App.server.find("Signs", 7).put("Photo", photo);
        // A JSON null photo must hide the image just as an empty photo hides the one in row 3.
        App.server.find("Signs", 5).put("Photo", JSONObject.NULL); // a record the server knows no photo of
        SignIndex page = open(index);
        App.idleUntil(() -> row(page, 3) != null && shownWidth((ImageView) row(page, 1).findViewById(R.id.CellContent_Image)) == 240);
        assertEquals(View.GONE, row(page, 2).findViewById(R.id.CellContent_Image).getVisibility());
        assertEquals(View.GONE, row(page, 3).findViewById(R.id.CellContent_Image).getVisibility());

        row(page, 1).findViewById(R.id.CellContent_Image).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The full-screen page is passed the server's base address followed by the stored path.
        assertEquals("http://203.0.113.10/" + photo, intent.getStringExtra("imgUrl"));
        // The started intent is used to build the detail activity, which must load the same
        // 240-wide image.
        Activity detail = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
        App.idleUntil(() -> shownWidth((ImageView) detail.findViewById(R.id.SpaceImageDetail_Image)) == 240);
    }

    @Test
    public void thePageLeftAtOnceLocatesAndLoadsNothing() throws Exception {
        Index index = device("贵州省贵阳市南明区中华南路1号");
        SignIndex page = App.home(index, R.id.HomePage_Btn_Sign, SignIndex.class);
        // Closing the page this early has to cancel its delayed locating.
        page.closeFragment(); // before its first locating, half a second after it opens
        App.idleUntil(() -> index.getSupportFragmentManager().findFragmentByTag(SignIndex.class.getName()) == null);
        // The extra second lets any delayed locating run, so a null client shows that none was
        // started.
        App.idleFor(1000);
        assertNull(page.mLocationClient);
    }

    /**
     * An empty note is refused on the device. After that, with every token cleared, the submit
     * ends on the login page and no record is added.
     */
    @Test
    public void aRecordWithoutANoteOrWithAStaleLoginIsRefused() throws Exception {
        Index index = device("贵州省贵阳市南明区中华南路1号");
        SignIndex page = open(index);
        page.findViewById(R.id.SignIndex_Btn_Add).performClick();
        page.findViewById(R.id.SignIndex_AddView_Btn_Submit).performClick();
        assertEquals("请输入备注内容！", App.text(page, R.id.DropHUD));

        ((EditText) page.findViewById(R.id.SignIndex_AddView_EditText)).setText("拜访客户");
        // Clearing the server's tokens makes the current login stale.
        App.server.tokens.clear();
        page.findViewById(R.id.SignIndex_AddView_Btn_Submit).performClick();
        App.clickDialog("确定");
        App.idleUntil(() -> App.loginPage(index) != null);
        // Seven is the number of seeded records, so nothing was added.
        assertEquals(7, App.server.data.getJSONArray("Signs").length());
    }
}

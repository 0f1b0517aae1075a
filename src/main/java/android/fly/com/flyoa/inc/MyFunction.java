/*
 * Shared helpers for the pages: unit conversion, network and storage checks, JSON and list
 * conversion, dates, hashing, picture decoding and compression, and reflective method and class
 * lookup. The static fields hold state that all pages share, and getImageLoader hands every caller
 * the same ImageLoader. Most helpers catch their own exceptions and return null, "" or false, so
 * callers check the result rather than catch.
 */
package android.fly.com.flyoa.inc;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers of the pages and adapters, and the state shared by all of them: the logged-in
 * user's row (written by User) and the screen size in dp (written by Index).
 */
public class MyFunction {
    /**
     * This is empty until the login code fills it; readers must allow for missing keys.
     */
    public static ContentValues userDic = new ContentValues();
    /**
     * This and screenHeight stay 0 until Index sets them on start.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private static ImageLoader imageLoader = null;
    /**
     * findClass tries these packages in this order, and the first match wins.
     */
    private static final String[] controllerPackages = {"article", "chart", "contactbook", "homepage", "index", "process", "sign", "user", "usercomment", "weibo"};

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; at density 2.0, 10.3 dp gives 20.6 +
        // 0.5, which becomes 21 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 1.5, 25 px gives 16.67 + 0.5, which becomes 17 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public float getTextViewLength(TextView textView, String text) {
        return textView.getPaint().measureText(text);
    }

    public boolean isEnableInternet(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A missing active network counts as offline, and so does any exception, such as a
            // missing permission.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public ImageLoader getImageLoader(Context context) {
        // Created lazily and kept in a static field, so all pages share one bitmap cache.
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Every value is kept as text (nested objects and arrays as their JSON text), so callers read
     * it with getAsInteger, getAsString or new JSONArray(...); a JSON null stays null.
     */
    public ContentValues jsonObjectToContentValues(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            if (value == null || value == JSONObject.NULL) {
                contentValues.putNull(key);
            } else {
                contentValues.put(key, value.toString());
            }
        }
        return contentValues;
    }

    public JSONObject hashMapToJSONObject(Map<String, ?> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                // A List value becomes a JSONArray through listToJSONArr; other values are put as
                // they are.
                jsonObject.put(entry.getKey(), value instanceof List ? listToJSONArr((List<?>) value) : value);
            }
        } catch (Exception e) {}
        return jsonObject;
    }

    public JSONArray listToJSONArr(List<?> list) {
        JSONArray jsonArray = new JSONArray();
        for (Object item : list) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    public List<String> jsonArrToList(JSONArray jsonArray) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    public List<String> strArrToList(String[] strArr) {
        List<String> list = new ArrayList<String>();
        for (String item : strArr) {
            list.add(item);
        }
        return list;
    }

    public String joinArr(List<String> list) {
        return joinArr(list, ",");
    }

    public String joinArr(List<String> list, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes only between items: ["a","b"] gives "a,b", and an empty list
            // gives "".
            if (i > 0) {
                text.append(separator);
            }
            text.append(list.get(i));
        }
        return text.toString();
    }

    public int getListIndex(List<String> list, String item) {
        return list.indexOf(item);
    }

    public String formatNumTo2W(int num) {
        // Pads 7 to "07"; 12 stays "12".
        return num < 10 ? "0" + num : "" + num;
    }

    /**
     * year, month (1-12), day, hour and minute of now.
     */
    public ContentValues getNowTime() {
        Calendar calendar = Calendar.getInstance();
        ContentValues nowTime = new ContentValues();
        nowTime.put("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH starts at 0 for January, hence the +1.
        nowTime.put("month", calendar.get(Calendar.MONTH) + 1);
        nowTime.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        nowTime.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
        nowTime.put("minute", calendar.get(Calendar.MINUTE));
        return nowTime;
    }

    /**
     * The date part of a "yyyy-MM-dd HH:mm:ss" time.
     */
    public String timeToDate(String time) {
        if (time == null) {
            return "";
        }
        int space = time.indexOf(" ");
        // With no space, the whole string is returned as the date.
        return space == -1 ? time : time.substring(0, space);
    }

    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes as two hex digits, giving 32 lowercase
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getAsset(Context context, String path) {
        try {
            // A missing or unreadable asset yields "".
            return readText(context.getAssets().open(path));
        } catch (Exception e) {
            return "";
        }
    }

    /** Reads the stream whole as UTF-8 text and closes it. */
    public static String readText(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        return outputStream.toString("UTF-8");
    }

    /**
     * Decodes a picture; with isSample a large one is scaled down by a power of two to at most
     * 1024 px on its longer side.
     */
    public Bitmap getBitmapFromUri(Context context, Uri uri, boolean isSample) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (isSample) {
                // This pass reads only the size into options; with inJustDecodeBounds set, no
                // bitmap is returned.
                options.inJustDecodeBounds = true;
                InputStream boundsStream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(boundsStream, null, options);
                boundsStream.close();
                int sampleSize = 1;
                // For a 4000×3000 picture: 4000/1 and 4000/2 are over 1024, 4000/4 = 1000 is not,
                // so sampleSize is 4.
                while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
                    sampleSize *= 2;
                }
                // A fresh Options clears inJustDecodeBounds, which would otherwise make the real
                // decode return no bitmap.
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
            }
            // The stream is opened again because the bounds pass has consumed the first one.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Re-encodes the picture as JPEG, lowering the quality until it is under 200 KB.
     */
    public Bitmap compress(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // Quality steps 90, 80, down to 10; at 10 the loop stops even if the picture is still over
        // 200 KB.
        while (outputStream.size() > 200 * 1024 && quality > 10) {
            outputStream.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        byte[] bytes = outputStream.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If the JPEG bytes fail to decode, the original bitmap is returned unchanged.
        return compressed != null ? compressed : bitmap;
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        // NO_WRAP keeps the Base64 text on one line, with no newlines inside it.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Calls public void methodName(View) of target, inherited ones too; a target without it is
     * left alone.
     */
    public void callMethod(Object target, String methodName, View view) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = target.getClass().getMethod(methodName, View.class);
            method.invoke(target, view);
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            System.out.println("callMethod Exception:" + e);
        }
    }

    /**
     * The page class a link's Controller names, looked up in the app's page packages.
     */
    public Class<?> findClass(String controller) {
        for (String packageName : controllerPackages) {
            try {
                // The first package holding a class of this name wins; null is returned if none
                // does.
                return Class.forName("android.fly.com.flyoa." + packageName + "." + controller);
            } catch (ClassNotFoundException e) {}
        }
        return null;
    }
}

/*
 * Checks for a newer app version. checkUpdate sends a GET through APIRequest, and APIRequest calls
 * checkUpdateCall back by name on its worker thread. checkUpdateCall moves the work to the main
 * thread through myHandler, compares the server's VersionCode with the installed versionCode, and
 * either offers the download in a dialog or shows a tip. isShowTip is set by each check and read
 * later in the callback, so overlapping checks share the last value.
 */
package android.fly.com.flyoa.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.inc.MyHandler;
import android.fly.com.flyoa.myui.MyDialog;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The software update: asks the server for the app's latest version and offers its download
 * when it is newer than this one.
 */
public class UpdateApp {
    private Context myContext;
    private APIRequest apiRequest;
    /**
     * Tied to the main looper, because Toast and the dialog must run on the UI thread while the
     * callback arrives on a worker.
     */
    private MyHandler myHandler = new MyHandler();
    private boolean isShowTip = false;

    public UpdateApp(Context context) {
        myContext = context;
        apiRequest = new APIRequest(context, this);
    }

    /**
     * With showTip, says so too when this version is the latest or the server can't be reached.
     */
    public void checkUpdate(boolean showTip) {
        isShowTip = showTip;
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        // No LessUrl is given, so there is no fallback server if this request fails.
        requestDataDic.put("ScriptPath", "api/app/Update.php");
        apiRequest.get(requestDataDic, "checkUpdateCall");
    }

    public void checkUpdateCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    // APIRequest passes "" when no server answered, which is reported as a network
                    // failure.
                    if (returnText.length() == 0) {
                        showTip("网络连接失败，请稍后再试！");
                        return;
                    }
                    JSONObject rowVersion = new JSONObject(returnText).getJSONObject("RowVersion");
                    int versionCode = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode;
                    // The update is offered only when the server's code is strictly higher; an
                    // equal code counts as up to date.
                    if (rowVersion.getInt("VersionCode") > versionCode) {
                        // The server's Url is a path that is appended to the download base.
                        offerDownload(rowVersion.getString("VersionName"), "http://203.0.113.10/" + rowVersion.getString("Url"));
                    } else {
                        showTip("已是最新版本");
                    }
                } catch (Exception e) {
                    // A body without RowVersion, or without VersionCode, VersionName or Url, ends
                    // up here with no tip shown.
                    System.out.println("checkUpdateCall Exception:" + e);
                }
            }
        });
    }

    private void showTip(String text) {
        if (isShowTip) {
            Toast.makeText(myContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    private void offerDownload(String versionName, final String url) {
        new MyDialog.Builder(myContext).setTitle("软件更新").setMessage("发现新版本 " + versionName + "，是否下载？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ACTION_VIEW leaves the download to whichever app handles the URL;
                        // serverUrl applies the flyoa.server setting to it first.
                        myContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APIRequest.serverUrl(url))));
                    }
                }).create().show();
    }
}

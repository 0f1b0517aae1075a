package android.fly.com.flyoa.inc;

import android.content.Context;
import android.content.Intent;

/**
 * The count on the app's launcher icon. The launcher is the device's: the app tells it the count
 * by the badge broadcast that launchers listen to.
 */
public class MyBadgeUtil {
    public static void resetBadgeCount(Context context) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // A count of 0 clears the badge.
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // This must be the full name of the launcher activity, since launchers match it to the
        // icon.
        intent.putExtra("badge_count_class_name", "android.fly.com.flyoa.index.Index");
        context.sendBroadcast(intent);
    }
}

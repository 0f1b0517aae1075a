package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push service SDK, which can't be had here: no device registers with a
 * push server, so the registration id is empty; the alias and tags the app sets are kept, and
 * nothing is pushed.
 */
public class JPushInterface {
    public static String alias = null;
    public static Set<String> tags = null;

    public static String getRegistrationID(Context context) {
        return "";
    }

    /**
     * The callback is never called here, unlike JPush, which reports the result to it.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, Object callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
    }
}

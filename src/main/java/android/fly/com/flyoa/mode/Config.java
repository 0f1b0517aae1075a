/*
 * Keeps the app settings in the private SharedPreferences file "Config". detail reads them with
 * defaults, and change writes any keys given.
 */
package android.fly.com.flyoa.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept across restarts: FontSize (14 unless changed), and the UserName and
 * Token of the last login, which User writes.
 */
public class Config {
    private SharedPreferences preferences;

    public Config(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    public ContentValues detail() {
        ContentValues configDic = new ContentValues();
        // A missing setting reads as 14 for FontSize and "" for the texts.
        configDic.put("FontSize", preferences.getInt("FontSize", 14));
        configDic.put("UserName", preferences.getString("UserName", ""));
        configDic.put("Token", preferences.getString("Token", ""));
        return configDic;
    }

    public void change(ContentValues configDic) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : configDic.keySet()) {
            if (key.equals("FontSize")) {
                // Only FontSize is stored as an int; every other key is stored as text.
                editor.putInt(key, configDic.getAsInteger(key));
            } else {
                editor.putString(key, configDic.getAsString(key));
            }
        }
        // commit writes the file before returning, so a detail call right after sees the change.
        editor.commit();
    }
}

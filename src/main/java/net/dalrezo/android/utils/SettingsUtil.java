/*
 * Reads the screenshot quality from the default shared preferences, where it is stored as a string
 * under the key_screen_shot_quality key with "2" as default.
 */
package net.dalrezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.dalrezo.android.R;

public class SettingsUtil {
    public static int getScreenShotQuality(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String quality = sharedPrefs.getString(context.getResources().getString(R.string.key_screen_shot_quality), "2");
        // A stored value that is not numeric makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(quality);
    }
}

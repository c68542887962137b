/*
 * Reads and writes strings and ints in the app's default shared preferences, and keeps a random
 * unique id there. Every write uses commit, so the value is stored by the time the call returns.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class SharedPrefsUtils {

    public static String getSharedPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setSharedPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getSharedPrefInt(Context context, String key) {
        // Integer.MIN_VALUE stands for a missing key, so a stored 0 can still be told apart.
        return prefs(context).getInt(key, Integer.MIN_VALUE);
    }

    public static void setSharedPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * @return the id saved under key, or a new random one, which is saved
     */
    public static String getUniqueID(Context context, String key) {
        String uniqueID = getSharedPref(context, key);
        // An empty stored string counts as no id. The new UUID is saved, so later calls, such as
        // ConstantValues.getDeviceId, return the same one.
        if (uniqueID.isEmpty()) {
            uniqueID = UUID.randomUUID().toString();
            setSharedPref(context, key, uniqueID);
        }
        return uniqueID;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}

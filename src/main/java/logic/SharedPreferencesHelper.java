/*
 * Static helpers that save and read dates, strings and booleans in the default SharedPreferences,
 * each reaching it through the context of MainActivity.getInstance(). The save methods write
 * synchronously with commit and let exceptions propagate, while the read methods swallow any
 * exception and return a fallback.
 */
package logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvoto.next.bijenradar.MainActivity;

import java.util.Date;

public class SharedPreferencesHelper {

    private static final String TAG = "SharedPreferencesHelper";

    public static void saveDate(String name, Date date){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        // Stored as milliseconds since the epoch so getDate can rebuild it; a null date throws
        // here.
        editor.putLong(name, date.getTime());
        editor.commit();
    }

    public static Date getDate(String name){
        Date date = null;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance().getApplicationContext());
            long milliSeconds = sp.getLong(name, 0);

            // Zero doubles as the missing-key marker, so a date saved at exactly the epoch also
            // reads back as null.
            if(milliSeconds != 0){
                date = new Date(milliSeconds);
            }
        } catch (Exception e){
        }
        return date;
    }

    public static void saveString(String name, String stringToSave){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(name, stringToSave);
        editor.commit();
    }

    public static String getString(String name){
        String string = "";
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance().getApplicationContext());
            // Returns the empty string both for a missing key and when the lookup fails.
            string = sp.getString(name, "");
        } catch (Exception e){
            ;
        }
        return string;
    }

    public static void saveBoolean(String name, boolean boolean_){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(name, boolean_);
        editor.commit();
    }

    public static boolean getBoolean(String name, boolean defaultValue){
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance().getApplicationContext());
            // defaultValue is overwritten only when the read succeeds, so any failure returns the
            // caller's default.
            defaultValue = sp.getBoolean(name, defaultValue);
        } catch (Exception e){
            ;
        }
        return defaultValue;
    }
}

package logic;

import android.app.Activity;

import com.cyvoto.next.bijenradar.MainActivity;
import com.cyvoto.next.bijenradar.R;

import utils.SharedPrefsUtils;

public class ConstantValues {

    /**
     * The id this device sends as deviceToken: the same UserID that push registration sends.
     */
    public static String getDeviceId() {
        Activity activity = MainActivity.getInstance();
        return SharedPrefsUtils.getUniqueID(activity, activity.getString(R.string.PREF_UNIQUE_ID));
    }
}

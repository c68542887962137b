/*
 * Returns true only when Google Play services on the device report SUCCESS, checked against the
 * running MainActivity.
 */
package logic;

import com.cyvoto.next.bijenradar.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesHelper {

    public static boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.getInstance())
                == ConnectionResult.SUCCESS;
    }
}

/*
 * Reports whether the device has an active network that is up, asking the ConnectivityManager of
 * the running MainActivity; having no active network counts as not connected.
 */
package logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvoto.next.bijenradar.MainActivity;

public class ConnectionManager {

    public static boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) MainActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

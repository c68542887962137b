/*
 * Registers the device with Google Cloud Messaging and reports the registration ID to the app's
 * push server. register uses the stored ID and app version to decide whether a fresh GCM
 * registration is needed. The background registration and the reuse path both end in
 * storeRegistrationId and sendRegistrationIdToBackend. These two share state through
 * SharedPrefsUtils, because the send step reads the ID from preferences rather than from its
 * argument.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvoto.next.bijenradar.MainActivity;
import com.cyvoto.next.bijenradar.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logic.VolleySingleton;

import org.json.JSONObject;

public class PushNotificationsHelper {

    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String TAG = "Pushnotificationhelper";
    /**
     * Created lazily on the background thread at the first registration.
     */
    GoogleCloudMessaging gcm;
    Context context;


    public PushNotificationsHelper(Context context) {
        this.context = context;
    }


    public void register() {
        String regid = SharedPrefsUtils.getSharedPref(context, context.getResources().getString(R.string.PREF_REGISTRATION_ID));
        int oldVersion = SharedPrefsUtils.getSharedPrefInt(context, context.getResources().getString(R.string.PREF_APP_VERSION));
        int newVersion = getAppVersion();

        // A missing ID or a changed versionCode forces a new registration, otherwise the stored ID
        // is sent again; for example, a saved version 3 with the app now at 4 re-registers.
        if(regid== null || regid.isEmpty() || oldVersion != newVersion) {
            registerInBackground();
        } else {
            // Sending before storing works here only because the ID being sent is already in
            // preferences.
            sendRegistrationIdToBackend(regid);
            storeRegistrationId(regid);
        }
    }

    /**
     * Get app version.
     *
     * @return app version.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Must run before the send, since sendRegistrationIdToBackend reads the ID
                    // back from preferences.
                    storeRegistrationId(regid);
                    sendRegistrationIdToBackend(regid);

                } catch (IOException ex) {
                    // On failure nothing is stored, so the next register call tries again.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        }.execute(null, null, null);

    }

    private void storeRegistrationId(String regId){
        SharedPrefsUtils.setSharedPref(context, context.getResources().getString(R.string.PREF_REGISTRATION_ID), regId);
        // Saving the current versionCode alongside the ID is what lets register detect an app
        // update later.
        SharedPrefsUtils.setSharedPrefInt(context, context.getResources().getString(R.string.PREF_APP_VERSION), getAppVersion());

    }

    /**
     * The posted token is read from preferences under PREF_REGISTRATION_ID, together with the
     * stored unique user ID.
     */
    private void sendRegistrationIdToBackend(String regId){
        String registriationId = SharedPrefsUtils.getSharedPref(context, context.getResources().getString(R.string.PREF_REGISTRATION_ID));
        String userID = SharedPrefsUtils.getUniqueID(context, context.getResources().getString(R.string.PREF_UNIQUE_ID));
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("DeviceToken", registriationId);
        params.put("PhoneType", "Android");

        // The POST is skipped entirely when no ID is stored; the server's reply is only logged,
        // and a failure is not retried.
        if(!(registriationId == null || registriationId.isEmpty())){
            String  urlRegisterPoints = context.getResources().getString(R.string.server_url_push);
            RequestQueue rq = VolleySingleton.getInstance(MainActivity.getInstance()).getRequestQueue();

            CustomVolleyRequest jsonObjectRequest = new CustomVolleyRequest(Request.Method.POST,urlRegisterPoints, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v(TAG, "success");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v(TAG, "failure");
                }
            });
            rq.add(jsonObjectRequest);
        }
    }
}

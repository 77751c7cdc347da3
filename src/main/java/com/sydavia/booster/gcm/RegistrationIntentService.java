/*
 * Gets a GCM registration token for the project number in the app resources, publishes it to
 * Config.gcm_token and compares it with the token saved in the default shared preferences. If the
 * saved token differs, the old one is sent for unregistration; if nothing is saved after that, the
 * new token is sent for registration. Backend replies arrive in onData, which reads their text as
 * a boolean and saves the token only after a successful registration. Any exception removes the
 * saved token.
 */
package com.sydavia.booster.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sydavia.booster.Config;
import com.sydavia.booster.R;
import com.sydavia.booster.WebService;
import com.sydavia.booster.XmlElement;
import com.google.android.gms.iid.InstanceID;

import org.apache.http.message.BasicNameValuePair;

public class RegistrationIntentService extends IntentService implements WebService.Listener {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    private String mAppId;
    private String mToken;
    /**
     * Token of the registration request in flight, stored by its callback just before onData runs,
     * because onData receives no token to save.
     */
    private String mRegisteredToken;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            mToken = instanceID.getToken(getString(R.string.google_project_no),
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token: " + mToken);
            Config.gcm_token =  mToken;

            // Must be read before either backend call below, since both send it as applicationId.
            mAppId = intent.getStringExtra("appId");

            // Null on first run or after the failure path removed the entry, which leads straight
            // to registration.
            String regId = sharedPreferences.getString(getString(R.string.pref_gcm_token), null);

            // A changed token replaces the previously registered one
            if ((regId != null) && !mToken.equals(regId)) {
                unregisterWithSydaVia(regId);
                regId = null;
            }

            if (regId == null) {
                // Registration required, register with backend
                registerWithSydaVia(mToken);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Dropping the stored token makes the next run register again.
            sharedPreferences.edit().remove(getString(R.string.pref_gcm_token)).apply();
        }
    }

    private void registerWithSydaVia(String token) {
        // A lambda is used instead of this so the token captured here reaches mRegisteredToken
        // before onData reads it.
        WebService ws = new WebService(getApplicationContext(), getString(R.string.sydavia_gcm_registration), (result, requestCode) -> {
            mRegisteredToken = token;
            onData(result, requestCode);
        }, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Register);
        ws.execute(
                    new BasicNameValuePair("applicationId", mAppId),
                    new BasicNameValuePair("deviceToken", token),
                    new BasicNameValuePair("deviceType", "Android"),
                    new BasicNameValuePair("messagingService", "GCM"));
    }

    private void unregisterWithSydaVia(String token) {
        // Passes this directly, since onData only logs for unregistration and needs no token.
        WebService ws = new WebService(getApplicationContext(), getString(R.string.sydavia_gcm_unregistration), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Unregister);
        ws.execute(
                new BasicNameValuePair("applicationId", mAppId),
                new BasicNameValuePair("deviceToken", token),
                new BasicNameValuePair("deviceType", "Android"));
    }

    @Override
    public void onData(String result, WebService.RequestCode requestCode) {
        XmlElement xml = new XmlElement(result);
        // parseBoolean yields true only for text equal to "true", ignoring case; any other text,
        // or null, counts as failure.
        boolean status = Boolean.parseBoolean(xml.getText());

        switch (requestCode) {
            case GCM_Register:
                if (status) {
                    // Remember the registered token so it is not sent again
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // commit writes synchronously, so the saved token is on disk before the
                    // success log.
                    sharedPreferences.edit().putString(getString(R.string.pref_gcm_token), mRegisteredToken).commit();
                    Log.d(TAG, "Device registered with server: " + result);
                    return;
                }
                Log.d(TAG, "Failed to registered device with server: " + result);
                break;
            // Unregistration replies are only logged, whatever their status.
            case GCM_Unregister:
                Log.d(TAG, "Removed device registration from the server: " + result);
                break;
        }
    }
}

/*
 * Runs RegistrationIntentService under Robolectric against the in-memory DeviceServer, checking
 * the token left in the default preferences and the device pairs the server holds.
 */
package com.sydavia.booster.gcm;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.sydavia.backend.DeviceServer;
import com.sydavia.booster.Config;
import com.sydavia.booster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final String key = RuntimeEnvironment.getApplication().getString(R.string.pref_gcm_token);
    private final HttpServer server = DeviceServer.start();

    public RegistrationIntentServiceTest() throws Exception {
        // Runs each AsyncTask's background work on the calling thread, so the HTTP call completes
        // inside handleIntent.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String run(Intent intent) {
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        // onPostExecute is posted to the main looper; idling it delivers the answer before the
        // preference is read.
        ShadowLooper.idleMainLooper();
        return prefs.getString(key, null);
    }

    @Test
    public void registersOnceAndSwapsAChangedToken() {
        Intent intent = new Intent().putExtra("appId", "app");
        Config.gcm_token = null;
        // The first run must register exactly the pair of app id and stored token; removing it
        // lets the next run show nothing new gets registered.
        assertTrue(DeviceServer.devices.remove(List.of("app", run(intent))));
        assertEquals(Config.gcm_token, run(intent));
        assertTrue(DeviceServer.devices.isEmpty());

        // A stale stored token the server still knows must be replaced, leaving only the pair with
        // the current token.
        prefs.edit().putString(key, "old").commit();
        DeviceServer.devices.add(List.of("app", "old"));
        assertEquals(Config.gcm_token, run(intent));
        assertEquals(Set.of(List.of("app", Config.gcm_token)), DeviceServer.devices);
    }

    @Test
    public void leavesTokenUnstoredWhenRefusedOrUnreachable() {
        // A registration without an app id, and one sent after the server stops, must both leave
        // no token stored.
        assertNull(run(new Intent()));
        server.stop(0);
        assertNull(run(new Intent().putExtra("appId", "app")));
    }
}

/*
 * Robolectric test of the telemetry client's buffering. One log is recorded before app info and
 * the data access object are set and one after. A manager that reads settings from a local backend
 * returning telemetry 1 is then attached. The test waits for both logs in the table, reads the
 * packed form from observeLogs, checks the shared info block and the two logs, and flattens them
 * to check that each carries the app id and its own tracked parameter.
 */
package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.first;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorrovia.sdk.ubform.database.telemetry.dao.LogDao;
import com.lorrovia.sdk.ubform.db.LorroviaDatabase;
import com.lorrovia.sdk.ubform.net.http.UbServiceClient;
import com.lorrovia.sdk.ubform.sdk.manager.ACDeviceManager;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;
import com.lorrovia.sdk.ubform.telemetry.JsonLogMapper;
import com.lorrovia.sdk.ubform.telemetry.UbTelemetryClient;
import com.lorrovia.sdk.ubform.utils.MainThreadDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlinx.coroutines.CoroutineScopeKt;

/**
 * N5: telemetry logs recorded before the store exists are kept, stored once it is attached, and
 * observed packed under one info block once the backend settings allow tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class UbTelemetryClientTest {

    @Test
    public void storesBufferedLogsAndPacksThemForUpload() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            backend.putSettings("n5-app", "{\"telemetry\":1}");
            Application app = RuntimeEnvironment.getApplication();
            LogDao dao = new LogDao(LorroviaDatabase.Companion.initialize(app).getWritableDatabase());
            // Empties the log table first, so the count of 2 waited for below means exactly this
            // test's two logs.
            first(dao.deleteAll());
            // The client runs its coroutines on the main-thread dispatcher, which waitFor drives
            // by idling the main looper.
            UbTelemetryClient telemetry = new UbTelemetryClient(CoroutineScopeKt.CoroutineScope(MainThreadDispatcher.INSTANCE),
                    new JsonLogMapper());

            // Recorded while neither app info nor the dao is set; the test expects it to be kept
            // and stored later.
            telemetry.createRecorder(new JSONObject().put("m", "loadFeedbackForm")).trackParameter("formId", "n5-form").stop();
            telemetry.setAppInfo(AppInfo.Companion.create(app, "n5-app"));
            // The dao is set between the two recordings, so one log waits in the client and the
            // other can be stored as soon as it stops.
            telemetry.setDao(dao);
            telemetry.createRecorder(new JSONObject().put("m", "sendEvent")).trackParameter("event", "n5_screen").stop();
            telemetry.setManager(new ACDeviceManager(new UbServiceClient(backend.getBaseUrl()), "n5-app"));
            // Both conditions must hold: a manager is set and the table count has reached 2.
            waitFor("the tracking settings and stored logs",
                    () -> telemetry.getManager() != null && first(dao.observeCount()) == 2);

            JSONObject packed = new JSONObject(first(telemetry.observeLogs()));
            assertEquals("n5-app", packed.getJSONObject("i").getString("appId"));
            JSONArray logs = packed.getJSONArray("logs");
            assertEquals(2, logs.length());
            // flattenLogs turns the packed object back into one log per entry, and each entry is
            // expected to carry the info block again.
            JSONArray flattened = new JsonLogMapper().flattenLogs(packed.toString());
            assertEquals(2, flattened.length());
            for (int i = 0; i < 2; i++) {
                JSONObject log = flattened.getJSONObject(i);
                assertEquals("n5-app", log.getJSONObject("i").getString("appId"));
                String m = log.getString("m");
                // Logs may come in either order, so each is checked by its m: loadFeedbackForm
                // expects formId n5-form, and the other one expects event n5_screen.
                assertEquals(m.equals("loadFeedbackForm") ? "n5-form" : "n5_screen",
                        log.getJSONObject("p").getString(m.equals("loadFeedbackForm") ? "formId" : "event"));
            }
        }
    }
}

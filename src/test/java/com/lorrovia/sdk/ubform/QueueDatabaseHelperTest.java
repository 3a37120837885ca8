package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrovia.sdk.ubform.database.QueueDatabaseHelper;
import com.lorrovia.sdk.ubform.di.ComponentHolder;
import com.lorrovia.sdk.ubform.net.FeedbackPayload;
import com.lorrovia.sdk.ubform.net.http.UbServiceClient;
import com.lorrovia.sdk.ubform.sdk.field.model.TextFieldModel;
import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel;
import com.lorrovia.sdk.ubform.sdk.form.FormType;
import com.lorrovia.sdk.ubform.sdk.form.model.FormData;
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel;
import com.lorrovia.sdk.ubform.sdk.passiveform.PassiveSubmissionManager;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * N4: feedback given offline waits in QueueDatabaseHelper and is sent, then deleted, once the
 * connection is back.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueDatabaseHelperTest {

    private static final String FORM = "{\"id\":\"n4-form\",\"title\":\"Feedback\",\"pages\":[{\"fields\":"
            + "[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\"}]}]}";

    @Test
    public void queuesFeedbackWhileOfflineAndResendsItOnReconnect() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            backend.putForm("n4-form", FORM);
            Application app = RuntimeEnvironment.getApplication();
            boolean[] initialised = {false};
            UbFormManager.instance.initialize(app, "n4-app", new UbServiceClient(backend.getBaseUrl()), () -> initialised[0] = true);
            waitFor("the initialisation", () -> initialised[0]);
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);

            FormModel form = new FormModel(new FormData(FormType.PASSIVE_FEEDBACK, FORM, null));
            ((TextFieldModel) form.getFormData().getFields().get(0)).setFieldValue("Sent later");
            PassiveSubmissionManager manager = ComponentHolder.ComponentHolderSingleton.INSTANCE.get()
                    .find(PassiveSubmissionManager.class);
            manager.submitPassiveForm(form, new ClientModel(UbFormManager.instance.getCustomVariables()));

            QueueDatabaseHelper queue = QueueDatabaseHelper.getInstance(app);
            List<FeedbackPayload> queued = queued(queue);
            assertEquals(1, queued.size());
            assertEquals("Sent later", new JSONObject(queued.get(0).getData()).getJSONObject("data").getString("comment"));
            assertTrue(backend.getFeedback().isEmpty());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("the resubmission", () -> backend.getFeedback().size() == 1 && queued(queue).isEmpty());
            JSONObject sent = backend.getFeedback().get(0).getJSONObject("feedback");
            assertEquals(queued.get(0).getId(), sent.getString("id"));
            assertEquals("Sent later", sent.getJSONObject("data").getString("comment"));
        }
    }

    private static List<FeedbackPayload> queued(QueueDatabaseHelper queue) {
        List<FeedbackPayload> ours = new ArrayList<>();
        for (FeedbackPayload payload : queue.getRequests()) {
            if (payload.getData().contains("\"n4-form\"")) ours.add(payload);
        }
        return ours;
    }
}

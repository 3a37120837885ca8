package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.findEditText;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrovia.sdk.ubform.net.http.UbServiceClient;
import com.lorrovia.sdk.ubform.sdk.UbScreenshot;
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult;
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel;
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel;
import com.lorrovia.sdk.ubform.sdk.form.FeedbackFormFragment;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * N2: the passive feedback form loaded through b_2.b.e and shown in root_layout of feedback_layout,
 * as FeedbackActivity does (FeedbackActivity itself is still out of the build: KProgressHUD is
 * missing), sent with its screenshot through PassiveSubmissionManager and closed by the
 * com.lorrovia.closeForm broadcast. MyApp is still out of the build, hence the plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackFormFragmentTest {

    @Test
    public void sendsThePassiveFormWithItsScreenshot() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            Application app = RuntimeEnvironment.getApplication();
            String formId = app.getString(com.zenrevo.welcome.R.string.lorrovia_form_id);
            backend.putForm(formId, "{\"id\":\"" + formId + "\",\"title\":\"Feedback\",\"submitText\":\"Send\",\"pages\":"
                    + "[{\"fields\":[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\",\"required\":true},"
                    + "{\"type\":\"screenshot\",\"id\":\"screenshot\",\"title\":\"Screenshot\"}]}]}");
            initialise(app, backend);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.setContentView(com.zenrevo.welcome.R.layout.feedback_layout);
            List<FeedbackResult> results = new ArrayList<>();
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    results.add(intent.getParcelableExtra("feedbackResult"));
                }
            }, new IntentFilter("com.lorrovia.closeForm"));
            String[] submitText = {null};
            b_2.b.e(formId, new d_2() {
                @Override
                public void b(com.lorrovia.sdk.ubform.sdk.form.d_2 formHost) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(com.zenrevo.welcome.R.id.root_layout, formHost.G(), "FeedbackActivity").commitNow();
                }

                @Override
                public void a() {
                }

                @Override
                public void c(String text) {
                    submitText[0] = text;
                }
            });
            waitFor("the form", () -> submitText[0] != null);
            assertEquals("Send", submitText[0]);

            FeedbackFormFragment form = (FeedbackFormFragment) activity.getSupportFragmentManager().findFragmentByTag("FeedbackActivity");
            View formView = activity.findViewById(com.zenrevo.welcome.R.id.root_layout).findViewById(R.id.ub_form_view);
            byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
            File file = new File(app.getCacheDir(), "n2-screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            for (FieldModel<?> field : form.requireFormModel().getFormData().getFields()) {
                if (field instanceof ScreenshotFieldModel) {
                    ((ScreenshotFieldModel) field).setFieldValue(new UbScreenshot(Uri.fromFile(file)));
                }
            }
            findEditText(formView).setText("The door opens late");
            formView.findViewById(R.id.ub_form_submit).performClick();

            waitFor("the feedback and its screenshot",
                    () -> backend.getFeedback().size() == 1 && backend.getFeedback().get(0).has("screenshot"));
            JSONObject stored = backend.getFeedback().get(0);
            assertEquals(formId, stored.getJSONObject("feedback").getString("formId"));
            assertEquals("The door opens late", stored.getJSONObject("feedback").getJSONObject("data").getString("comment"));
            assertArrayEquals(image, Base64.decode(stored.getString("screenshot"), Base64.NO_WRAP));
            assertTrue(results.get(0).isSent());
        }
    }

    @Test
    public void reportsAFormTheBackendDoesNotHold() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            initialise(RuntimeEnvironment.getApplication(), backend);
            boolean[] failed = {false};
            b_2.b.e("n2-unknown-form", new d_2() {
                @Override
                public void b(com.lorrovia.sdk.ubform.sdk.form.d_2 formHost) {
                }

                @Override
                public void a() {
                    failed[0] = true;
                }

                @Override
                public void c(String text) {
                }
            });
            waitFor("the failure callback", () -> failed[0]);
        }
    }

    private static void initialise(Application app, FeedbackBackendStandIn backend) {
        boolean[] initialised = {false};
        b_2.b.c(app, "n2-app", new UbServiceClient(backend.getBaseUrl()), () -> initialised[0] = true);
        waitFor("the initialisation", () -> initialised[0]);
    }
}

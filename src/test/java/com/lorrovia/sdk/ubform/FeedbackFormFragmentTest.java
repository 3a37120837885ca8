/*
 * Robolectric tests that drive the app from MainActivity to the feedback screen against a local
 * backend bound to the app's configured port. openFeedbackFromHome sets preferences, creates the
 * service, starts MainActivity and HomeActivity, taps the feedback button and runs until
 * FeedbackActivity is current. The service it creates is destroyed after each test. One test puts
 * a form with a required comment and a screenshot field, fills both, and checks the one stored
 * feedback, its decoded screenshot and that the activity finishes. The other leaves the backend
 * without the form and expects the activity to finish on its own.
 */
package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.backendAtTheAppSetting;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.findEditText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorrovia.sdk.ubform.sdk.UbScreenshot;
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel;
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel;
import com.lorrovia.sdk.ubform.sdk.form.FeedbackFormFragment;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.activity.HomeActivity;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.util.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * N2: the home tab's feedback button opens FeedbackActivity, which loads lorrovia_form_id from the
 * backend of ub_backend_url (the SDK as MainActivity initialised it) into root_layout through
 * FeedbackFormFragment; the form is sent with its screenshot through PassiveSubmissionManager and
 * the com.lorrovia.closeForm broadcast closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormFragmentTest {

    /**
     * Set by openFeedbackFromHome so tearDown can destroy it; it stays null if a test fails before
     * that point.
     */
    private ServiceController<LinphoneService> linphone;

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
    }

    /** MainActivity started (it initialises the SDK), its home tab open, the feedback button tapped. */
    private ProgramDriver openFeedbackFromHome(Application app) {
        // the app version was already checked today (no update server is asked)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("app_upgrade_request_time", CommonUtils.formatTimestampDate(System.currentTimeMillis())).commit();
        // Both preferences are committed synchronously before any activity starts, so they are
        // already stored when MainActivity is created.
        app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        // The service is only created here, before MainActivity, and is destroyed in tearDown.
        linphone = Robolectric.buildService(LinphoneService.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, LinphoneService.class)).create();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app, MainActivity.class));
        // HomeActivity is started by the driver itself and run for 500 ms so that its views exist
        // before the button is clicked.
        driver.start(HomeActivity.class, new Intent(app, HomeActivity.class)).run(500);
        driver.current.findViewById(com.zenrevo.welcome.R.id.feedback_ibtn).performClick();
        driver.runUntil("FeedbackActivity", 5000);
        assertEquals("FeedbackActivity", driver.current.getClass().getSimpleName());
        return driver;
    }

    @Test
    public void sendsThePassiveFormWithItsScreenshotAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend takes the port of the app's ub_backend_url setting, so the SDK as the app
        // set it up reaches this server.
        try (FeedbackBackendStandIn backend = backendAtTheAppSetting(app)) {
            String formId = app.getString(com.zenrevo.welcome.R.string.lorrovia_form_id);
            // The form id is read from the app's own resource, so this is the form the feedback
            // screen loads; it has a required comment and a screenshot field.
            backend.putForm(formId, "{\"id\":\"" + formId + "\",\"title\":\"Feedback\",\"submitText\":\"Send\",\"pages\":"
                    + "[{\"fields\":[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\",\"required\":true},"
                    + "{\"type\":\"screenshot\",\"id\":\"screenshot\",\"title\":\"Screenshot\"}]}]}");
            ProgramDriver driver = openFeedbackFromHome(app);
            FragmentActivity activity = (FragmentActivity) driver.current;
            // Up to 50 rounds of 200 ms, about 10 s of driver time, until the form fragment is
            // added under the tag FeedbackActivity.
            for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("FeedbackActivity") == null; i++) {
                driver.run(200);
            }
            FeedbackFormFragment form = (FeedbackFormFragment) activity.getSupportFragmentManager().findFragmentByTag("FeedbackActivity");
            assertTrue("no form shown", form != null);
            // Looking the form view up inside root_layout also checks that the fragment was placed
            // in that container.
            View formView = activity.findViewById(com.zenrevo.welcome.R.id.root_layout).findViewById(R.id.ub_form_view);

            // the user's screenshot and comment
            byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
            // These bytes are written to a cache file so the screenshot field can refer to it by
            // file URI, and the stored screenshot is compared with them at the end.
            File file = new File(app.getCacheDir(), "n2-screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            // The screenshot is set on the model directly; each ScreenshotFieldModel among the
            // fields gets the same file URI.
            for (FieldModel<?> field : form.requireFormModel().getFormData().getFields()) {
                if (field instanceof ScreenshotFieldModel) {
                    ((ScreenshotFieldModel) field).setFieldValue(new UbScreenshot(Uri.fromFile(file)));
                }
            }
            findEditText(formView).setText("The door opens late");
            formView.findViewById(R.id.ub_form_submit).performClick();
            // Runs until exactly one feedback with a screenshot is stored and the activity is
            // finishing, or 50 rounds pass; the asserts below then show which part is missing.
            for (int i = 0; i < 50 && !(backend.getFeedback().size() == 1 && backend.getFeedback().get(0).has("screenshot")
                    && activity.isFinishing()); i++) {
                driver.run(200);
            }

            assertEquals(1, backend.getFeedback().size());
            JSONObject stored = backend.getFeedback().get(0);
            assertEquals(formId, stored.getJSONObject("feedback").getString("formId"));
            assertEquals("The door opens late", stored.getJSONObject("feedback").getJSONObject("data").getString("comment"));
            assertTrue("no screenshot", stored.has("screenshot"));
            // The stored screenshot is Base64 without line breaks and must decode to exactly the
            // bytes written to the file.
            assertArrayEquals(image, Base64.decode(stored.getString("screenshot"), Base64.NO_WRAP));
            assertTrue("FeedbackActivity still open", activity.isFinishing());
        }
    }

    @Test
    public void closesWhenTheBackendDoesNotHoldTheForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FeedbackBackendStandIn backend = backendAtTheAppSetting(app)) {
            ProgramDriver driver = openFeedbackFromHome(app);
            // No form was put into the backend, so loading it fails; the activity is expected to
            // finish within 50 rounds of 200 ms.
            for (int i = 0; i < 50 && !driver.current.isFinishing(); i++) {
                driver.run(200);
            }
            assertTrue("FeedbackActivity still open", driver.current.isFinishing());
        }
    }
}

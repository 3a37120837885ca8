package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.backendAtTheAppSetting;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.findEditText;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.findView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lorrovia.sdk.ubform.screenshot.annotation.paint.UbDrawingView;
import com.lorrovia.sdk.ubform.sdk.field.view.ScreenshotFieldView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * N2: the home tab's feedback button opens FeedbackActivity, which loads lorrovia_form_id from the
 * backend of ub_backend_url (the SDK as MainActivity initialised it) into root_layout through
 * FeedbackFormFragment; the form is sent with its screenshot through PassiveSubmissionManager and
 * the com.lorrovia.closeForm broadcast closes the screen. N6: the screenshot is annotated first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: N6 reads the drawing back from the sent image
public class FeedbackFormFragmentTest {

    private ServiceController<LinphoneService> linphone;
    private ProgramDriver driver;

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
    }

    /** MainActivity started (it initialises the SDK), its home tab open, the feedback button tapped. */
    private ProgramDriver openFeedbackFromHome(Application app) {
        // the app version was already checked today (no update server is asked)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("app_upgrade_request_time", CommonUtils.formatTimestampDate(System.currentTimeMillis())).commit();
        app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        linphone = Robolectric.buildService(LinphoneService.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, LinphoneService.class)).create();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app, MainActivity.class));
        driver.start(HomeActivity.class, new Intent(app, HomeActivity.class)).run(500);
        driver.current.findViewById(com.zenrevo.welcome.R.id.feedback_ibtn).performClick();
        driver.runUntil("FeedbackActivity", 5000);
        assertEquals("FeedbackActivity", driver.current.getClass().getSimpleName());
        return driver;
    }

    /** The form with a comment and a screenshot field, loaded from the backend into FeedbackActivity. */
    private void openForm(Application app, FeedbackBackendStandIn backend) {
        String formId = app.getString(com.zenrevo.welcome.R.string.lorrovia_form_id);
        backend.putForm(formId, "{\"id\":\"" + formId + "\",\"title\":\"Feedback\",\"submitText\":\"Send\",\"pages\":"
                + "[{\"fields\":[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\",\"required\":true},"
                + "{\"type\":\"screenshot\",\"id\":\"screenshot\",\"title\":\"Screenshot\"}]}]}");
        driver = openFeedbackFromHome(app);
        FragmentActivity activity = (FragmentActivity) driver.current;
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("FeedbackActivity") == null; i++) {
            driver.run(200);
        }
        assertTrue("no form shown", activity.getSupportFragmentManager().findFragmentByTag("FeedbackActivity") instanceof FeedbackFormFragment);
    }

    /**
     * The screenshot given as a user does: "Add screenshot" tapped, the system's image pick answered
     * with the file (cancelled where it is null); returns the screenshot field.
     */
    private ScreenshotFieldView pickScreenshot(File file) {
        ScreenshotFieldView field = findView(driver.current.findViewById(R.id.ub_form_view), ScreenshotFieldView.class);
        Button add = findView(field, Button.class);
        assertEquals(driver.current.getString(R.string.ub_screenshot_add), add.getText().toString());
        add.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(driver.current).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(driver.current).receiveResult(pick.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        assertEquals(file == null ? View.VISIBLE : View.GONE, add.getVisibility());
        return field;
    }

    /** Types the comment, sends the form and waits until the backend holds it with its screenshot. */
    private byte[] submit(FeedbackBackendStandIn backend) throws Exception {
        View formView = driver.current.findViewById(com.zenrevo.welcome.R.id.root_layout).findViewById(R.id.ub_form_view);
        findEditText(formView).setText("The door opens late");
        formView.findViewById(R.id.ub_form_submit).performClick();
        for (int i = 0; i < 50 && !(backend.getFeedback().size() == 1 && backend.getFeedback().get(0).has("screenshot")
                && driver.current.isFinishing()); i++) {
            driver.run(200);
        }
        assertEquals(1, backend.getFeedback().size());
        JSONObject stored = backend.getFeedback().get(0);
        assertEquals(driver.current.getString(com.zenrevo.welcome.R.string.lorrovia_form_id),
                stored.getJSONObject("feedback").getString("formId"));
        assertEquals("The door opens late", stored.getJSONObject("feedback").getJSONObject("data").getString("comment"));
        assertTrue("no screenshot", stored.has("screenshot"));
        assertTrue("FeedbackActivity still open", driver.current.isFinishing());
        return Base64.decode(stored.getString("screenshot"), Base64.NO_WRAP);
    }

    @Test
    public void sendsThePassiveFormWithItsScreenshotAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FeedbackBackendStandIn backend = backendAtTheAppSetting(app)) {
            openForm(app, backend);
            byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
            File file = new File(app.getCacheDir(), "n2-screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            pickScreenshot(null);
            pickScreenshot(file);
            assertArrayEquals(image, submit(backend));
        }
    }

    private static void stroke(View drawing) {
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60f, 40f, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60f, 40f, 0));
    }

    /**
     * N6: a tap on the screenshot opens the annotation screen; a stroke takes the colour and width
     * picked below it, undo clears the drawing, and done puts the drawing into the screenshot that
     * the form sends.
     */
    @Test
    public void annotatesTheScreenshotBeforeItIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FeedbackBackendStandIn backend = backendAtTheAppSetting(app)) {
            openForm(app, backend);
            File file = new File(app.getCacheDir(), "n6-screenshot.png");
            Bitmap white = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            white.eraseColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                white.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            byte[] original = Files.readAllBytes(file.toPath());
            ImageView shown = findView(pickScreenshot(file), ImageView.class);
            assertNotNull("the picked screenshot is not shown", shown.getDrawable());
            shown.performClick();
            Dialog annotation = ShadowDialog.getLatestDialog();
            ViewGroup screen = (ViewGroup) ((ViewGroup) annotation.findViewById(android.R.id.content)).getChildAt(0);
            View undo = annotation.findViewById(R.id.ub_annotation_undo);
            UbDrawingView drawing = (UbDrawingView) ((ViewGroup) screen.getChildAt(1)).getChildAt(1);
            ViewGroup picker = (ViewGroup) screen.getChildAt(2);
            assertFalse(undo.isEnabled());

            stroke(drawing);
            assertTrue(undo.isEnabled());
            undo.performClick();
            assertFalse(undo.isEnabled());
            assertNull(drawing.getPaintItem());

            picker.getChildAt(1).performClick();
            ((ViewGroup) picker.getChildAt(3)).getChildAt(3).performClick();
            stroke(drawing);
            List<Paint> strokes = new ArrayList<>();
            drawing.getPaintItem().draw(new Canvas() {
                @Override
                public void drawPath(Path path, Paint paint) {
                    strokes.add(paint);
                }
            });
            assertEquals(1, strokes.size());
            assertEquals(Color.parseColor("#1E88E5"), strokes.get(0).getColor());
            assertEquals(app.getResources().getDimensionPixelSize(R.dimen.ub_pencil_stroke_width),
                    strokes.get(0).getStrokeWidth(), 0f);

            annotation.findViewById(R.id.ub_annotation_done).performClick();
            assertFalse(annotation.isShowing());
            byte[] sent = submit(backend);
            assertFalse("the sent screenshot is the original", Arrays.equals(original, sent));
            Bitmap annotated = BitmapFactory.decodeByteArray(sent, 0, sent.length);
            int drawn = 0;
            for (int x = 0; x < annotated.getWidth(); x++) {
                for (int y = 0; y < annotated.getHeight(); y++) {
                    drawn += annotated.getPixel(x, y) == Color.parseColor("#1E88E5") ? 1 : 0;
                }
            }
            assertTrue("the stroke is not in the sent screenshot", drawn > 0);
        }
    }

    @Test
    public void closesWhenTheBackendDoesNotHoldTheForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FeedbackBackendStandIn backend = backendAtTheAppSetting(app)) {
            ProgramDriver driver = openFeedbackFromHome(app);
            for (int i = 0; i < 50 && !driver.current.isFinishing(); i++) {
                driver.run(200);
            }
            assertTrue("FeedbackActivity still open", driver.current.isFinishing());
        }
    }
}

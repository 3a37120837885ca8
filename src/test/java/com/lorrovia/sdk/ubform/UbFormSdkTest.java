package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.backendAtTheAppSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorrovia.sdk.ubform.sdk.form.CampaignFormDialog;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.activity.HomeActivity;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.util.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * N1: MainActivity.initFeedback initialises the SDK for lorrovia_app_id with no client (so against
 * ub_backend_url); its listener sets the custom variables and reports ubform_screen_name, and the
 * campaign for that screen shows in the home tab, whose onResume handed its fragment manager over.
 */
@RunWith(RobolectricTestRunner.class)
public class UbFormSdkTest {

    private ServiceController<LinphoneService> linphone;

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
    }

    @Test
    public void mainActivityInitialisesTheSdkAndTheHomeTabShowsTheCampaignOfItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FeedbackBackendStandIn backend = backendAtTheAppSetting(app)) {
            String appId = app.getString(com.zenrevo.welcome.R.string.lorrovia_app_id);
            String screen = app.getString(com.zenrevo.welcome.R.string.ubform_screen_name);
            backend.putForm("n1-form", "{\"id\":\"n1-form\",\"title\":\"How do you like the app?\","
                    + "\"pages\":[{\"fields\":[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\"}]}]}");
            backend.putCampaigns(appId, "[{\"id\":\"n1-campaign\",\"formId\":\"n1-form\",\"status\":\"active\","
                    + "\"position\":\"top\",\"targeting\":{\"event\":\"" + screen + "\","
                    + "\"customVariables\":{\"IP_gateway\":\"False\"}}}]");
            // the app version was already checked today (no update server is asked)
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("app_upgrade_request_time", CommonUtils.formatTimestampDate(System.currentTimeMillis())).commit();
            app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
            linphone = Robolectric.buildService(LinphoneService.class,
                    new Intent(Intent.ACTION_MAIN).setClass(app, LinphoneService.class)).create();

            ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app, MainActivity.class));
            assertEquals("MainActivity", driver.current.getClass().getSimpleName());
            MainActivity main = (MainActivity) driver.current;
            // the first tab's content, as the TabHost starts it (Robolectric's TabHost starts no tab activity)
            driver.start(HomeActivity.class, new Intent(app, HomeActivity.class));
            FragmentManager fragmentManager = ((FragmentActivity) driver.current).getSupportFragmentManager();
            for (int i = 0; i < 50 && fragmentManager.findFragmentByTag("CampaignFormDialog") == null; i++) {
                driver.run(200);
            }

            CampaignFormDialog dialog = (CampaignFormDialog) fragmentManager.findFragmentByTag("CampaignFormDialog");
            assertTrue("no campaign shown", dialog != null);
            TextView title = (TextView) ((ViewGroup) dialog.requireView()).getChildAt(0);
            assertEquals("How do you like the app?", title.getText().toString());
            assertEquals("False", UbFormManager.instance.getCustomVariables().get("IP_gateway"));
            assertEquals(main.getVersionPrefix(), UbFormManager.instance.getCustomVariables().get(app.getString(com.zenrevo.welcome.R.string.ubform_custom_variable_name)));
        }
    }
}

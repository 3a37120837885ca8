package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorrovia.sdk.ubform.net.http.UbServiceClient;
import com.lorrovia.sdk.ubform.sdk.form.CampaignFormDialog;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * N1: the SDK initialised and told the screens as MainActivity.initFeedback / its listener a() and
 * HomeActivity.onResume do (those activities are still out of the build, so the facade b_2.b is
 * called the same way directly; MyApp is out of the build too, hence the plain Application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UbFormSdkTest {

    @Test
    public void initialisesAndShowsTheCampaignOfTheReportedScreen() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            backend.putForm("n1-form", "{\"id\":\"n1-form\",\"title\":\"How do you like the app?\","
                    + "\"pages\":[{\"fields\":[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\"}]}]}");
            backend.putCampaigns("n1-app", "[{\"id\":\"n1-campaign\",\"formId\":\"n1-form\",\"status\":\"active\","
                    + "\"position\":\"top\",\"targeting\":{\"event\":\"n1_home\",\"customVariables\":{\"IP_gateway\":\"True\"}}}]");
            Application app = RuntimeEnvironment.getApplication();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            b_2.b.k(fragmentManager);
            boolean[] initialised = {false};
            b_2.b.c(app, "n1-app", new UbServiceClient(backend.getBaseUrl()), () -> {
                initialised[0] = true;
                HashMap<String, Object> variables = b_2.b.a();
                variables.put("IP_gateway", "True");
                b_2.b.h(variables);
                b_2.b.g(activity, "n1_home");
            });

            waitFor("the campaign dialog", () -> fragmentManager.findFragmentByTag("CampaignFormDialog") != null);
            assertTrue(initialised[0]);
            assertEquals("True", b_2.b.a().get("IP_gateway"));
            CampaignFormDialog dialog = (CampaignFormDialog) fragmentManager.findFragmentByTag("CampaignFormDialog");
            TextView title = (TextView) ((ViewGroup) dialog.requireView()).getChildAt(0);
            assertEquals("How do you like the app?", title.getText().toString());
        }
    }
}

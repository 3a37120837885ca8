package com.lorrovia.sdk.ubform;

import static com.lorrovia.sdk.ubform.UbFormTestHelper.first;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.findEditText;
import static com.lorrovia.sdk.ubform.UbFormTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorrovia.sdk.ubform.db.LorroviaDatabase;
import com.lorrovia.sdk.ubform.db.dao.campaign.CampaignDaoImpl;
import com.lorrovia.sdk.ubform.db.dao.campaign.CampaignDataSource;
import com.lorrovia.sdk.ubform.eventengine.CampaignModel;
import com.lorrovia.sdk.ubform.net.http.UbServiceClient;
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser;
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult;
import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * N3 campaign forms (CampaignFormDialog, campaigns cached through CampaignDaoImpl) and N7 the close
 * broadcast of a campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignFormDialogTest {

    private static final String TAG = "CampaignFormDialog";

    @Test
    public void sendsTheAnswersOfTheShownCampaignOnce() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            FragmentManager fragmentManager = showCampaign(backend, "n3");
            assertEquals(R.style.CampaignDialogTheme_Bottom, ((DialogFragment) fragmentManager.findFragmentByTag(TAG)).getTheme());
            List<FeedbackResult> results = listenFor("com.lorrovia.closeCampaign", "feedbackResultCampaign");
            View form = fragmentManager.findFragmentByTag(TAG).requireView();

            form.findViewById(R.id.ub_form_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(results.isEmpty());
            findEditText(form).setText("Works well");
            form.findViewById(R.id.ub_form_submit).performClick();

            waitFor("the campaign answers", () -> backend.getFeedback().size() == 1);
            JSONObject sent = backend.getFeedback().get(0).getJSONObject("feedback");
            assertEquals("n3-campaign", sent.getString("campaignId"));
            assertEquals("campaign", sent.getString("type"));
            assertEquals("Works well", sent.getJSONObject("data").getString("comment"));
            assertTrue(results.get(0).isSent());
            assertNull(fragmentManager.findFragmentByTag(TAG));
            CampaignDaoImpl dao = new CampaignDaoImpl(LorroviaDatabase.Companion.getInstance().getWritableDatabase(),
                    CampaignDataSource.INSTANCE, TargetingOptionsParser.INSTANCE);
            int timesShown = -1;
            for (CampaignModel campaign : first(dao.getCampaigns())) {
                if (campaign.getId().equals("n3-campaign")) timesShown = campaign.getTimesShown();
            }
            assertEquals(1, timesShown);
        }
    }

    @Test
    public void closingTheCampaignBroadcastsItsResult() throws Exception {
        try (FeedbackBackendStandIn backend = new FeedbackBackendStandIn()) {
            FragmentManager fragmentManager = showCampaign(backend, "n7");
            List<FeedbackResult> results = listenFor("com.lorrovia.closeCampaign", "feedbackResultCampaign");

            fragmentManager.findFragmentByTag(TAG).requireView().findViewById(R.id.ub_form_close).performClick();

            waitFor("the close broadcast", () -> results.size() == 1);
            assertFalse(results.get(0).isSent());
            assertEquals(-1, results.get(0).getRating());
            assertNull(fragmentManager.findFragmentByTag(TAG));
            assertTrue(backend.getFeedback().isEmpty());
        }
    }

    /** Initialises the SDK for app {prefix}-app and reports the screen of its one campaign. */
    private static FragmentManager showCampaign(FeedbackBackendStandIn backend, String prefix) {
        backend.putForm(prefix + "-form", "{\"id\":\"" + prefix + "-form\",\"title\":\"Your opinion\",\"pages\":[{\"fields\":"
                + "[{\"type\":\"text\",\"id\":\"comment\",\"title\":\"Comment\",\"required\":true}]}]}");
        backend.putCampaigns(prefix + "-app", "[{\"id\":\"" + prefix + "-campaign\",\"formId\":\"" + prefix + "-form\","
                + "\"status\":\"active\",\"position\":\"bottom\",\"targeting\":{\"event\":\"" + prefix + "_screen\"}}]");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        UbFormManager.instance.setFragmentManager(fragmentManager);
        UbFormManager.instance.initialize(RuntimeEnvironment.getApplication(), prefix + "-app", new UbServiceClient(backend.getBaseUrl()),
                () -> UbFormManager.instance.sendEvent(activity, prefix + "_screen"));
        waitFor("the campaign dialog", () -> fragmentManager.findFragmentByTag(TAG) != null);
        return fragmentManager;
    }

    private static List<FeedbackResult> listenFor(String action, String extra) {
        List<FeedbackResult> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getParcelableExtra(extra));
            }
        }, new IntentFilter(action));
        return results;
    }
}

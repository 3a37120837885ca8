/*
 * Shows the stored GEO configuration as text. initData reads the JSON from CallUtils.getGeoJson,
 * parses it with Gson into a GEOBean and writes each section into infoView as a label line
 * followed by one line per entry. initViews must have bound the views before initData runs. An
 * empty JSON string or a null parse result logs a warning and leaves infoView as it was. The right
 * header image closes the screen.
 */
package com.zenrevo.welcome.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.sdk.bean.GEOBean;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.linphone.mediastream.Log;

public class GWGEODisplayActivity extends Base2Activity {
    private TextView titleView;
    private ImageView logoView;

    private TextView infoView;

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_geo_display;
    }

    @Override
    protected void initViews() {
        logoView = findViewById(R.id.right_Iv);
        titleView = findViewById(R.id.Activity_Camera_Title_Text);
        infoView = findViewById(R.id.setting_log_Lts);
    }

    @Override
    protected void initData() {
        titleView.setText("GEO");
        String json = CallUtils.getGeoJson(MyApp.appContext);


        if(TextUtils.isEmpty(json)){
            Logger.warn(tag,"geoJSON null");

            return;
        }

        // A TypeToken of a non-generic class gives the same Type as GEOBean.class, so this parses
        // a single object, not a list.
        Type listType = new TypeToken<GEOBean>() {}.getType();
        GEOBean geoBean = new Gson().fromJson(json, listType);


        if (null == geoBean){
            Logger.warn(tag,"geoBean null");
            return;
        }

        // With sip ["a","b"] the text begins "sip:\na\nb\n"; each section follows the same
        // label-then-entries pattern.
        StringBuilder showBuilder = new StringBuilder();

        showBuilder.append("sip:");
        showBuilder.append("\n");

        // The sip, api, xmpp and both portal lists are looped over directly, so each must be
        // non-null.
        List<String> sip = geoBean.getSip();
        for (String t:sip){
            showBuilder.append(t);
            showBuilder.append("\n");
        }

        showBuilder.append("portal_fabrikam:");
        showBuilder.append("\n");
        List<String> portal_buschjaeger = geoBean.getPortal_buschjaeger();

        for (String s:portal_buschjaeger){
            showBuilder.append(s);
            showBuilder.append("\n");

        }

        showBuilder.append("api:");
        showBuilder.append("\n");
        List<String> api = geoBean.getApi();


        for (String a:api){
            showBuilder.append(a);
            showBuilder.append("\n");

        }

        // A null tunnelgateway list leaves its section out; an empty list still prints the label.
        if (null != geoBean.getTunnelgateway() ){
            showBuilder.append("tunnelgateway:");
            showBuilder.append("\n");
            List<String> tunnelgateway = geoBean.getTunnelgateway();

            for (String k:tunnelgateway){
                showBuilder.append(k);
                showBuilder.append("\n");

            }
        }

        showBuilder.append("xmpp:");
        showBuilder.append("\n");
        List<String> xmpp = geoBean.getXmpp();
        for (String d:xmpp){
            showBuilder.append(d);
            showBuilder.append("\n");

        }

        showBuilder.append("portal_contoso:");
        showBuilder.append("\n");
        List<String> portal_abb = geoBean.getPortal_abb();
        for (String f:portal_abb){
            showBuilder.append(f);
            showBuilder.append("\n");

        }

        // The license section is left out when the list is null or empty.
        if (null != geoBean.getLicense()&& geoBean.getLicense().size() > 0){
            showBuilder.append("license:");
            showBuilder.append("\n");
            List<String> license = geoBean.getLicense();
            for (String q:license){
                showBuilder.append(q);
                showBuilder.append("\n");

            }
        }



        infoView.setText(showBuilder.toString());

        // Mode 0 is MODE_PRIVATE; the stored login version, or "unknown" when none is stored, is
        // only logged.
        SharedPreferences sharedPreferences = getSharedPreferences("LOGININFO", 0);
        String str = sharedPreferences.getString("login_version", "unknown");

        Log.i("login_version is " + str);
    }

    @Override
    protected void initListeners() {
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Lists traffic licenses per device under a header showing the SIP user name. TrafficPresenter,
 * given this activity as RoosterHost for the XMPP connection and preferences, loads CCTV licenses
 * when data is initialised and fetches remote connected devices each time XMPP connects. Results
 * arrive in onMessage with what 4, are merged by device name and sorted CCTV first, then by name.
 * onMessageError drops the license with the failed serial, and a tap on the root layout closes the
 * screen.
 */
package com.zenrevo.welcome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.DeviceLicenseAdapter;
import com.zenrevo.welcome.callback.RoosterHost;
import com.zenrevo.welcome.config.DeviceLicenseBean;
import com.zenrevo.welcome.presenter.TrafficPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.linphone.abb.PortalManager;

public class TrafficActivity extends Base2Activity implements RoosterHost, View.OnClickListener {

    private SharedPreferences prefs5;
    private TrafficPresenter presenter;
    private List<DeviceLicenseBean> licenses = new ArrayList();
    /**
     * Scratch copy of licenses, so onMessageError can iterate while removing from licenses.
     */
    private List<DeviceLicenseBean> cachedLicenses = new ArrayList();
    private RecyclerView recyclerView;
    private DeviceLicenseAdapter adapter;

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView subtitleView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TrafficActivity.class));
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; onMessage and onMessageError supply data through setNewData.
        adapter = new DeviceLicenseAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    private void initHeader() {
        titleView.setText(getString(R.string.traffic_consumption));
        String sipName = prefs5.getString("sip_username", "");
        String gruu = PortalManager.getInstance().getGruu();
        String all = sipName;
        // Strip the trailing separator and gruu from the stored SIP user name
        if (sipName != null && gruu != null && sipName.length() > gruu.length() + 1) {
            // Only lengths are compared, so the last gruu length plus one characters are dropped
            // whatever they hold; "user-abc" with gruu "abc" gives index 8 - 3 - 1 = 4 and shows
            // "user", and a name not longer than gruu plus one is shown whole.
            int index = sipName.length() - gruu.length() - 1;
            all = sipName.substring(0, index);
        }
        subtitleView.setText(all);
        initRecycler();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Only what 4 is handled; msg.obj is cast unchecked to a license list.
            case 4:
                List<DeviceLicenseBean> list = (List<DeviceLicenseBean>) msg.obj;
                if (list != null && !list.isEmpty()) {
                    // Iterates a copy so removing from licenses cannot break the loop; each stored
                    // license whose name matches an incoming one is dropped, then all incoming
                    // ones are appended, so [A, B] with [B', C] becomes [A, B', C] before sorting.
                    for (DeviceLicenseBean bean : new ArrayList<DeviceLicenseBean>(licenses)) {
                        for (DeviceLicenseBean bean2 : list) {
                            if (bean.getDeviceName().equals(bean2.getDeviceName())) {
                                licenses.remove(bean);
                            }
                        }
                    }
                    licenses.addAll(list);
                }
                // A null or empty list still re-sorts and re-sets the current data.
                sortLicenses();
                adapter.setNewData(licenses);
                break;
            default:
                break;
        }
    }


    @Override
    public void onMessageSent(Message msg) {
    }

    @Override
    public void onMessageError(String serial) {
        cachedLicenses.clear();
        cachedLicenses.addAll(licenses);
        for (DeviceLicenseBean cacheditem : cachedLicenses) {
            // Only the first license with that serial is removed; if none matches, the list is
            // re-set unchanged.
            if (cacheditem.getSerialno().equals(serial)) {
                licenses.remove(cacheditem);
                break;
            }
        }
        adapter.setNewData(licenses);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_traffic;
    }

    @Override
    protected void preInit() {
        // prefs5 and the presenter are created here, before initHeader reads prefs5 and initData
        // calls the presenter.
        prefs5 = PreferenceManager.getDefaultSharedPreferences(this);
        presenter = new TrafficPresenter(this);
    }

    @Override
    protected void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        titleView = findViewById(R.id.title_text);
        subtitleView = findViewById(R.id.sub_title_text);
        recyclerView = findViewById(R.id.recycler_view);
        initHeader();
    }

    @Override
    protected void initData() {
        // The presenter is asked for CCTV licenses once at start.
        presenter.loadCctvLicenseEntities();
    }

    @Override
    protected void initListeners() {
        rootLayout.setOnClickListener(this);
    }

    @Override
    protected void onXmppConnected() {
        Logger.log("流量", "XMPP链接成功:");
        // Runs on every XMPP connect, so each reconnect fetches remote devices again.
        presenter.fetchRemoteConnectedDevices();
    }

    @Override
    public RoosterConnectionService.RoosterServiceApi getConnection() {
        // Lets the presenter reach the current XMPP binder through RoosterHost.
        return xmppBinder;
    }

    @Override
    public SharedPreferences getPreferences() {
        return prefs5;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // CCTV licenses first, then by device name
    private void sortLicenses() {
        if (licenses != null && !licenses.isEmpty()) {
            Collections.sort(licenses, new Comparator<DeviceLicenseBean>() {
                @Override
                public int compare(DeviceLicenseBean o1, DeviceLicenseBean o2) {
                    // A CCTV license against a non-CCTV one gives -1, so CCTV comes first; two of
                    // the same kind fall back to device names, so "Cam A" precedes "Cam B".
                    int tempResult = 0;
                    if (o1.isCCTV() == o2.isCCTV()) {
                        tempResult = 0;
                    } else if (o1.isCCTV()) {
                        tempResult = -1;
                    } else {
                        tempResult = 1;
                    }
                    if (tempResult != 0) {
                        return tempResult;
                    } else {
                        return o1.getDeviceName().compareTo(o2.getDeviceName());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's EventBus subscription ends with the screen, guarded in case preInit
        // never ran.
        if (presenter != null) {
            presenter.unregisterEventBus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_layout) {
            finish();
        }
    }
}

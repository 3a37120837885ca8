/*
 * Lists the gateways known to ConfigParser and lets the user choose the current one. preInit loads
 * the default shared preferences, initViews attaches an adapter with an empty list, and initData
 * fills pairedDevices and hands it to the adapter. Rows are sorted by state, and the row whose
 * uuid matches the stored "current_pair_gataway_uuid" is marked selected. A tap marks only the
 * tapped row and saves its uuid under that same key, which the next load reads back. The
 * preferences must be loaded before initData and before any click.
 */
package com.zenrevo.welcome.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.PairedDeviceAdapter;
import com.zenrevo.welcome.adapter.RingtoneAdapter;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.sdk.bean.PairedDeviceBean;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.AbbGatewayItem;

public class GWMatchingSwitchActivity extends Base2Activity implements View.OnClickListener {
    /**
     * Backs both the adapter (through setDevices) and the click listener, which uses the clicked
     * position as an index into it.
     */
    List<PairedDeviceBean> pairedDevices = new ArrayList<>();
    private ListView listView;
    private ImageView backImage;
    private PairedDeviceAdapter adapter;
    private SharedPreferences preferences;
    private List<AbbGatewayItem> discoveryPayloads;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String uuid;
            RingtoneAdapter.RingtoneViewHolder holder = new RingtoneAdapter.RingtoneViewHolder(adapterView);
            holder.iconView.setClickable(false);
            uuid = pairedDevices.get(i).getUuid();
            // Clears every row before marking the tapped one, so exactly one row ends up selected.
            for (int j = 0; j < pairedDevices.size(); j++) {
                pairedDevices.get(j).setSelect(0);
            }
            pairedDevices.get(i).setSelect(1);
            adapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("current_pair_gataway_uuid", uuid);
            // commit writes synchronously, so the choice is stored before the handler returns.
            editor.commit();

        }
    };

    private void setupHeader() {
        TextView title = findViewById(R.id.Activity_Camera_Title_Text);
        backImage = findViewById(R.id.right_Iv);
        backImage.setImageResource(R.mipmap.img_logo);
    }

    private void setupList() {
        listView = findViewById(R.id.gw_scan_list);

        List<PairedDeviceBean> mList = new ArrayList<>();
        adapter = new PairedDeviceAdapter(this, mList);
        listView.setAdapter(adapter);
    }

    private void loadPairedDevices() {
        Set<String> uuids = new HashSet<>();
        List<GatewayItem> items = new ArrayList<>();
        for (ConfigParser configParser : ConfigParser.all()) {
            GatewayItem item = new GatewayItem(configParser, this);
            items.add(item);
            uuids.add(configParser.getGatewayUuid());
        }
        // item2 is compared against item1, so gateways come out in the reverse of state's natural
        // order.
        Collections.sort(items, new Comparator<GatewayItem>() {
            @Override
            public int compare(GatewayItem item1, GatewayItem item2) {
                return item2.state.compareTo(item1.state);
            }
        });

        PairedDeviceBean pairedDeviceBean = new PairedDeviceBean();
        // With nothing stored this is null, equals(null) is false for every uuid, and no row
        // starts selected.
        String currentUuid = preferences.getString("current_pair_gataway_uuid", null);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uuid.equals(currentUuid)) {
                // Arguments are the selection flag (1 selected, 0 not), name, uuid and state text.
                pairedDevices.add(new PairedDeviceBean(1,items.get(i).name,items.get(i).uuid,items.get(i).state.toString()));
            }else {
                pairedDevices.add(new PairedDeviceBean(0,items.get(i).name,items.get(i).uuid,items.get(i).state.toString()));
            }
        }
        adapter.setDevices(pairedDevices);
        adapter.notifyDataSetChanged();
        LogUtil.logDebug("GW list refreshed");
    }

    @Override
    protected void preInit() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void initViews() {
        setupList();
        setupHeader();
    }

    @Override
    protected void initData() {
        // Parses the stored discovery payload; null is passed when nothing is stored.
        discoveryPayloads = AbbDiscoveryPayload.parse(preferences.getString("stored_discovery_payload", null));
        loadPairedDevices();//GW list refreshed
        CallUtils.enableMenuKey(this);
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_matching_switch;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The right header image closes the screen.
            case R.id.right_Iv:
                finish();
                break;

            default:
                break;
        }
    }
}

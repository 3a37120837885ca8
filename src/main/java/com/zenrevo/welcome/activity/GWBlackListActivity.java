/*
 * Lists blacklisted callers read from the "blacklist_uuids" string set in default shared
 * preferences and lets the user remove them after a confirmation. initViews sets up prefs2 and an
 * adapter over the shared entries list. initData rebuilds entries from preferences and drops
 * stored items whose domain ConfigParser does not find. initListeners handles the adapter's remove
 * action by updating both the stored set and the list.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.BlackListAdapter;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util2.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GWBlackListActivity extends Base2Activity implements OnClickListener {

    public ListView listView;
    private BlackListAdapter adapter;
    private List<BlackListEntry> entries;
    /**
     * uuid holds the whole stored string and is the key used to remove it from preferences; name
     * is the display name looked up from it.
     */
    public class BlackListEntry {
        public String uuid;
        public String name;
        public String detail;
        public BlackListEntry(String name, String uuid, String detail) {
            this.name = name;
            this.uuid = uuid;
            this.detail = detail;
        }
    }

    /**
     * Set in initViews; initData reads it, so it must run after initViews.
     */
    private SharedPreferences prefs2 = null;

    private void initHeader() {
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.blacklist);

        // The header's R.id.back view gets an add-to-blacklist icon, but its clicks go to onClick,
        // which closes the screen.
        ImageView addButton = (ImageView) this.findViewById(R.id.back);
        addButton.setOnClickListener(this);
        addButton.setImageResource(R.drawable.btn_q_add_black_list);
    }

    private void initList() {
        listView = (ListView) this.findViewById(R.id.list);
        entries = new ArrayList<BlackListEntry>();
        adapter = new BlackListAdapter(GWBlackListActivity.this, entries);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        prefs2 = PreferenceManager.getDefaultSharedPreferences(GWBlackListActivity.this);
        initHeader();
        initList();
    }

    @Override
    protected void initData() {
        // Cleared first so repeated calls rebuild the list instead of adding duplicates.
        entries.clear();
        Set<String> uuids = CallUtils.getStringSet(prefs2, "blacklist_uuids");
        Set<String> uuidsToRemove = new HashSet<String>();
        if (uuids != null) {
            for (String uuidAndName : uuids) {
                String domain = uuidAndName.split("@")[1].split(":")[0];
                if (ConfigParser.findByDomain(domain) != null) {
                    // The name lookup needs a "sip:" prefix; string concatenation turns a null
                    // detail into "null".
                    entries.add(new BlackListEntry(CallUtils.getDeviceNameByAddress(context, "sip:" + uuidAndName), uuidAndName, ""+ CallUtils.getDetail(uuidAndName)));
                } else {
                    uuidsToRemove.add(uuidAndName);
                }
            }
        }
        // Unknown items are removed after the loop, so the stored set is not edited while uuids is
        // being walked.
        for (String uuidAndName : uuidsToRemove) {
            CallUtils.removeUuidFromStringSet(PreferenceManager.getDefaultSharedPreferences(context), "blacklist_uuids", uuidAndName);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        adapter.setOnlListItemClickListener(new BlackListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int action_type) {
                final BlackListEntry entry = (BlackListEntry) entries.get(position);
                // 3: remove action of a list item
                if (action_type == 3) {
                    // The prompt is the resource message followed by the entry name and a question
                    // mark.
                    String confirmationMsg = GWBlackListActivity.this.context.getResources().getString(R.string.remove_from_blacklist_alert_message) + " " + entry.name + "?";
                    DialogHelper.showAlert(context, confirmationMsg, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only when the user confirms: it removes the stored item by its
                            // full uuid string, then the row at the same position, and redraws the
                            // list.
                            CallUtils.removeUuidFromStringSet(PreferenceManager.getDefaultSharedPreferences(context), "blacklist_uuids", entry.uuid);
                            entries.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_black_list;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
}

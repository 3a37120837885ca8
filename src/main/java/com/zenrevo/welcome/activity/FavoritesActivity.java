/*
 * Shows the user's favorite devices as a grid that can be toggled into an edit mode. The presenter
 * created in initData loads favorites on every onResume and whenever a pairing or server-removal
 * event arrives over EventBus. Each loaded list goes to onItems. The first list builds the adapter
 * and grid. Later lists swap the data into that same adapter. EventBus registration in initData is
 * paired with unregistration in onDestroy, which also releases the presenter.
 */
package com.zenrevo.welcome.activity;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseDeviceListActivity;
import com.zenrevo.welcome.adapter.DeviceGridAdapter;
import com.zenrevo.welcome.callback.LoadListener;
import com.zenrevo.welcome.presenter.DeviceListPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.EmptyMessage;
import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesActivity extends BaseDeviceListActivity implements View.OnClickListener, LoadListener {

    private RecyclerView recyclerView;
    /**
     * Owned by the activity and handed to the adapter. onItems clears and refills this same list
     * rather than replacing it, so the adapter and the activity keep sharing one instance.
     */
    private List<MultiItemEntity> items = new ArrayList<>();
    private DeviceGridAdapter adapter;
    private DeviceListPresenter presenter2;
    /**
     * Starts false (normal view) and flips on each tap of the toolbar action button.
     */
    private boolean editMode;
    private Button actionButton;

    @Override
    public boolean isValid() {
        return destroyed;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorites_layout;
    }

    @Override
    protected void initViews() {
        bindToolbar();
        bindRecyclerView();
    }

    private void bindRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.device_recyclerview);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onItems(List<MultiItemEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        // The first list creates the adapter and the grid. Any later list reuses the adapter and
        // triggers a full redraw.
        if(adapter == null){
            setupGridList();
        } else {
            adapter.setNewData(this.items);
            adapter.notifyDataSetChanged();
        }

        // This runs on both branches. On the first call, setupGridList has already assigned
        // adapter, so it is non-null here.
        adapter.removeEmptyGroups();
    }

    @Override
    protected void initData() {
        super.initData();
        presenter2 = new DeviceListPresenter(this,context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        ActivityUtil.goHome(this);
    }

    private void bindToolbar() {
        TextView titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(R.string.preference_favorites);
        // The battery_image view is used as the back control but hidden here, so the toolbar shows
        // only the title and the action button.
        ImageView backButton = (ImageView) findViewById(R.id.battery_image);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        actionButton = (Button) findViewById(R.id.toolbar_action_button);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getString(R.string.edit_view));
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_action_button) {
            editMode = !editMode;
            // The label tracks the new state: Done while editing, the edit label otherwise.
            actionButton.setText(getString(editMode==true?R.string.done:R.string.edit_view));
            adapter.setEditMode(editMode);
        }
    }

    private void setupGridList() {
        // The isNoNetwork() value passed here also chooses the column count below.
        adapter = new DeviceGridAdapter(context, items, isNoNetwork(), false);

        adapter.setOnGridItemClickListener(new DeviceGridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(View v, IDevice device) {
                onDeviceItemClick(device, true);
            }
        });
        // For example, with no network the grid has 4 columns. With a network it has 3 on a tablet
        // and 2 on a phone. A full-row item then spans all of those columns.
        int columns = isNoNetwork()?4:(ActivityUtil.isTablet(context) ? 3 : 2);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 3 take a single cell, all others the whole row
                return (adapter.getItemViewType(position) == 3) ? 1 : layoutManager.getSpanCount();
            }
        });

        me.dkzwm.itemdecorations.a.a_2 func = new me.dkzwm.itemdecorations.b_2.b_3(this);
        func.b(new me.dkzwm.itemdecorations.d.b_2() {
            // The anonymous object builds one decoration from the bg_divider drawable, and both
            // overrides return that same instance for every index.
            private me.dkzwm.itemdecorations.c.c_2 decoration = new me.dkzwm.itemdecorations.c.b_2(androidx.core.content.ContextCompat.getDrawable(FavoritesActivity.this, R.drawable.bg_divider), true);

            @Override
            public me.dkzwm.itemdecorations.c.c_2 b(int i) {
                return decoration;
            }

            @Override
            public me.dkzwm.itemdecorations.c.c_2 d(int i) {
                return decoration;
            }
        });
        recyclerView.addItemDecoration((me.dkzwm.itemdecorations.b_2) func.a());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorites reload each time the screen returns to the foreground, so changes made
        // elsewhere appear without restarting the activity.
        presenter2.loadFavorites(null,null);
        com.lorrovia.sdk.ubform.UbFormManager.instance.setFragmentManager(getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        presenter2.onDestroy();
        // Matches the registration in initData. The presenter is released before super.onDestroy
        // runs.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams event) {
        Logger.log(TAG, "onReceivePairedOrUnpairSuccessEvent serialNumber:" +event.primary+"  isPaired:"+event.enabled+" isRemote:"+event.visible);
        presenter2.loadFavorites(null,null);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRemoveFromServerEvent(EmptyMessage event) {
        Logger.log(TAG, "onReceiveRemoveFromServerEvent");
        presenter2.loadFavorites(null,null);
    }
}

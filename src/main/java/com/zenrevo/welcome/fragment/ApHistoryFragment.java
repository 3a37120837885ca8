/*
 * Shows a device's history rows in a RecyclerView and leaves loading them to a
 * DeviceHistoryPresenter, which answers through the HistoryController methods. onCreateView
 * inflates the layout, binds the adapter over the shared records list, then installs the callbacks
 * on refreshLayout. The d callback sets refreshing and calls presenter.refreshHistoryEvents; the b
 * callback clears it and calls presenter.loadHistoryEvents. loadHistory later reads that flag to
 * choose which refreshLayout call ends the load. bindXmppService forwards the connection to the
 * presenter.
 */
package com.zenrevo.welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.DesApHistoryAdapter2;
import com.zenrevo.welcome.k.contract.HistoryController;
import com.zenrevo.welcome.presenter.DeviceHistoryPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.common.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.c.e_2;

import java.util.ArrayList;
import java.util.List;

public class ApHistoryFragment extends Fragment implements HistoryController {

    private final static String TAG = ApHistoryFragment.class.getSimpleName();

    private boolean resumed;
    private boolean refreshing;

    private RecyclerView recyclerView;
    private DesApHistoryAdapter2 adapter;
    private j refreshLayout;

    private DeviceHistoryPresenter presenter;
/**
 * The adapter holds this same list object; loadHistory clears and refills it in place, so new rows
 * show after notifyDataSetChanged without a new adapter.
 */
private List<MultiItemEntity> records = new ArrayList<>();

    public ApHistoryFragment() {
        // The presenter exists from construction on, so onCreate, onDestroy and bindXmppService call it without
        // a null check.
        presenter = new DeviceHistoryPresenter(this, getContext());
    }

    private void setupRecyclerView() {
        // Needs recyclerView already set by initViews, which calls this method before returning.
        adapter = new DesApHistoryAdapter2(getActivity(), records);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void setupRefreshListener() {
        refreshLayout.i(new e_2() {
            @Override
            public void d(j refreshLayout) {
                // Remembered so that the next loadHistory ends with refreshLayout.j() rather than
                // refreshLayout.a().
                refreshing = true;
                if (presenter != null) {
                    presenter.refreshHistoryEvents();
                } else {
                    Logger.d(TAG, "setOnRefreshLoadMoreListener onRefresh presenter is null");
                }
            }

            @Override
            public void b(j refreshLayout) {
                // Cleared so that the loadHistory answering this request takes the
                // refreshLayout.a() branch.
                refreshing = false;
                if (presenter != null) {
                    presenter.loadHistoryEvents();
                } else {
                    Logger.d(TAG, "setOnRefreshLoadMoreListener onLoadMore presenter is null");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("在哪里", getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The cast requires the view with id refresh_layout to be a j; setupRefreshListener runs
        // after this and uses the field.
        refreshLayout = (j) rootView.findViewById(R.id.refresh_layout);
        setupRecyclerView();
    }

    public void bindXmppService(RoosterConnectionService.RoosterServiceApi api) {
        // A null api is logged and still forwarded to the presenter unchanged.
        Logger.d(TAG, "setRemoteParams xmppService == null: " + (api == null));
        presenter.setRemoteParams(api);
    }

    // 列表为空时触发刷新
    public void triggerRefresh() {
        // Does nothing before onCreateView, while adapter is null, and nothing when rows are
        // already shown.
        if (adapter != null && adapter.getItemCount() == 0) {
            Logger.d(TAG, "点击触发刷新");
            refreshLayout.j();
            refreshLayout.f();
        }
    }

    @Override
    public boolean isLoading() {
        return resumed;
    }

    @Override
    public void selectGateway(String clickedName) {
        ToastUtils.showToast(clickedName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_refresh_layout, container, false);
        initViews(view);

        setupRefreshListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = true;
        presenter.onDestroy();
    }

    @Override
    public void loadHistory(List<DesApHistoryEntity> list) {
        // Each call replaces the whole list rather than appending; an empty list empties the view.
        records.clear();
        records.addAll(list);
        // Before onCreateView there is no adapter yet; the rows wait in records until
        // setupRecyclerView wraps them.
        if (adapter != null) {
            adapter.setNewData(records);
            adapter.notifyDataSetChanged();
        }
        // The flag is reset so that a later load not started by d takes the other branch.
        if (refreshing) {
            refreshing = false;
            refreshLayout.j();
        } else {
            refreshLayout.a();
        }
    }
}

/*
 * Shows the paged list of temporary QR passwords for one contact JID and lets the user select and
 * batch-delete them. Requests go out through AuthorizationRpc over xmppBinder, and their results
 * are handled in onReceivePwdListMethod, which picks a branch by the event's method name. The
 * first XMPP connection asks for page 0. Each successful page stores recordcount in pageSize, and
 * loadMore keeps requesting the next page until the adapter holds that many rows. Selection state
 * lives on the QRPwdResponse items themselves: confirmDelete turns selected rows into deleteList,
 * deletePwds sends it, and removeDeletedPwds drops the rows whose delete succeeded.
 */
package com.zenrevo.welcome.activity.adaption;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adaption.bean.DeleteBean;
import com.zenrevo.welcome.adaption.bean.QRDeletePwdResponse;
import com.zenrevo.welcome.adaption.bean.QREventBean;
import com.zenrevo.welcome.adaption.bean.QRIsShowBean;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.adapter.qrpwd.QRPwdAdapter;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.device.AuthorizationRpc;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 密码列表
 * */
public class QRPwdListActivity extends Base2Activity implements View.OnClickListener {

    /**
     * Mirrors the "isShowQrUnlock" preference; each change saves the value and posts a
     * QRIsShowBean.
     */
    private AppCompatCheckBox showUnlockCheckBox;
    private RecyclerView recyclerView;
    /**
     * Read from the "jid" extra and passed to every RPC and to QRAddPwdActivity.
     */
    private String contactJid;
    private QRPwdAdapter adapter;
    /**
     * Zero-based page requested next; loadMore increments it and a QrRefresh event resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Starts at 20, but every non-empty page overwrites it with the server's recordcount, so from
     * then on it is the total row target rather than a page size.
     */
    private int pageSize = 20;
    /**
     * Holds either the last page received or the adapter's own data list, depending on which
     * method assigned it last.
     */
    private List<QRPwdResponse> pwdList;
    /**
     * Rebuilt by confirmDelete and sent by deletePwds once the dialog is confirmed.
     */
    private List<DeleteBean> deleteList = new ArrayList<>();
    /**
     * Holds only the delete results whose own result code is 0.
     */
    private List<QRDeletePwdResponse> deleteResults = new ArrayList<>();
    private KProgressHUD progressHud;
    /**
     * Limits the automatic load to the first connection, so reconnecting does not restart paging.
     */
    private boolean firstLoad = true;

    /**
     * Stores jid under "jid", the same key readIntentArgs reads back.
     */
    public static void start(Context context, String jid) {
        Intent intent = new Intent(context, QRPwdListActivity.class);
        intent.putExtra("jid", jid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_pwd_list;
    }

    @Override
    protected void onXmppConnected() {
        if (firstLoad) {
            showProgress(getResources().getString(R.string.homepage_info_loading));
            requestPwdList();
            firstLoad = false;
        }
        super.onXmppConnected();
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy, so list, delete, refresh and network
        // events are handled only while the screen exists.
        EventBus.getDefault().register(this);
        TextView tv = findViewById(R.id.activity_title);
        tv.setText(R.string.qr_pwd_list);
        findViewById(R.id.iv_activity_back).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.et_delete).setOnClickListener(this);
        showUnlockCheckBox = findViewById(R.id.show_unlock_password);
        // Because the listener is attached before setChecked below, restoring a saved value that
        // differs from the layout's state also writes the preference and posts the event.
        showUnlockCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LoginPrefs.putBoolean("isShowQrUnlock", isChecked);
            EventBus.getDefault().post(new QRIsShowBean(true));
        });
        showUnlockCheckBox.setChecked(LoginPrefs.getBoolean("isShowQrUnlock", false));
        recyclerView = findViewById(R.id.rv_pwd);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Runs while pwdList is still null, so the adapter starts without data.
        setupAdapter();
    }

    @Override
    protected void readIntentArgs() {
        Intent intent = getIntent();
        contactJid = intent.getStringExtra("jid");
        super.readIntentArgs();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_back:
                finish();
                break;
            case R.id.iv_add:
                QRAddPwdActivity.start(context, contactJid);
                break;
            case R.id.tv_select_all:
                selectAll();
                break;
            case R.id.et_delete:
                confirmDelete();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 隐藏加载框
     * */
    final void dismissProgress() {
        // Does nothing when the HUD was never created or is already hidden.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Reuses one HUD: it is created on first use, and later calls only update the label and show
     * it if hidden.
     */
    private void showProgress(String info) {
        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(this, info);
            progressHud.show();
        } else if (!progressHud.isShowing()) {
            progressHud.setLabel(info);
            progressHud.show();
        } else {
            progressHud.setLabel(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkInfoHolder networkEvent) {
        NetworkInfo networkInfo = networkEvent.networkInfo;
        // A missing NetworkInfo counts as disconnected, so a pending loading HUD is not left on
        // screen.
        if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            dismissProgress();
        }
    }

    /**
     * 接收密码列表
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePwdListMethod(QREventBean bean) {
        // Carries results for all three actions; each branch checks the method name, and a name
        // matching none of them is ignored.
        if (bean.getMethod().equals("queryInterimAuthorizationList")) {
            dismissProgress();
            if (bean.getResp().getResult() == 0) {
                Logger.d("czb", "数据==>" + bean.getResp().getRecordcount());
                pwdList = (List<QRPwdResponse>) bean.getResp().getData();
                // An empty page returns before loadMore, so paging stops here without calling
                // loadMoreEnd.
                if (pwdList == null || pwdList.size() == 0) {
                    return;
                }
                // Example: if recordcount is 45 and pages arrive in 20s, the adapter holds 20,
                // then 40, then 45 rows; at 45, loadMore calls loadMoreEnd instead of asking
                // again.
                pageSize = bean.getResp().getRecordcount();
                // Page 0 passes the rows to setNewData, or builds the adapter if there is none. Later
                // pages are passed to addData.
                if (pageIndex == 0) {
                    if (adapter != null) {
                        adapter.setNewData(pwdList);
                    } else {
                        // setupAdapter wraps the pwdList just assigned from the response.
                        setupAdapter();
                    }
                } else {
                    if (pwdList.size() != 0) {
                        adapter.addData(pwdList);
                    }
                    adapter.loadMoreComplete();
                }
                // Requests the next page at once, so every page loads without the user scrolling.
                loadMore();
            } else {
                showToastRes(R.string.qr_add_error);
            }
        }
        if (bean.getMethod().equals("deleteInterimAuthorization")) {
            dismissProgress();
            if (bean.getResp().getResult() == 0) {
                deleteResults.clear();
                // Each returned item carries its own result, so rows whose delete failed stay in
                // the list.
                List<QRDeletePwdResponse> deleteResponses = (List<QRDeletePwdResponse>) bean.getResp().getData();
                for (QRDeletePwdResponse deleteResponse : deleteResponses) {
                    if (deleteResponse.getResult() == 0) {
                        deleteResults.add(deleteResponse);
                    }
                }
                removeDeletedPwds();
            } else {
                showToastRes(R.string.qr_add_error);
            }
        }
        // Restarts from page 0 without showing the loading HUD.
        if (bean.getMethod().equals("QrRefresh")) {
            pageIndex = 0;
            requestPwdList();
        }
    }

    /**
     * 删除已经删除的密码的UI显示
     * */
    private void removeDeletedPwds() {
        // With no successful deletes, the list is left as it is.
        if (deleteResults.size() == 0) {
            return;
        }
        // Edits the adapter's own list, then setNewData redraws it.
        pwdList = adapter.getData();
        Logger.d("czb", "删除密码==>" + deleteResults.size());
        Logger.d("czb", "原密码==>" + pwdList.size());
        for (int i = 0; i < deleteResults.size(); i ++) {
            for (int j = 0; j < pwdList.size(); j ++) {
                // Matches a row's getIndex against a result's getI, the same index sent in each
                // DeleteBean.
                if (pwdList.get(j).getIndex() == deleteResults.get(i).getI()) {
                    pwdList.remove(j);
                }
            }
        }
        adapter.setNewData(pwdList);
    }

    /**
     * 上拉加载
     * */
    private void loadMore() {
        // More pages are requested while fewer rows are held than recordcount. Otherwise loadMoreEnd is
        // called.
        if (adapter.getData().size() < pageSize) {
            pageIndex ++;
            requestPwdList();
        } else {
            adapter.loadMoreEnd();
        }
    }

    /**
     * 全选
     * */
    private void selectAll() {
        // Marks every row selected, including rows already selected, then redraws.
        pwdList = adapter.getData();
        if (pwdList.size() == 0) {
            return;
        }
        for (int i = 0; i < pwdList.size(); i ++) {
            pwdList.get(i).setSelect(true);
        }
        adapter.setNewData(pwdList);
    }

    /**
     * 删除
     * */
    private void confirmDelete() {
        pwdList = adapter.getData();
        if (pwdList.size() == 0) {
            return;
        }
        // Reuses the existing list; the null branch only rebuilds it if it has been cleared to
        // null.
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        } else {
            deleteList.clear();
        }
        for (QRPwdResponse pwdResponse : pwdList) {
            if (pwdResponse.isSelect()) {
                deleteList.add(new DeleteBean(pwdResponse.getIndex()));
            }
        }
        // With nothing selected, no confirmation dialog appears.
        if (deleteList.size() == 0) {
            return;
        }
        // deletePwds runs only when the confirm button is pressed.
        DialogHelper.showTitledDialog(context, getString(R.string.confirm_delete_pws),
                getString(R.string.confirm_delete_pws1),
                R.string.confirm, (dialogInterface, i) -> deletePwds(dialogInterface, i));
    }

    /**
     * 获取密码列表
     * */
    private void requestPwdList() {
        // The rows are read in onReceivePwdListMethod; this callback's onResponse is empty, so
        // here it only hides the HUD and shows a timeout toast on an exception.
        AuthorizationRpc.queryInterimAuthorizationList(xmppBinder, 0, pageIndex, contactJid, new ResponseCallback() {
            @Override
            public void onException(Exception e) {
                dismissProgress();
                showToastRes(R.string.request_time_out);
                Logger.e(tag, "get password list exception!==>" + e.getMessage());
            }

            @Override
            public void onResponse(String data) {

            }
        });
    }

    /**
     * 设置适配器
     * */
    private void setupAdapter() {
        // pwdList may still be null here when called from initViews.
        adapter = new QRPwdAdapter(R.layout.pwd_list_detail_list_item_layout, pwdList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> onPwdItemClick(adapter1, view, position));
        adapter.setOnItemChildClickListener((adapter1, view, position) -> onPwdItemChildClick(adapter1, view, position));
    }

    private void onPwdItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only types 1 and 2 open QRAddSuccessActivity, passing the same type and 5; any other
        // type does nothing.
        switch (this.adapter.getItem(position).getType()) {
            case 1:
                QRAddSuccessActivity.start(context, this.adapter.getItem(position), 1, 5);
                break;
            case 2:
                QRAddSuccessActivity.start(context, this.adapter.getItem(position), 2, 5);
                break;
        }
    }

    private void onPwdItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A click on any child view of a row flips that row's selection.
        toggleSelect(position);
    }

    /**
     * 改变密码的类型 选定或者取消
     * */
    private void toggleSelect(int position) {
        // Flips the row's selection flag in place, then redraws the list with setNewData.
        pwdList = adapter.getData();
        QRPwdResponse pwdResponse = pwdList.get(position);
        pwdResponse.setSelect(!pwdList.get(position).isSelect());
        adapter.setNewData(pwdList);
    }

    /**
     * 删除密码请求
     * */
    private void deletePwds(DialogInterface dialogInterface, int i) {
        // The HUD is hidden when the delete event arrives or the network drops.
        showProgress(getResources().getString(R.string.homepage_info_loading));
        AuthorizationRpc.deleteInterimAuthorization(xmppBinder, deleteList, contactJid,
                new PwdListCallback(QRPwdListActivity.this));
    }
}

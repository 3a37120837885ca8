/*
 * Shows the cameras the panel reports and lets the user rename them, mark a main camera, delete
 * them or search for new ones. A list request goes out over the XMPP binder, and the reply arrives
 * through either EventBus subscriber. The reply is deserialized into cameraListBean and flattened
 * into one display row per camera slot. Renames and deletions edit cameraListBean in place, set
 * isChange, and send the whole bean back with a set request. A successful set reply triggers a
 * fresh list request, which repopulates the rows and clears isChange; while isChange is set, a
 * reconnect does not re-fetch.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.adapter.wifi.CameraAdapter;
import com.zenrevo.welcome.pairing.listener.PanelResponseListener;
import com.zenrevo.welcome.pairing.listener.ServiceStringListener;
import com.zenrevo.welcome.devicecommand.CameraInterfaceCommand;
import com.zenrevo.welcome.panel.request.PanelRequests;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.wifipanelBean.CameraListBean;
import com.zenrevo.welcome.wifipanelBean.CameraShowBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 摄像头列表
 */
public class PanelCameraListActivity extends PanelBaseActivity implements View.OnClickListener, PanelResponseListener {

    /**
     * Command object that sends every get, set and search request issued here; it is created in
     * initViews.
     */
    private ServiceStringListener presenter4;
    private RecyclerView recyclerView;
    private CameraAdapter adapter;
    /**
     * Rows currently given to the adapter; null until the first list reply, then rebuilt from the
     * bean on each reply.
     */
    private List<CameraShowBean> cameraShowList;
    /**
     * Last list received from the panel; edits and deletions modify it in place and saveCameraList
     * sends it back whole, so it must exist before any row can be edited.
     */
    private CameraListBean cameraListBean;
    /**
     * True from a local edit or delete until the next list reply is applied.
     */
    private boolean isChange = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_camera;
    }

    @Override
    protected void initViews() {
        presenter4 = new CameraInterfaceCommand(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {

    }


    //本地有未同步的修改时不重新拉取列表
    @Override
    protected void onXmppConnected() {
        // Skipped while isChange is true; in that case the success reply to the pending set
        // request fetches the list itself.
        if (!isChange) {
            getCIDevice();
        }
        super.onXmppConnected();
    }

    @Override
    public void onResponseV(PanelBaseResponse response) {

    }

    @Override
    protected void initData() {
        //注册EventBus事件
        EventBus.getDefault().register(this);
        //顶部导航栏
        ImageView ivToolbarLeftIcon = findViewById(R.id.iv_toolbar_leftIcon);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ImageView ivToolbarRightIcon = findViewById(R.id.iv_toolbar_rightIcon);
        // The right toolbar icon serves as the search trigger handled in onClick.
        ivToolbarRightIcon.setImageResource(R.drawable.scan_global);
        ivToolbarRightIcon.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.code_service_recycle_view);
        // Only the layout manager is set here; the adapter is attached later in initAdapter, once
        // the first list reply arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        ivToolbarLeftIcon.setImageResource(R.drawable.back_icon);
        ivToolbarLeftIcon.setOnClickListener(this);
        ivToolbarRightIcon.setOnClickListener(this);
        tvToolbarTitle.setText(R.string.cd_camera_setting);

    }

    /**
     * Called only on the first list reply, because the adapter needs cameraShowList; later replies
     * just swap the data.
     */
    private void initAdapter() {
        adapter = new CameraAdapter(R.layout.item_camera, cameraShowList);
        recyclerView.setAdapter(adapter);
        //点击事件
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CameraShowBean cameraShowBean = (CameraShowBean) adapter.getItem(position);
            // Passes the tapped row on with request code 1, the code that onActivityResult treats
            // as a returned edit.
            UsageReporter.startEditCamera(context, cameraShowBean, 1);
        });
        //长按事件
        adapter.setOnItemLongClickListener((adapter1, view, position) -> {
            DialogHelper.showMessage(context, getResources().getString(R.string.delete_str), R.string.service_delete_confirm,
                    (dialog, which) -> {
                        // Set before saving so a reconnect in the meantime does not re-fetch and
                        // redraw the row just removed.
                        isChange = true;
                        // The row must be read before adapter.remove shifts the positions; the
                        // removal is recorded in cameraListBean and uploaded first, then dropped
                        // from the screen.
                        CameraShowBean cameraShowBean = (CameraShowBean) adapter.getItem(position);
                        markItemDeleted(cameraShowBean);
                        adapter.remove(position);
                    });
            // Returning true consumes the long press.
            return true;
        });

    }


    private void getCIDevice() {
        //请求摄像头列表
        Logger.log("dev", "getCIDevice");
        // The reply comes back as an EventBus event with method getCIDevice and is handled by the
        // two subscribers below.
        presenter4.getCameraInterfaceDevice(xmppBinder, PanelRequests.buildSimpleRequest("getCIDevice"));

    }

    //EventBus 线程模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEvent(PanelBaseResponse event) {
        // Because && binds tighter than ||, a searchCIDevice reply is accepted whatever its
        // status, while a getCIDevice reply needs status 0. The payload is round-tripped through
        // Gson to turn the generic data object into a CameraListBean.
        if (event.getMethod().equals("searchCIDevice")
                || event.getMethod().equals("getCIDevice") && event.getStatus() == 0) {
            String mGroup = new Gson().toJson(event.getData());
            Logger.log("dev", "CIDevice Data==>" + mGroup);
            CameraListBean bean = new Gson().fromJson(mGroup, CameraListBean.class);
            if (bean != null) {
                updateCameraList(bean);
            }
        }
        // A successful set is followed by a fresh fetch so the rows reflect what the panel stored;
        // applying that reply also clears isChange.
        if (event.getMethod().equals("setCIDevice")) {
            if (event.getStatus() == 0) {
                getCIDevice();
            }

        }
    }

    //EventBus 线程模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEventLoginPortal(BaseIQResponse iqResponse) {
        // Same handling as onResponseEvent for replies delivered as BaseIQResponse, including the
        // precedence of && over ||.
        if (iqResponse.getMethod().equals("searchCIDevice")
                || iqResponse.getMethod().equals("getCIDevice") && iqResponse.getStatus() == 0) {
            String data = new Gson().toJson(iqResponse.getData());
            CameraListBean bean = new Gson().fromJson(data, CameraListBean.class);
            if (bean != null) {
                updateCameraList(bean);
            }
        }
        if (iqResponse.getMethod().equals("setCIDevice")) {
            if (iqResponse.getStatus() == 0) {
                getCIDevice();
            }

        }
    }

    @Override
    public void onResponseW(PanelBaseResponse response) {

    }

    @Override
    public void onTextD(String msg) {
        // Success toast; the msg argument is not used.
        showToast(R.string.setting_success);
    }

    @Override
    public void onTextC(String msg) {
        // Failure toast; msg is likewise not used.
        showToast(R.string.setting_failure);
    }

    //更新列表数据
    private void updateCameraList(CameraListBean bean) {
        // Clearing isChange here re-enables re-fetching on reconnect, since the panel's list now
        // replaces any local edits.
        isChange = false;
        cameraListBean = bean;
        cameraShowList = buildCameraItems(bean);
        // The adapter is built lazily because there are no rows before the first reply.
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.setNewData(cameraShowList);

        }
    }


    /**
     * Applies a returned edit to cameraListBean and uploads it; any result other than RESULT_OK
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            //修改行数据
            isChange = true;
            // Type, id, tag and main come back in the item extra; id selects the bean and tag
            // selects the slot in its name list.
            CameraShowBean cameraShowBean = (CameraShowBean) data.getSerializableExtra("item");
            Logger.log("dev", "CameraShowBean data==>" + new Gson().toJson(cameraShowBean));
            // An os edit only renames. When the bean already has names, the entry at tag is
            // replaced; otherwise a list of main+sub blank names is created with the new name at
            // tag. Example: main 1, sub 2, tag 1 and text Door give ["", "Door", ""], and the
            // blank entries later show the default label.
            if ("os".equals(cameraShowBean.getType())) {
                List<CameraListBean.OsBean> os = cameraListBean.getOs();
                List<String> nameList = new ArrayList<>();
                for (int i = 0; i < os.size(); i++) {
                    CameraListBean.OsBean osBean = os.get(i);
                    if (osBean.getId() == cameraShowBean.getId()) {
                        List<String> name = osBean.getName();
                        if (name != null && name.size() != 0) {
                            for (int k = 0; k < name.size(); k++) {
                                if (k == cameraShowBean.getTag()) {
                                    // Appending "" turns a null showText into the text null rather
                                    // than storing null.
                                    name.set(k, cameraShowBean.getShowText() + "");
                                }
                            }
                        } else {
                            name = new ArrayList<>();
                            for (int k = 0; k < osBean.getMain() + osBean.getSub(); k++) {
                                if (k == cameraShowBean.getTag()) {
                                    name.add(cameraShowBean.getShowText() + "");
                                } else {
                                    name.add("");
                                }
                            }

                        }
                        osBean.setName(name);
                        cameraListBean.getOs().set(i, osBean);
                    }
                }

            }
            // An is edit also moves the main flag. The matching bean takes the returned main, and
            // when that value is positive every other is bean is reset to 0, leaving exactly one
            // main camera across them.
            if ("is".equals(cameraShowBean.getType())) {
                List<CameraListBean.IsBean> is = cameraListBean.getIs();
                List<String> nameList = new ArrayList<>();
                for (int i = 0; i < is.size(); i++) {
                    CameraListBean.IsBean isBean = is.get(i);
                    if (isBean.getId() == cameraShowBean.getId()) {
                        // main is a 1-based slot number with 0 meaning none; non-positive values
                        // are stored as 0.
                        if (cameraShowBean.getMain() > 0) {
                            isBean.setMain(cameraShowBean.getMain());
                        } else {
                            isBean.setMain(0);
                        }
                        List<String> name = isBean.getName();
                        if (name != null && name.size() != 0) {
                            for (int k = 0; k < name.size(); k++) {
                                if (k == cameraShowBean.getTag()) {
                                    name.set(k, cameraShowBean.getShowText() + "");
                                }
                            }
                        } else {
                            name = new ArrayList<>();
                            // With no names yet, the list is sized to num, the same count
                            // buildCameraItems draws, so each row index has an entry.
                            for (int k = 0; k < isBean.getNum(); k++) {
                                if (k == cameraShowBean.getTag()) {
                                    name.add(cameraShowBean.getShowText() + "");
                                } else {
                                    name.add("");
                                }
                            }

                        }
                        isBean.setName(name);
                        cameraListBean.getIs().set(i, isBean);
                    } else {
                        // Other beans lose their main only when the edited row claimed main;
                        // unchecking the edited row leaves the other beans untouched.
                        if (cameraShowBean.getMain() > 0) {
                            isBean.setMain(0);
                        }
                        cameraListBean.getIs().set(i, isBean);
                    }

                }

            }
            // The whole list is sent even for a single rename; the set reply then triggers a
            // re-fetch.
            saveCameraList();
        }

    }

    //在cameraListBean中将对应的选项记入删除列表
    private void markItemDeleted(CameraShowBean cameraShowBean) {
        // Deletion is recorded rather than applied to names: the slot's 1-based number tag+1 is
        // appended to the matching bean's del list, which buildCameraItems uses to hide that row.
        // Example: deleting tag 0 of os bean 3 adds 1 to that bean's del list.
        if ("os".equals(cameraShowBean.getType())) {
            List<CameraListBean.OsBean> os = cameraListBean.getOs();
            for (int i = 0; i < os.size(); i++) {
                CameraListBean.OsBean osBean = os.get(i);
                if (osBean.getId() == cameraShowBean.getId()) {
                    List<Integer> delList = osBean.getDel();
                    if (delList == null) {
                        delList = new ArrayList<>();
                    }
                    // Del numbers are 1-based, hence tag+1; buildCameraItems subtracts 1 again.
                    delList.add(cameraShowBean.getTag() + 1);
                    osBean.setDel(delList);
                    cameraListBean.getOs().set(i, osBean);
                }
            }

        }
        if ("is".equals(cameraShowBean.getType())) {
            List<CameraListBean.IsBean> is = cameraListBean.getIs();
            for (int i = 0; i < is.size(); i++) {
                CameraListBean.IsBean isBean = is.get(i);
                if (isBean.getId() == cameraShowBean.getId()) {
                    List<Integer> delList = isBean.getDel();
                    if (delList == null) {
                        delList = new ArrayList<>();
                    }
                    delList.add(cameraShowBean.getTag() + 1);
                    isBean.setDel(delList);
                    cameraListBean.getIs().set(i, isBean);

                }
            }

        }
        // Uploaded immediately, so each confirmed delete becomes its own set request.
        saveCameraList();
    }

    //保存摄像头列表，上传到面板
    private void saveCameraList() {
        // Sends cameraListBean with all accumulated names, main values and del lists; the reply
        // arrives as a setCIDevice event.
        Logger.log("dev", "更新数据==>" + new Gson().toJson(cameraListBean));
        presenter4.setCameraInterfaceDevice(xmppBinder, PanelRequests.buildCameraListRequest("setCIDevice", cameraListBean));

    }

    /**
     * Flattens the bean into display rows: all os beans first, each giving main+sub rows, then all
     * is beans, each giving num rows. Each row carries its zero-based slot as tag. Its text is
     * either its stored name or a default made of the camera label, the bean id, a dash and tag+1.
     * Rows listed in del are then dropped.
     */
    private List<CameraShowBean> buildCameraItems(CameraListBean cameraListBean) {
        List<CameraShowBean> cameraShowList = new ArrayList<>();
        //获取列表数据，首先拼接os
        List<CameraListBean.OsBean> os = cameraListBean.getOs();
        List<CameraListBean.IsBean> is = cameraListBean.getIs();
        if (os != null) {
            if (os.size() > 0) {
                for (CameraListBean.OsBean osBean : os) {
                    List<CameraShowBean> cameraShowBeanList = new ArrayList<>();//需要显示的数量等于main+sub

                    // When a name list exists it must hold at least main+sub entries, or get(i)
                    // throws IndexOutOfBoundsException; empty entries fall back to the default
                    // label.
                    for (int i = 0; i < osBean.getMain() + osBean.getSub(); i++) {
                        if (osBean.getName() == null) {
                            CameraShowBean cameraShowBean = new CameraShowBean("os", osBean.getId(), osBean.getMain(), osBean.getSub(), getResources().getString(R.string.camera) + osBean.getId() + "-" + (i + 1), i);
                            cameraShowBeanList.add(cameraShowBean);
                        } else {
                            if (TextUtils.isEmpty(osBean.getName().get(i))) {
                                CameraShowBean cameraShowBean = new CameraShowBean("os", osBean.getId(), osBean.getMain(), osBean.getSub(), getResources().getString(R.string.camera) + osBean.getId() + "-" + (i + 1), i);
                                cameraShowBeanList.add(cameraShowBean);
                            } else {
                                CameraShowBean cameraShowBean = new CameraShowBean("os", osBean.getId(), osBean.getMain(), osBean.getSub(), osBean.getName().get(i), i);
                                cameraShowBeanList.add(cameraShowBean);
                            }
                        }
                    }
                    // Removal takes two passes. First each del number minus 1 picks a row by
                    // index, which matches the tag while no rows are removed yet; del numbers must
                    // lie between 1 and the row count. Then rows with a matching tag are removed,
                    // and k-- makes the loop recheck the element shifted into k. Example: main 2,
                    // sub 1 and del [2] build tags 0, 1, 2 and keep 0 and 2.
                    if (osBean.getDel() != null) {
                        List<CameraShowBean> removeList = new ArrayList<>();
                        for (int s = 0; s < osBean.getDel().size(); s++) {
                            CameraShowBean cameraShowBean = cameraShowBeanList.get(osBean.getDel().get(s) - 1);
                            removeList.add(cameraShowBean);
                        }
                        for (int k = 0; k < cameraShowBeanList.size(); k++) {
                            for (int j = 0; j < removeList.size(); j++) {
                                if (cameraShowBeanList.get(k).getTag() == removeList.get(j).getTag()) {
                                    cameraShowBeanList.remove(cameraShowBeanList.get(k));
                                    k--;
                                    break;
                                }
                            }

                        }
                    }

                    cameraShowList.addAll(cameraShowBeanList);
                }
            }
        }
        //再拼接is
        if (is != null) {
            if (is.size() > 0) {
                for (CameraListBean.IsBean isBean : is) {
                    List<CameraShowBean> cameraShowBeanList = new ArrayList<>();//需要显示的数量等于num

                    // The last constructor argument is true only for the row whose slot number i+1
                    // equals main, so main 0 flags no row. Example: num 3 and main 2 flag tag 1.
                    for (int i = 0; i < isBean.getNum(); i++) {
                        if (isBean.getName() == null) {
                            CameraShowBean cameraShowBean = new CameraShowBean("is", isBean.getId(), isBean.getMain(), isBean.getNum(), getResources().getString(R.string.usual_camera) + isBean.getId() + "-" + (i + 1), i, i + 1 == isBean.getMain());
                            cameraShowBeanList.add(cameraShowBean);
                        } else {
                            if (TextUtils.isEmpty(isBean.getName().get(i))) {
                                CameraShowBean cameraShowBean = new CameraShowBean("is", isBean.getId(), isBean.getMain(), isBean.getNum(), getResources().getString(R.string.usual_camera) + isBean.getId() + "-" + (i + 1), i, i + 1 == isBean.getMain());
                                cameraShowBeanList.add(cameraShowBean);
                            } else {
                                CameraShowBean cameraShowBean = new CameraShowBean("is", isBean.getId(), isBean.getMain(), isBean.getNum(), isBean.getName().get(i), i, i + 1 == isBean.getMain());
                                cameraShowBeanList.add(cameraShowBean);
                            }
                        }
                    }
                    // Same two-pass removal as for os beans, with del numbers limited to 1..num.
                    if (isBean.getDel() != null) {
                        List<CameraShowBean> removeList = new ArrayList<>();
                        for (int s = 0; s < isBean.getDel().size(); s++) {
                            CameraShowBean cameraShowBean = cameraShowBeanList.get(isBean.getDel().get(s) - 1);
                            removeList.add(cameraShowBean);
                        }
                        for (int k = 0; k < cameraShowBeanList.size(); k++) {
                            for (int j = 0; j < removeList.size(); j++) {
                                if (cameraShowBeanList.get(k).getTag() == removeList.get(j).getTag()) {
                                    cameraShowBeanList.remove(cameraShowBeanList.get(k));
                                    k--;
                                    break;
                                }
                            }

                        }
                    }
                    cameraShowList.addAll(cameraShowBeanList);
                }
            }
        }
        // Os rows precede is rows, so a list position is not a tag; edits and deletes therefore
        // find their bean by type and id and their slot by tag.
        return cameraShowList;
    }


    //对话框，
    private void onSearchConfirmed(DialogInterface dialog, int which) {
        //通知面板搜索新的摄像头
        presenter4.searchCameraInterfaceDevice(xmppBinder, PanelRequests.buildPingRequest("searchCIDevice"));
    }

    @Override
    public void onClick(View v) {
        // The left icon closes the screen. The right icon asks for confirmation and then sends a
        // searchCIDevice request, whose reply repopulates the list through the subscribers; the
        // cancel handler does nothing.
        switch (v.getId()) {
            case R.id.iv_toolbar_leftIcon:
                finish();
                break;
            case R.id.iv_toolbar_rightIcon:
                DialogHelper.showTwoButtonDialog(context,
                        getResources().getString(R.string.query_external_camera), R.string.service_delete_confirm,
                        (dialog, which) -> onSearchConfirmed(dialog, which),
                        (dialog, which) -> {
                        });
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters the subscription made in initData so reply events stop reaching this screen
        // once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

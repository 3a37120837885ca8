/*
 * Shows the devices of the project passed as the "project" argument and lets the user add, edit
 * and delete them. onCreateView builds the views and the handler, then starts one pool-thread
 * load. That load posts the project's newest room (292) and then its device list (291) to
 * DeviceListHandler, which writes the room and devices fields on the UI thread. The room field
 * decides where a new device goes: the add button refuses while it is null, and editing a device
 * replaces it with that device's room. Add and edit results come back through onActivityResult and
 * are merged into the list in place; deletes run in the background and report through message 512.
 */
package com.zenrevo.welcome.fragment.buildhouse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.GWAddDeviceActivity;
import com.zenrevo.welcome.activity.buildhouse.GWEditDeviceActivity;
import com.zenrevo.welcome.adapter.BuildingDeviceAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceListFragment extends Fragment implements View.OnClickListener {
    private SlideListView listView;
    public View rootView;
    private View emptyView;
    /**
     * The same instance the adapter displays, so every change is followed by refreshDeviceList to
     * notify it.
     */
    private List<BuildingDeviceEntity> devices = new ArrayList<>();
    private BuildingDeviceAdapter deviceAdapter;
    private ProjectEntity project;
    /**
     * The target room for added devices; set by message 292, overwritten by the edit action and
     * read by the add button.
     */
    private BuildingRoomEntity room;
    private DeviceListHandler handler;
    private KProgressHUD loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        FloatingActionButton addButton = rootView.findViewById(R.id.add_device_button);
        addButton.setOnClickListener(this);
        listView = rootView.findViewById(R.id.device_list);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        setupAdapter();
        setupListeners();
        // Called only when the view is created; later changes come from onActivityResult and
        // delete messages rather than from a reload.
        loadRoomAndDevices();
        return rootView;
    }

    private void setupAdapter() {
        deviceAdapter = new BuildingDeviceAdapter(getActivity(), devices);
        listView.setAdapter(deviceAdapter);
    }

    private void loadRoomAndDevices() {
        Bundle args = getArguments();
        project = args.getParcelable("project");
        // Created inside onCreateView on the main thread, so its messages are handled on the main
        // looper.
        handler = new DeviceListHandler(this);
        ImageView emptyImg = emptyView.findViewById(R.id.no_device_image);
        emptyImg.setImageResource(R.drawable.image_no_device_default);
        String emptyString = getActivity().getResources().getString(R.string.no_device_tip);
        TextView emptyText = emptyView.findViewById(R.id.tv_no_device);
        emptyText.setText(emptyString);
        loadingDialog = LoadingDialogs.createLoadingDialogWithCancel(getActivity(), MyApp.appContext.getString(R.string.loading_update), false);
        // Shown before the background task starts. Message 291 and onDestroyView are the only later places
        // that act on it.
        loadingDialog.show();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BuildingRoomEntity newestRoom;

                // buildType "1" takes the room of the newest floor, and any other value takes the
                // room of the newest building; getBuildType() must not return null.
                if (project.getBuildType().equals("1")) {
                    newestRoom = ProjectDAO.getInstance().getRoomByNewestFloorId(project.getId());
                } else {
                    newestRoom = ProjectDAO.getInstance().getRoomByNewestBuildingId(project.getId());
                }
                DeviceListHandler loadHandler = handler;
                if (loadHandler != null) {
                    // 292 and then 291 are sent from one thread to one handler, so they are
                    // handled in that order and room is set before the list appears.
                    Message message = loadHandler.obtainMessage(292, newestRoom);
                    loadHandler.sendMessage(message);
                }
                List<BuildingDeviceEntity> dataFromDevice = ProjectDAO.getInstance().getDeviceByProjectId(project.getId());
                // Read again because onDestroyView may have nulled the field while the device
                // query ran.
                loadHandler = handler;
                if (loadHandler != null) {
                    Message message = loadHandler.obtainMessage(291, dataFromDevice);
                    loadHandler.sendMessage(message);
                }

            }
        });
    }

    private void setupListeners() {
        deviceAdapter.setOnlListItemClickListener(new BuildingDeviceAdapter.DeviceItemListener() {
            @Override
            public void onItemAction(int position, int actionId) {
                switch (actionId) {
                    case 1: // edit
                        Intent intent = new Intent(getActivity(), GWEditDeviceActivity.class);
                        intent.putExtra("device", devices.get(position));
                        // This database lookup runs on the UI thread and replaces the room field,
                        // so a later add targets the edited device's room.
                        room = ProjectDAO.getInstance().getRoomById(devices.get(position).getRoomId());
                        intent.putExtra("room", room);
                        intent.putExtra("action", "edit");
                        // Request code 2 leads to the replace-in-place branch of onActivityResult.
                        startActivityForResult(intent, 2);
                        break;
                    case 3: { // delete
                        BuildingDeviceEntity bdDevice = devices.get(position);
                        String message = getResources().getString(R.string.message_confirm_delete_project) + " " + bdDevice.getTypeName()
                                + " " + bdDevice.getNumber() + "?";
                        DialogHelper.showAlert(getActivity(), message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ThreadPoolManager.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delete runs off the UI thread; the row is removed
                                        // only when message 512 is handled.
                                        ProjectDAO.getInstance().deleteDevice(bdDevice);
                                        DeviceListHandler deleteHandler = handler;
                                        if (deleteHandler != null) {
                                            Message message = deleteHandler.obtainMessage(512, bdDevice);
                                            deleteHandler.sendMessage(message);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens leave the list unchanged, and data is only read after RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;
        BuildingDeviceEntity device;
        switch (requestCode) {
            case 1:
                // From add device result
                device = data.getParcelableExtra("device");
                Logger.log("GWDirectScanFragment", "device name = " + device.getName());
                // New devices go to the top; example: [A, B] becomes [N, A, B].
                devices.add(0, device);
                refreshDeviceList(this);
                break;
            case 2:
            // Request code 3 shares the edit handling.
            case 3:
                // From edit device
                device = data.getParcelableExtra("device");
                // Finds the old entry by equals and puts the edited device in the same slot;
                // example: editing B in [A, B, C] gives index 1 and then [A, B', C].
                int index = devices.indexOf(device);
                devices.remove(index);
                devices.add(index, device);
                refreshDeviceList(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Static with a weak reference, for the same reason as the queued-message cleanup in
     * onDestroyView.
     */
    static class DeviceListHandler extends Handler {
        WeakReference<DeviceListFragment> fragmentRef;

        DeviceListHandler(DeviceListFragment fragmentActivity) {
            fragmentRef = new WeakReference<>(fragmentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 292: // newest room loaded
                    // May be null when the project has no room, which keeps the add button
                    // blocked.
                    fragment.room = (BuildingRoomEntity) msg.obj;
                    break;
                case 291: // device list loaded
                    // The dialog closes first, whatever the list holds.
                    fragment.loadingDialog.dismiss();
                    fragment.devices.clear();
                    // An unchecked cast that relies on 291 always carrying the
                    // List<BuildingDeviceEntity> from the load task.
                    fragment.devices.addAll((Collection<? extends BuildingDeviceEntity>) msg.obj);
                    fragment.refreshDeviceList(fragment);
                    break;
                case 512: // device deleted
                    BuildingDeviceEntity device = (BuildingDeviceEntity) msg.obj;
                    // Removal uses equals on the device captured when delete was chosen.
                    fragment.devices.remove(device);
                    fragment.refreshDeviceList(fragment);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the queue means 291 may never be handled, so the dialog is dismissed here
        // instead.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void refreshDeviceList(DeviceListFragment fragment) {
        if (fragment.devices.size() == 0) { // Handle no result
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.listView.setEmptyView(fragment.emptyView);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
        }
        // The adapter is notified in both cases, so removing the last device also clears its row
        // while the empty view shows.
        fragment.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_device_button:
                // Null until message 292 delivers a room, and it stays null if the project has
                // none.
                if (room == null) {
                    ToastUtils.showToast(R.string.building_empty_add);
                    return;
                }
                Intent intent = new Intent(getActivity(), GWAddDeviceActivity.class);
                intent.putExtra("room", room);
                // Request code 1 leads to the insert-at-top branch of onActivityResult.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }
}

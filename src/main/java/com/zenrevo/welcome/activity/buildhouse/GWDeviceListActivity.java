/*
 * Shows the devices attached to the room passed in under the "room" extra and lets the user add,
 * edit or delete them. Each time the screen resumes, a pool thread reloads the room's devices and
 * sends a copy to the main-thread DeviceHandler, which replaces the devices list behind the
 * adapter and redraws. Deleting asks for confirmation, removes the device through ProjectDAO on a
 * pool thread, and then tells the handler to drop it from the list. Adding and editing open other
 * activities carrying the room, and the reload in onResume shows their changes on return.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.adapter.BuildingDeviceAdapter;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class GWDeviceListActivity extends BaseBuildHouseActivity {

    private View emptyView;
    private SlideListView listView;
    private FloatingActionButton addButton;
    private BuildingRoomEntity room;

    private DeviceHandler handler;
    private BuildingDeviceAdapter adapter;
    /**
     * Changed in place only inside DeviceHandler and never reassigned, so the list handed to the
     * adapter stays the one being updated.
     */
    private List<BuildingDeviceEntity> devices = new ArrayList<>();

    /*
     * 作用：设置适配器
     **/
    private void setupAdapter() {
        // refreshDeviceList redraws by calling notifyDataSetChanged on this adapter, so it must be
        // created before any handler message arrives.
        adapter = new BuildingDeviceAdapter(context, devices);
        listView.setAdapter(adapter);
    }

    /*
     * 作用：绑定控件
     **/
    private void bindViews() {
        emptyView = findViewById(R.id.empty_view);
        listView = findViewById(R.id.building_list_view);
        addButton = findViewById(R.id.add_button);
    }

    /*
     * 作用：查询房间中添加的设备
     **/
    private void loadDevices() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Called before getDevices on every load, and the result is copied into a new
                // list, so the handler receives a list separate from the one the room returns.
                room.resetDevices();
                List<BuildingDeviceEntity> loaded = new ArrayList<>(room.getDevices());
                // The handler was created on the main thread in preInit, so handleMessage for code
                // 256 runs there and may touch the views.
                handler.obtainMessage(256, loaded).sendToTarget();
            }
        });
    }

    /*
     * 作用：刷新界面
     **/
    private void refreshDeviceList() {
        // An empty list shows the gateway placeholder and registers it as the list's empty view; a
        // non-empty list hides it.
        if (devices.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void preInit() {
        room = getIntent().getParcelableExtra("room");
        // A no-argument Handler binds to the looper of the thread creating it, the main thread
        // here; it must exist before onResume calls loadDevices.
        handler = new DeviceHandler();
    }

    @Override
    protected void initViews() {
        bindViews();
        setupAdapter();
        // Relies on the "room" extra read in preInit, so preInit must run first.
        setTitle(room.getName());
    }

    @Override
    protected void initData() {
        // The shared empty view is given a gateway image and hint text here, after bindViews has
        // located it.
        ImageView imageView = emptyView.findViewById(R.id.empty_view_image);
        //设置网关房间图片
        imageView.setImageResource(R.drawable.gateway_device_list_iv);
        String hint = getResources().getString(R.string.empty_gateway_device_tip);
        TextView textView = emptyView.findViewById(R.id.empty_view_text);
        textView.setText(hint);
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GWAddDeviceActivity.class);
                intent.putExtra("room", room);
                startActivity(intent);
            }
        });

        adapter.setOnlListItemClickListener(new BuildingDeviceAdapter.DeviceItemListener() {
            @Override
            public void onItemAction(final int position, int actionId) {
                // 3：删除，1：编辑
                if (actionId == 3) {
                    // The entity is taken when the action fires, so the dialog and the delete act
                    // on that exact object rather than on whatever later sits at the position.
                    final BuildingDeviceEntity deviceEntity = devices.get(position);

                    String format = getResources().getString(R.string.delete_device_confirm);
                    // The prompt joins the resource text, type name and number, e.g. prompt
                    // "Delete", type "Switch" and number 3 give "Delete Switch 3?".
                    String message = format + " " + deviceEntity.getTypeName() + " " + deviceEntity.getNumber() + "?";
                    DialogHelper.showAlert(context, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ProjectDAO projectDAO = ProjectDAO.getInstance();
                                    // The database delete runs off the main thread; only after it
                                    // returns is code 512 sent so the list drops the same object.
                                    projectDAO.deleteDevice(deviceEntity);
                                    Message message = handler.obtainMessage(512, deviceEntity);
                                    handler.sendMessage(message);
                                }
                            });
                        }
                    });
                } else if (actionId == 1) {
                    BuildingDeviceEntity deviceEntity = devices.get(position);
                    Intent intent = new Intent(context, GWEditDeviceActivity.class);
                    intent.putExtra("device", deviceEntity);
                    intent.putExtra("room", room);
                    // The device serial number is passed under "qrcode" along with action "edit"
                    // for the edit screen.
                    String tag = deviceEntity.getSn();
                    intent.putExtra("qrcode", tag);
                    intent.putExtra("action", "edit");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume covers both the first display and the return from the add and
        // edit screens.
        loadDevices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_device_list;
    }

    /**
     * Runs the list updates requested by the background work: 256 replaces the list with the
     * loaded devices and redraws, and 512 removes a deleted device and then redraws.
     */
    private class DeviceHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 256:
                    @SuppressWarnings("unchecked")
                    List<BuildingDeviceEntity> loaded = (List<BuildingDeviceEntity>) message.obj;
                    devices.clear();
                    devices.addAll(loaded);
                    refreshDeviceList();
                    break;
                case 512:
                    BuildingDeviceEntity deviceEntity = (BuildingDeviceEntity) message.obj;
                    // remove(Object) drops the first element equal to the entity; if none matches,
                    // the list is unchanged but is still redrawn.
                    devices.remove(deviceEntity);
                    refreshDeviceList();
                    break;
            }
        }
    }
}

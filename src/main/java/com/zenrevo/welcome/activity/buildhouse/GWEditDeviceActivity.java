/*
 * Adds a new building device from a scanned QR code, or edits an existing device, by letting the
 * user pick a project, floor, room, device type, number and installation flag. Intent extras are
 * read in preInit, views are bound in initViews, and initData fills the device type list and
 * starts loadProjectTree. Database work runs on ThreadPoolManager worker threads, which write the
 * shared list and current selection fields and then post numbered messages to MessageHandler. The
 * handler fills the spinners, or returns the saved device as the activity result and closes.
 * Spinner listeners chain the reloads: project to floors, floor to rooms.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.building.uploadbean.DeviceType;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

/**
 * Each message code has one meaning: 1, 2 and 3 refill the project, floor and room spinners, 4 and
 * 5 carry add and edit results, 6 hides the project picker and 7 reports an existing QR code.
 */
public class GWEditDeviceActivity extends BaseBuildHouseActivity {
    private static final String TAG = GWEditDeviceActivity.class.getSimpleName();

    /**
     * Worker threads reach the UI only through this handler; onDestroy replaces it so that late
     * posts from tasks still running are not acted on.
     */
    private Handler messageHandler;

    /**
     * These lists are written from worker threads and read by the handler and the click listeners,
     * so each spinner index maps into the list last posted.
     */
    private List<ProjectEntity> projectList = new ArrayList<>();
    private List<FloorEntity> floorList = new ArrayList<>();
    private List<BuildingRoomEntity> roomList = new ArrayList<>();
    private List<DeviceType> deviceTypeList = new ArrayList<>();
    /**
     * Filled by initSpecialTypes. Membership switches on numeric range checks, the numeric hint,
     * the multiBuilding addDevice overload and the duplicate-number check on edit.
     */
    private List<Integer> specialTypeIds = new ArrayList<>();

    private String qrCode;
    /**
     * Either "add" or "edit". preInit turns a missing value into "add", and the submit listener
     * treats any value other than "add" as an edit.
     */
    private String action;
    /**
     * First character of the QR code (add) or of the stored device type string (edit). "1" means
     * the type chosen in the spinner is used; any other value uses the first listed type.
     */
    private String deviceKind;
    /**
     * Set by loadProjectTree: false when the project's build type is "1", true otherwise. Passed
     * through to the DAO calls for special types.
     */
    private boolean multiBuilding;

    private ProjectEntity currentProject;
    private FloorEntity currentFloor;
    private BuildingRoomEntity currentRoom;
    private BuildingDeviceEntity device;

    private View cancelView;
    private View submitView;
    private TextView qrCodeLabel;
    private EditText numberInput;
    private TextView hintLabel;
    private DrawableCenterTextView submitButton;
    private AppCompatCheckBox installationCheckBox;
    private NiceSpinner projectSpinner;
    private NiceSpinner floorSpinner;
    private NiceSpinner roomSpinner;
    private NiceSpinner deviceTypeSpinner;
    private TextView projectLabel;
    private TextView typeLabel;

    /**
     * Fetches the types for a type string and, in edit mode, selects the entry whose id equals the
     * device's stored type, keeping index 0 if none matches. applyDeviceType is then run for the
     * selection so the hint, filters and checkbox match it.
     */
    private void loadDeviceTypes(String type) {
        deviceTypeList = BuildingDataHelper.getInstance().getDeviceTypes(type);
        if (deviceTypeList != null && deviceTypeList.size() > 0) {
            deviceTypeSpinner.attachDataSource(deviceTypeList);
        }
        if (action.equals("edit")) {
            int index = 0;
            for (int i = 0; i < deviceTypeList.size(); i++) {
                if (deviceTypeList.get(i).id == device.getDeviceType()) {
                    index = i;
                    break;
                }
            }
            deviceTypeSpinner.setSelectedIndex(index);
        }
        applyDeviceType(deviceTypeSpinner.getSelectedIndex());
        // For type string "05" the number is fixed at "1" and the field is disabled and greyed, so
        // the user cannot change it.
        if ("05".equals(type)){
            numberInput.setText("1");
            numberInput.setEnabled(false);
            numberInput.setBackgroundResource(R.color.light_grey);
        }
    }

    /**
     * Checks run in order (number present, number in range for special types, QR code present, QR
     * code a valid serial). The first failure shows a toast and returns before any database work
     * starts.
     */
    private void submitNewDevice(final String number,final String qrCode,
                                 final BuildingRoomEntity room,final DeviceType type,
                                 final int installation,final boolean multiBuilding) {
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showToast(specialTypeIds.contains(type.id) ?
                    R.string.device_number_not_null : R.string.input_null);
            return;
        }
        if (specialTypeIds.contains(type.id) &&
                !BuildingDataHelper.getInstance().isValidDeviceNumber(type.id, number)) {
            // Type 0x74 reports a range of 1 to 64 and every other special type 1 to 32, the same
            // bounds applyDeviceType puts in the hint.
            ToastUtils.showToast(type.id == 0x74 ? context.getResources().getString(R.string.device_number_range, 1, 64) :
                    context.getResources().getString(R.string.device_number_range, 1, 32));
            return;
        }

        if(TextUtils.isEmpty(qrCode)){
            ToastUtils.showToast(R.string.qrcode_is_null);
            return;
        }

        if(!BuildingDataHelper.getInstance().isValidSerialNo(qrCode)){
            ToastUtils.showToast(R.string.qrcode_is_not_in_ask);
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                String deviceTypePre = null;
                String deviceTypeName = null;
                // A code of at least three characters supplies a three-character type prefix, and
                // the type name comes from the chosen type. A shorter code leaves both null in the
                // new entity.
                if(qrCode.length() > 2){
                    String deviceTypeCode = qrCode.substring(3,qrCode.length()).toUpperCase();
                    deviceTypePre = qrCode.substring(0,3);
                    deviceTypeName = type.name;
                }

                // The lookup uses the upper-cased code, the same form that is stored, so a code
                // differing only in letter case still counts as present. A match posts 7 and
                // nothing is inserted.
                if(ProjectDAO.getInstance().countDeviceByQRCode(qrCode.toUpperCase()) > 0){
                    messageHandler.sendEmptyMessage(7);
                }else {
                    String qrCode_en = "";
                    // For kind "1" the number is copied only when characters 1 and 2 of the code
                    // are "42"; for example a code starting "142" stores the number, while
                    // "150..." stores an empty string. Other kinds always copy the number.
                    if(deviceKind.equals("1")){
                        if(GWEditDeviceActivity.this.qrCode.substring(1, 3).equals("42")){
                            qrCode_en = number;
                        }else {
                            qrCode_en = "";
                        }
                    }else {
                        qrCode_en = number;
                    }
                    // The building id is the selected project, and the following argument is its
                    // parent id, or the project's own id when it has no parent.
                    final BuildingDeviceEntity entity = new BuildingDeviceEntity(null, number,qrCode.toUpperCase(),
                            deviceTypePre,
                            deviceTypeName,
                            room.getId(),
                            room.getFloorId(), currentProject.getId(),
                            (currentProject.getParentId() == null ? currentProject.getId() :
                                    currentProject.getParentId()),
                            type.id,
                            qrCode_en,
                            installation);
                    Logger.log(TAG, "deviceEntity = " + entity.getName() + "id = " + entity.getDeviceType());
                    boolean isSuccess = false;
                    // Special types go through the overload that also takes multiBuilding. The
                    // result is posted as message 4, with arg1 set to 1 or 0 and the entity
                    // attached only on success.
                    if(specialTypeIds.contains(type.id)) {
                        isSuccess = ProjectDAO.getInstance().addDevice(entity,
                                multiBuilding);
                    } else {
                        isSuccess = ProjectDAO.getInstance().addDevice(entity);
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = isSuccess ? 1 : 0;
                    if (isSuccess)
                        msg.obj = entity;
                    Logger.log(TAG, "isSuccess = " + isSuccess);
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Runs on a worker thread, starting from the room passed in the intent, and walks up to its
     * floor and project. Build type "1" shows only that project and posts 6 to hide the picker.
     * Otherwise every building under the same parent is listed.
     */
    private void loadProjectTree() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG,"room:"+currentRoom.toString());
                currentFloor = currentRoom.getFloor();
                currentProject = currentFloor.getProject();
                Logger.log(TAG,"floor:"+currentFloor.toString());
                Logger.log(TAG,"project:"+currentProject.toString());

                if (!TextUtils.isEmpty(currentProject.getBuildType())
                        && "1".equals(currentProject.getBuildType())) {
                    projectList.clear();
                    projectList.add(currentProject);
                    messageHandler.sendEmptyMessage(6);
                    multiBuilding = false;
                } else {
                    projectList = ProjectDAO.getInstance().getBuildingsByParentId(currentProject.getParentId());
                    multiBuilding = true;
                }
                // arg2 291 asks the handler to select the current item
                Message buildingMsg = messageHandler.obtainMessage(1, 0, 291);
                messageHandler.sendMessage(buildingMsg);

                // Floors come from the current project and rooms from the room's own floor. If
                // there is no project or no floor, the dependent lists are cleared so that
                // fillSpinner disables those spinners.
                if (projectList.size() > 0) {
                    floorList = ProjectDAO.getInstance().getFloorsByProjectId(currentProject.getId());
                    if (floorList.size() > 0)
                        roomList = ProjectDAO.getInstance().getRoomsByFloorId(currentRoom.getFloorId());
                    else
                        roomList.clear();
                } else {
                    floorList.clear();
                    roomList.clear();
                }

                Message floorMsg = messageHandler.obtainMessage(2, 0, 291);
                messageHandler.sendMessage(floorMsg);
                Message roomMsg = messageHandler.obtainMessage(3, 0, 291);
                messageHandler.sendMessage(roomMsg);
            }
        });

    }

    /**
     * Called when a project is picked. Message 2 is posted once floors load, then rooms for the
     * first floor are loaded and 3 is posted. Neither message carries 291, so no earlier item is
     * preselected.
     */
    private void loadFloors(final Long projectId) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                floorList = ProjectDAO.getInstance().getFloorsByProjectId(projectId);
                messageHandler.sendEmptyMessage(2);
                if (floorList.size() > 0)
                    roomList = ProjectDAO.getInstance().getRoomsByFloorId(floorList.get(0).getId());
                else
                    roomList = new ArrayList<>();
                messageHandler.sendEmptyMessage(3);
            }
        });
    }
    /**
     * Called when a floor is picked; replaces the room list on a worker thread and posts 3 to
     * refresh the room spinner.
     */
    private void loadRooms(final Long floorId) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                roomList = ProjectDAO.getInstance().getRoomsByFloorId(floorId);
                messageHandler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Uses the same number checks as submitNewDevice but no QR checks, because the edited device
     * keeps its stored serial. The device object is updated in place on a worker thread before the
     * DAO call.
     */
    private void saveEditedDevice(final String number, final BuildingRoomEntity room,
                                  final DeviceType type, final int installation,
                                  final boolean multiBuilding) {
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showToast(specialTypeIds.contains(type.id) ?
                    R.string.device_number_not_null : R.string.input_null);
            return;
        }
        if (specialTypeIds.contains(type.id) &&
                !BuildingDataHelper.getInstance().isValidDeviceNumber(type.id, number)) {
            ToastUtils.showToast(type.id == 0x74 ?
                    context.getResources().getString(R.string.device_number_range, 1, 64) :
                    context.getResources().getString(R.string.device_number_range, 1, 32));
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                device.setNumber(number);
                device.setRoomId(room.getId());
                device.setFloorId(room.getFloorId());
                device.setBuildingId(currentProject.getId());
                device.setDeviceType(type.id);
                device.setTypeName(type.name);
                device.setInstallation(installation);
                Message msg = messageHandler.obtainMessage();
                msg.what = 5;
                boolean isRepeat = false;
                BuildingDeviceEntity deviceEntity = null;
                // Only special types check for a clash. A device found with the same number in
                // that scope but a different serial is a repeat. Finding the device itself, with
                // the same serial, is allowed.
                if (specialTypeIds.contains(type.id)) {
                    deviceEntity = ProjectDAO.getInstance().getDeviceByNumber(
                            device.getNumber(), device.getBuildingId(),
                            device.getRoomId(), device.getDeviceType(), multiBuilding);
                    if (deviceEntity != null && !deviceEntity.getSn().equals(device.getSn()))
                        isRepeat = true;
                }
                // A repeat posts 5 with arg1 0, which shows the save-failed toast. Otherwise the
                // device is written and returned in msg.obj.
                if (isRepeat) {
                    msg.arg1 = 0;
                } else {
                    ProjectDAO.getInstance().updateDevice(device);
                    msg.obj = device;
                    msg.arg1 = 1;
                }
                messageHandler.sendMessage(msg);
            }
        });

    }


    /**
     * Returns early on an empty list so get(position) cannot fail. Special types get a numeric
     * keypad, a two-character limit and a range hint; for example 0x73 gives the hint text
     * followed by " 1~32". Non-special types get the "high" hint, and the type label and spinner
     * are hidden.
     */
    private void applyDeviceType(int position) {
        if (deviceTypeList.size() == 0)
            return;
        DeviceType deviceType = deviceTypeList.get(position);
        if (specialTypeIds.contains(deviceType.id)) {
            String hint = new StringBuilder().append(context.getString(R.string.hint_device_number))
                    .append(" 1~").append(deviceType.id == 0x74 ? 64 : 32).toString();
            numberInput.setHint(hint);
            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            numberInput.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(2)});
        } else {
            String inputHint = getString(R.string.high);
            hintLabel.setText(getString(R.string.high));
            numberInput.setHint(inputHint);
            typeLabel.setVisibility(View.GONE);
            deviceTypeSpinner.setVisibility(View.GONE);
        }
        // Only types 0x76 and 0x82 show the installation checkbox. The submit listener and
        // initData both check its visibility before reading or setting it.
        if (deviceType.id == 0x76 || deviceType.id == 0x82) {
            installationCheckBox.setVisibility(View.VISIBLE);
        } else {
            installationCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list clears the text and disables the spinner. The submit listener reads the
     * room spinner's enabled state to tell whether any room exists.
     */
    private void fillSpinner(NiceSpinner spinner, List<?> dataList) {
        if (dataList != null && dataList.size() > 0) {
            spinner.attachDataSource(dataList);
            spinner.setEnabled(true);
        } else {
            spinner.setText("");
            spinner.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_edit_device;
    }

    /**
     * Clears the list before adding, so repeat calls do not add duplicates. Nine ids are added in
     * all.
     */
    public void initSpecialTypes() {
        specialTypeIds.clear();
        specialTypeIds.add(Integer.valueOf(0x73));
        specialTypeIds.add(Integer.valueOf(0x74));
        specialTypeIds.add(Integer.valueOf(0x76));
        specialTypeIds.add(Integer.valueOf(0x75));
        specialTypeIds.add(Integer.valueOf(0x71));
        specialTypeIds.add(Integer.valueOf(0x80));
        specialTypeIds.add(Integer.valueOf(0x81));
        specialTypeIds.add(Integer.valueOf(0x82));
        specialTypeIds.add(Integer.valueOf(0x72));
    }

    @Override
    protected void preInit() {
        messageHandler = new MessageHandler();
        Intent intent = getIntent();
        currentRoom = intent.getParcelableExtra("room");
        qrCode = intent.getStringExtra("qrcode");
        action = intent.getStringExtra("action");
        action = TextUtils.isEmpty(action) ? "add" : action;
        device = intent.getParcelableExtra("device");
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_edit_device,false);
        initSpecialTypes();
        numberInput = (EditText) findViewById(R.id.et_input);
        hintLabel = (TextView) findViewById(R.id.tv_edit_hint);
        projectSpinner =  findViewById(R.id.bt_project);
        floorSpinner = findViewById(R.id.bt_floor);
        roomSpinner = findViewById(R.id.bt_room);
        deviceTypeSpinner = findViewById(R.id.bt_device_type);
        cancelView = findViewById(R.id.bt_cancel);
        submitView = findViewById(R.id.bt_ok);
        submitButton = (DrawableCenterTextView) findViewById(R.id.bt_edit_ok);
        projectLabel = findViewById(R.id.tv_tag_project);
        installationCheckBox = findViewById(R.id.cb_installation);
        typeLabel = findViewById(R.id.tv_type);
        qrCodeLabel = findViewById(R.id.tv_qrcode);

        if(!TextUtils.isEmpty(qrCode)){
            qrCodeLabel.setText(getString(R.string.qrcode) + ":" + qrCode);
        }
    }

    @Override
    protected void initData() {
        if (action.equals("edit")) {
            numberInput.setText(device.getNumber());
            numberInput.setSelection(numberInput.getText().toString().length());
            submitButton.setText(R.string.save);
            deviceKind = device.getType().substring(0,1);
            loadDeviceTypes(device.getType());
            if(installationCheckBox.getVisibility()==View.VISIBLE)
                installationCheckBox.setChecked(device.getInstallation()==0);
        } else {
            // In add mode the kind is the code's first character and the type list comes from its
            // first three characters. Codes of three characters or fewer skip loading the type
            // list.
            if(!TextUtils.isEmpty(qrCode)){
                deviceKind = qrCode.substring(0,1);
            }
            Logger.log(TAG, "mQRCode = " + qrCode);
            if(qrCode.length() > 2){
                loadDeviceTypes(qrCode.substring(0,3));
            }
        }
        // Both modes then load the project, floor and room pickers for the room passed in.
        loadProjectTree();
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Changing the project reloads floors and then rooms, but currentRoom is updated only when
        // a room is picked.
        projectSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentProject = projectList.get(position);
                loadFloors(currentProject.getId());
            }
        });


        floorSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentFloor = floorList.get(position);
                loadRooms(currentFloor.getId());
            }
        });


        roomSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentRoom = roomList.get(position);
            }
        });

        deviceTypeSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyDeviceType(position);
            }
        });


        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled room spinner means the room list is empty, so a toast is shown
                // instead of indexing into it.
                if (!roomSpinner.isEnabled())
                    ToastUtils.showToast(R.string.prompt_create_room);
                else {
                    String number = numberInput.getText().toString();
                    final BuildingRoomEntity room = roomList.get(roomSpinner.getSelectedIndex());
                    // Kind "1" uses the selected type; any other kind always uses the first type
                    // in the list.
                    final DeviceType type = deviceKind.equals("1") ? deviceTypeList.get(deviceTypeSpinner.getSelectedIndex()) :
                            deviceTypeList.get(0);
                    // A visible checkbox maps checked to 0 and unchecked to 1, and a hidden
                    // checkbox always gives 1. This mirrors the 0 test in initData.
                    int installation =
                            installationCheckBox.getVisibility() == View.VISIBLE ?
                            (installationCheckBox.isChecked() ? 0 : 1) : 1;
                    if (action.equals("add")) {
                        Logger.log(TAG, "Device Type = " + type.id);
                        submitNewDevice(number,qrCode, room, type, installation,multiBuilding);
                    }
                    else
                        saveEditedDevice(number, room, type, installation,multiBuilding);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        currentRoom.resetDevices();
        currentFloor.resetRooms();
        currentProject.resetChilds();
        currentProject.resetFloors();
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = new Handler();
        super.onDestroy();

    }

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates it in
     * preInit, and all spinner and result updates happen in handleMessage.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fillSpinner(projectSpinner, projectList);
                    if (msg.arg2 == 291) {
                        // Preselection depends on indexOf, that is, equals between the current
                        // selection and the list entries.
                        projectSpinner.setSelectedIndex(projectList.indexOf(currentProject));
                    }
                    Logger.log(TAG,"mBuildingList:"+projectList.toString());
                    break;
                case 2:
                    fillSpinner(floorSpinner, floorList);
                    if (msg.arg2 == 291) {
                        floorSpinner.setSelectedIndex(floorList.indexOf(currentFloor));
                    }
                    Logger.log(TAG,"mFloorList:"+floorList.toString());
                    break;
                case 3:
                    fillSpinner(roomSpinner, roomList);
                    if (msg.arg2 == 291) {
                        roomSpinner.setSelectedIndex(roomList.indexOf(currentRoom));
                    }
                    Logger.log(TAG,"mRoomList:"+roomList.toString());
                    break;
                case 4:
                    // On success the new entity is returned as the "device" extra with RESULT_OK
                    // and the screen closes; on failure it stays open so the user can retry.
                    if (msg.arg1 == 1) {
                        ToastUtils.showToast(R.string.device_create_success);
                        Intent intent = new Intent();
                        Logger.log(TAG, "(BuildingDeviceEntity) msg.obj = " + ((BuildingDeviceEntity) msg.obj).getName());
                        intent.putExtra("device", (BuildingDeviceEntity) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else ToastUtils.showToast(R.string.save_failed);
                    break;
                case 5:
                    // The edit result uses the same extra name as the add result, so the caller
                    // can read both the same way.
                    Intent intent = new Intent();
                    if (msg.arg1 == 1) {
                        intent.putExtra("device", (BuildingDeviceEntity) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else ToastUtils.showToast(R.string.save_failed);
                    break;
                case 6:
                    // Sent only when the project's build type is "1", where the list holds just
                    // one project.
                    projectLabel.setVisibility(View.GONE);
                    projectSpinner.setVisibility(View.GONE);
                    break;
                case 7:
                    ToastUtils.showToast(R.string.device_is_exist);
                    break;
                default:
                    break;
            }
        }
    }
}

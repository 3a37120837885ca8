/*
 * Uploads a house project to an access point over XMPP as a chain of request and reply steps.
 * startUpload takes the project and structure request out of AppCache. It converts each building
 * with its floors and rooms into upload beans, collecting per-room device lists along the way, and
 * sends a request-upload message sized by the largest serialized building. Each reply arrives on
 * the main thread through EventBus and triggers the next send: buildings one at a time, then
 * device batches capped by the server's limit, then a finish message. buildingIndex, deviceIndex
 * and uploadState carry progress between replies, and onResume uses them to push the next item
 * when replies may have been missed while stopped.
 */
package com.zenrevo.welcome.activity.buildhouse.base;

import android.content.DialogInterface;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.building.uploadbean.BuildingForUploadBean;
import com.zenrevo.welcome.building.uploadbean.DeviceBean;
import com.zenrevo.welcome.building.uploadbean.DeviceForUploadBean;
import com.zenrevo.welcome.building.uploadbean.FinishUploadBuildingStructureBean;
import com.zenrevo.welcome.building.uploadbean.FloorsBean;
import com.zenrevo.welcome.building.uploadbean.RequestUploadBuildingStructureBean;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.building.layout.BuildingBeanFactory;
import com.zenrevo.welcome.building.layout.BuildingLayoutHelper;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.result.AddBuildingResult;
import com.zenrevo.welcome.xmpp.result.AddDevicesResult;
import com.zenrevo.welcome.xmpp.result.FinishUploadResult;
import com.zenrevo.welcome.xmpp.result.UploadBuildingStructureResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:工程文件上传基类
 */
public abstract class BaseProjectUploadActivity extends BaseBuildHouseActivity {

    //--------------------- upload static type define -----------------------------
    public enum SmartApEdition {
        /**
         * Selects the message format for every upload call. PRO sends to a different RPC target
         * and appends proAccount as a third parameter; LITE sends only the method name and the
         * JSON payload.
         */
        SMARTAP_LITE, SMARTAP_PRO
    }

    public enum LoginMode {
        UPNP_LOGIN, ADD_LOGIN
    }

    /**
     * Progress markers that the reply handlers set in the order REQUEST_LOADING, ADD_BUILDING,
     * ADD_DEVICE, FINISH; onResume reads them to decide which kind of item to send next.
     */
    public enum UploadState {
        UPLOAD_NOT_LOGIN, UPLOAD_LOGINED, UPLOAD_REQUEST_LOADING, UPLOAD_ADD_BUILDING, UPLOAD_ADD_DEVICE, UPLOAD_FINISH
    }

    //------------------------- Upload Data variables -----------------------------
    public String proAccount;
    public LoginMode loginMode;
    public SmartApEdition smartApEdition;

    /**
     * Checked before each send and inside the building-conversion loop; once true, no further
     * message is sent and the reply chain stops. volatile makes a write from another thread
     * visible to these checks.
     */
    protected volatile boolean cancelled;
    /**
     * 上传进度及错误提示对话框
     */
    protected ConfirmDialog progressDialog;

    /* 从项目参数中获取*/
    private ProjectEntity projectEntity;
    /**
     * One entry per building in upload order; buildingIndex points at the next one to send, so
     * buildingIndex equal to the size means all have been sent.
     */
    private List<BuildingForUploadBean> buildings = new ArrayList<>();
    /**
     * Comes from AppCache in startUpload; its maxmemsize is overwritten with maxPayloadSize right
     * before the request is sent.
     */
    private RequestUploadBuildingStructureBean uploadStructureBean;
    /**
     * Server-assigned id from the request-upload reply; it is stamped into every building, device
     * batch and finish message sent afterwards.
     */
    private int projectId;
    /**
     * Saved in startUpload and reused by every later send and by the disconnect in the dialog
     * buttons.
     */
    private String targetJid;

    /*工程上传状态值*/
    public UploadState uploadState = UploadState.UPLOAD_NOT_LOGIN;

    /*上传楼栋数据*/
    private int buildingIndex;

    /* 上传设备数据*/
    private List<List<DeviceBean>> deviceGroups = new ArrayList<>();
    /**
     * Index of the next device batch in deviceGroups; reset to 0 when the request is sent and
     * again when batches start.
     */
    private int deviceIndex;
    /**
     * Upper bound on devices per uploadDevices message, taken from the request-upload reply;
     * splitDeviceGroups divides by it, so it must be positive by the time the last building is
     * acknowledged.
     */
    private int maxDevicesPerRequest;

    /*记录下发步骤中包数据*/
    private int maxPayloadSize = 0;

    /* Set in onStop, when replies may have been missed */
    private boolean stopped;

    /**
     * 发送楼层信息+设备信息
     */
    private void sendBuildingsAndDevices() {
        // Clears all collected data and the size maximum first, so a repeated start does not
        // append to an earlier run.
        progressDialog.setMessage(getResources().getString(R.string.build_upload_loading));
        buildings.clear();
        deviceGroups.clear();
        maxPayloadSize = 0;

        // Build type "1" uploads the project itself as a single building; any other value uploads
        // one building per child project. In both cases maxPayloadSize ends as the byte length of
        // the largest serialized building, and buildBuildingBean fills deviceGroups as a side
        // effect.
        if ("1".equals(projectEntity.getBuildType())) {//单户型
            BuildingForUploadBean buildingBean = buildBuildingBean(projectEntity);
            buildings.add(buildingBean);
            String payload = new Gson().toJson(buildingBean);
            maxPayloadSize = payload.getBytes().length;
            Logger.log(tag,payload);
        } else {//多户型
            List<ProjectEntity> floors = projectEntity.getChilds();
            Logger.log(tag,"户型上传数据Building数据 --- " +floors.size());
            for (ProjectEntity floor : floors) {// Floor同楼层
                // Returning here leaves buildings partly filled and sends no request.
                if (cancelled) return;
                BuildingForUploadBean buildingBean = buildBuildingBean(floor);
                buildings.add(buildingBean);
                String payload = new Gson().toJson(buildingBean);
                if (payload.getBytes().length > maxPayloadSize) maxPayloadSize = payload.getBytes().length;
                Logger.log(tag,payload);
            }
        }

        // 2. 下发 请求上传楼宇结构数据
        sendRequestUploadStructure(targetJid);
    }

    // 发送上传请求
    private void sendRequestUploadStructure(String jid) {
        // Both indexes are reset here so the reply handlers start from the first building; the
        // first building itself is sent only after the server's reply arrives.
        if(cancelled) return;

        buildingIndex = 0;
        deviceIndex = 0;

        // Tells the server the largest single building payload; for example, buildings of 1200 and
        // 3400 bytes give a maxmemsize of 3400.
        uploadStructureBean.maxmemsize = maxPayloadSize;
        String payload = new Gson().toJson(uploadStructureBean);
        String[] params = smartApEdition == SmartApEdition.SMARTAP_PRO ? new String[]{"requestUploadBuildingStructure", payload, proAccount} : new String[]{"requestUploadBuildingStructure", payload};

        xmppBinder.sendIQMessageToSession(
                smartApEdition == SmartApEdition.SMARTAP_PRO ? "qxmpp@zenrevo.com/desaprpc" : "qxmpp@zenrevo.com/rpc", "CommonInterface.sendStringRequest",
                xmppBinder.getPCManagementSession(jid), params, jid);
    }


    /**
     * Maps four status codes to user messages shown in progressDialog and returns that code, so
     * each reply handler returns without advancing. Any other status returns 0 and processing
     * continues. The dialog stays open, so the upload halts at that step.
     */
    private int toastNoOpenWebUI(int status) {
        Logger.log(tag,"toastNoOpenWebUI = "+ status);
        if (status == 547 || status == 562 || status == 516 || status == 563) {
            String message = "";
            switch (status) {
                case 547:
                    message = MyApp.appContext.getString(R.string.smart_ap_is_update_online_msg);
                    break;
                case 562:
                    message =  MyApp.appContext.getString(R.string.smart_ap_is_firmware_login);
                    break;
                case 516:
                    message = MyApp.appContext.getString(R.string.smart_ap_status_is_not_aviable);
                    break;
                case 563:
                    message = MyApp.appContext.getString(R.string.build_upload_no_permission);
                    break;
            }
            progressDialog.setMessage(message);
            return status;
        }
        return 0;
    }


    /**
     * 下发楼栋数据
     *
     * @param buildingBean 工程对象
     */
    private void sendAddBuilding(BuildingForUploadBean buildingBean, String jid) {
        if(cancelled) return;
        Logger.log(tag,"add building start");
        // Sets the server-assigned projectId on the bean, which is only known after the
        // request-upload reply, in place of the value buildBuildingBean left there.
        buildingBean.setProjectid(projectId);
        String payload = new Gson().toJson(buildingBean);
        String[] params = smartApEdition == SmartApEdition.SMARTAP_PRO ? new String[]{"uploadBuildings", payload, proAccount} : new String[]{"uploadBuildings", payload};
        Logger.log(tag,"uploadBuildings params = "+ params.toString());
        xmppBinder.sendIQMessageToSession(
                smartApEdition == SmartApEdition.SMARTAP_PRO ? "qxmpp@zenrevo.com/desaprpc" : "qxmpp@zenrevo.com/rpc", "CommonInterface.sendStringRequest",
                xmppBinder.getPCManagementSession(jid), params, jid);
    }

    /**
     * 按每次上传的最大设备数拆分设备分组
     */
    private List<List<DeviceBean>> splitDeviceGroups() {
        // Rebuilds the device list into batches of at most maxDevicesPerRequest. Rooms are walked
        // from last to first, so the last room's batches come first, and each room's list is
        // removed once split, leaving deviceGroups empty. Example: a room of 7 devices with a
        // limit of 3 gives times = (7 + 2) / 3 = 3, with batches covering indexes 0-3, 3-6 and
        // 6-7. A room with no devices gives times 0 and no batch.
        List<List<DeviceBean>> list = new ArrayList<>();
        Logger.log(tag,"before clip : " + deviceGroups.toString());
        for (int i=deviceGroups.size()-1; i>=0; i--) {
            List<DeviceBean> tmp = deviceGroups.get(i);
            int times = (tmp.size() + maxDevicesPerRequest - 1) / maxDevicesPerRequest;
            for (int j = 0; j < times; j++) {
                if (j == times - 1) {
                    // The last batch takes the remainder, so it may hold fewer than
                    // maxDevicesPerRequest devices.
                    list.add(tmp.subList(j * maxDevicesPerRequest, tmp.size()));
                } else {
                    list.add(tmp.subList(j * maxDevicesPerRequest, (j + 1) * maxDevicesPerRequest));
                }
            }
            deviceGroups.remove(i);
        }
        Logger.log(tag,"after clip : " + list.toString());
        return list;
    }

    /**
     * 从Project(户型或多层户型下的楼层)中转换楼栋、楼层和房间数据，并收集设备分组信息
     */
    private BuildingForUploadBean buildBuildingBean(ProjectEntity project) {

        // Converts one project (a house, or one child of a multi-unit project) into a building
        // bean with its floors and laid-out rooms. As a side effect it appends one device group
        // per room to deviceGroups, keyed by the project, floor and room name indexes.
        BuildingForUploadBean buildingBean = BuildingBeanFactory.buildingFromProject(project);
        buildingBean.setProjectid(projectId);
        List<FloorEntity> floors = project.getFloors();

        List<FloorsBean> floorBeans = new ArrayList<>();
        for (int i = 0; i < floors.size(); i++) {
            FloorEntity floor = floors.get(i);

            // For PRO, switches the factory to floor mode before each floor is converted.
            if (smartApEdition == SmartApEdition.SMARTAP_PRO) {
                BuildingBeanFactory.setFloorMode(true);
            }
            FloorsBean floorBean = BuildingBeanFactory.floorFromEntity(floor);
            // The level flag marks floor position: the first floor is 0, the last is 2 and the
            // middle ones are 1. A single floor gets 0 because the first test wins; two floors get
            // 0 and 2.
            if (i == 0) {//第一层
                floorBean.setLevelflag(0);
            } else if (i == floors.size() - 1) {//最后一层
                floorBean.setLevelflag(2);
            } else {//中间层
                floorBean.setLevelflag(1);
            }

            List<BuildingRoomEntity> rooms = floor.getRooms();
            for (BuildingRoomEntity room : rooms) {
                addDeviceGroup(project.getProjectNameIndex().intValue(), (int) floor.getNameIndex(), room.getNameIndex().intValue(),room.getDevices());
            }
             // Room layout depends on the edition, passed to layoutRooms as the boolean.
             if(smartApEdition==SmartApEdition.SMARTAP_PRO){
                 floorBean.setRooms(BuildingLayoutHelper.layoutRooms(rooms,true));
             }else{
                 floorBean.setRooms(BuildingLayoutHelper.layoutRooms(rooms,false));
             }

            floorBeans.add(floorBean);
        }
        buildingBean.setFloors(floorBeans);
        // The id set earlier is overwritten with Integer.MAX_VALUE here, and the payload sizes in
        // sendBuildingsAndDevices are measured with this value; sendAddBuilding sets the real
        // projectId just before each building is sent.
        buildingBean.setProjectid(Integer.MAX_VALUE);

        return buildingBean;
    }

    /**
     * 转换房间设备并加入设备分组列表
     */
    private void addDeviceGroup(int projectIndex, int floorIndex,int roomIndex, List<BuildingDeviceEntity> devices) {
        // Adds one group per room; a group whose list is empty yields no batch in
        // splitDeviceGroups.
        List<DeviceBean> group = BuildingLayoutHelper.layoutDevices(projectIndex,floorIndex,roomIndex,devices);
        deviceGroups.add(group);
    }


    /**
     * 下发 结束上传
     */
    public void sendFinishUpload(String jid) {
        // Last step of the chain; its reply is handled by
        // onReceiveFinishUploadBuildingStructureEvent.
        if(cancelled) return;
        FinishUploadBuildingStructureBean finishUpload = new FinishUploadBuildingStructureBean(this.projectId);
        String payload = new Gson().toJson(finishUpload);
        String[] params = smartApEdition == SmartApEdition.SMARTAP_PRO ? new String[]{"finishUploadBuildingStructure", payload, proAccount} : new String[]{"finishUploadBuildingStructure", payload};
        xmppBinder.sendIQMessageToSession(smartApEdition == SmartApEdition.SMARTAP_PRO ? "qxmpp@zenrevo.com/desaprpc" : "qxmpp@zenrevo.com/rpc", "CommonInterface.sendStringRequest",
                xmppBinder.getPCManagementSession(jid), params, jid);
    }


    /**
     * 对外开放的开始上传接口
     */
    protected void startUpload(String jid) {
        // Takes the project and structure request out of AppCache and clears both fields, so each
        // cached pair feeds one upload. smartApEdition, proAccount and progressDialog must already
        // be set, because the conversion and the first send read them.
        this.projectEntity = AppCache.currentProject;
        AppCache.currentProject = null;
        this.uploadStructureBean = AppCache.uploadStructure;
        AppCache.uploadStructure = null;
        this.targetJid = jid;
        sendBuildingsAndDevices();
    }

    /**
     * Ap登录接口
     */
    protected void login(String userName, String password,String jid) {
        //1. 构建JSON对象
        JSONObject loginInfo = new JSONObject();
        // Sends a loginUser RPC with the credentials as JSON. Unlike the upload calls, it always
        // goes to the non-PRO target and uses sendIQMessage without a session.
        try {
            loginInfo.put("username", userName);
            loginInfo.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //2. 构建RPC参数，并发送
        String[] params = {"loginUser", loginInfo.toString()};
        xmppBinder.sendIQMessage("qxmpp@zenrevo.com/rpc", "CommonInterface.sendStringRequest", params, jid);
    }

    //--------------------------------- upload result handle -----------------------------------

    /**
     * 楼栋上传结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAddBuildingEvent(AddBuildingResult event) {
        // buildingIndex was already advanced when the previous building was sent, so here it
        // equals the number of buildings sent so far. Example with 3 buildings: replies arrive
        // with buildingIndex 1, 2 and 3. The first two send the second and third buildings,
        // showing progress 2/3 and 3/3; the third reply starts the devices.
        Logger.log(tag,"ReceiveAddBuildingEvent=" + event.result.getStatus());
        if (0 != toastNoOpenWebUI(event.result.getStatus())) return;
        if (event.result.getResult() == 0) {//楼栋上传成功
            Logger.log(tag,"add buidling success");
            Logger.log(tag,new Gson().toJson(event.result));

            uploadState = UploadState.UPLOAD_ADD_BUILDING;
            if (buildingIndex < buildings.size()) {//4. 继续下发楼栋数据
                Logger.log(tag,"add buidling index " + buildingIndex);
                if(null != progressDialog){
                    progressDialog.setMessage(getResources().getString(R.string.build_upload_add_building, buildingIndex + 1, buildings.size()));
                }
                sendAddBuilding(buildings.get(buildingIndex++), targetJid);
            } else if (buildingIndex == buildings.size()) {//4. 楼栋上传完成，开始发送设备数据
                // Splitting happens only at this point, after maxDevicesPerRequest has arrived
                // with the request reply.
                this.deviceGroups = splitDeviceGroups();
                if (deviceGroups.size() > 0) {//4. 开始发设备数据
                    deviceIndex = 0;
                    Logger.log(tag,"add device index " + deviceIndex);
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(R.string.build_upload_add_device, deviceIndex + 1, deviceGroups.size()));
                    }
                    sendAddDevices(deviceGroups.get(deviceIndex++), targetJid);
                } else {//发送完成上传
                    Logger.log(tag,"finish all ");
                    sendFinishUpload(targetJid);
                }
            }
        } else {
            Logger.log(tag,"add buidling error" + (buildingIndex - 1));
            // On a failed result the chain stops with an error message in the dialog; nothing is
            // resent.
            progressDialog.setMessage(context.getResources().getString(R.string.build_upload_error));
        }
    }

    /**
     * 设备上传结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAddDevicesEvent(AddDevicesResult event) {
        // Same pattern as for buildings: deviceIndex counts the batches already sent. Each success
        // sends the next batch, and once the count reaches the number of batches the finish
        // message goes out.
        Logger.log(tag,"ReceiveAddDevicesEvent=" + event.result.getStatus());
        if (0 != toastNoOpenWebUI(event.result.getStatus())) return;
        if (event.result.getResult() == 0) {
            Logger.log(tag,"add device success index:" + deviceIndex + " size:" + deviceGroups.size());
            Logger.log(tag,new Gson().toJson(event.result));

            uploadState = UploadState.UPLOAD_ADD_DEVICE;
            if (deviceIndex < deviceGroups.size()) {//4. 继续发送设备数据
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.build_upload_add_device, deviceIndex + 1, deviceGroups.size()));
                }
                sendAddDevices(deviceGroups.get(deviceIndex++), targetJid);
            } else if (deviceIndex == deviceGroups.size()) {//5. 完成上传
                sendFinishUpload(targetJid);
            }
        } else {
            Logger.log(tag,"add device error" + (deviceIndex - 1));
            progressDialog.setMessage(context.getResources().getString(R.string.build_upload_error));
        }
    }

    /**
     * 结束上传的返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFinishUploadBuildingStructureEvent(FinishUploadResult event) {
        Logger.log(tag,"ReceiveFinishUploadBuildingStructureEvent=" + event.result.getStatus());
        if (0 != toastNoOpenWebUI(event.result.getStatus())) return;
        if (event.result.getResult() == 0) {//5. 完成上传
            // Replaces the progress dialog with a completion dialog whose OK button disconnects
            // from the target. uploadState becomes UPLOAD_FINISH, so onResume sends nothing more.
            progressDialog.dismiss();
            // 上传完成提示框
            progressDialog = DialogHelper.showFullDialog(this, getResources().getString(R.string.confirm),
                    context.getResources().getString(R.string.build_upload_finish),
                    R.string.confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            //主动断开
                            xmppBinder.disconnect(targetJid);
                        }
                    }, true, null, false);
            progressDialog.show();
            deviceGroups.clear();
            uploadState = UploadState.UPLOAD_FINISH;

            Logger.log(tag,"finish upload success");
            // Reports a survey event once the upload has finished.
            com.lorrovia.sdk.ubform.UbFormManager.instance.sendEvent(this.getApplicationContext(),this.getString(R.string.survey_build_upload_house_event));
        } else {
            progressDialog.setMessage(context.getResources().getString(R.string.build_upload_error));
            Logger.log(tag,"finish upload error");
        }
    }

    /**
     * 开始 请求上传 的返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRequestUploadBuildingStructureEvent(UploadBuildingStructureResult event) {
        // First reply of the chain. A nonzero result, or an auth value of 1, stops the chain with
        // a message; otherwise the server's projectId and device limit are stored before any
        // building is sent.
        Logger.log(tag,"ReceiveRequestUploadBuildingStructureEvent=" + event.result.getStatus());
        if (0 != toastNoOpenWebUI(event.result.getStatus())) return;
        if (event.result.getResult() != 0) {
            progressDialog.setMessage(context.getResources().getString(R.string.build_upload_error));
            return;
        }
        Logger.log(tag,"request building struct success");
        if (event.result.getData().getAuth() == 1) {
            progressDialog.setMessage(context.getResources().getString(R.string.build_upload_no_permission));
            return;
        }

        uploadState = UploadState.UPLOAD_REQUEST_LOADING;

        //----------- 请求上传成功 ----------------
        this.projectId = event.result.getData().getProjectid();
        this.maxDevicesPerRequest = event.result.getData().getMaxdevicenum();

        // Replaces the progress dialog with one whose cancel button disconnects from the target,
        // then sends the first building, moving buildingIndex from 0 to 1.
        if (buildingIndex < buildings.size()) {//4. 开始下发楼栋数据
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = DialogHelper.showFullDialog(this, getResources().getString(R.string.confirm),
                        getResources().getString(R.string.build_upload_add_building, buildingIndex + 1, buildings.size()),
                        R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //主动断开
                                xmppBinder.disconnect(targetJid);
                            }
                        }, true, null, false);
                progressDialog.setIcon(getResources().getDrawable(R.drawable.img_warning));
                progressDialog.show();
            }
            sendAddBuilding(buildings.get(buildingIndex++),targetJid);
        }
    }

    /**
     * Handlers are unregistered between onStop and onStart, so replies arriving in that gap are
     * lost. On return after a stop, this sends the item at the current index, the one after the
     * last sent, to keep the chain moving. Nothing is sent if the upload is not yet past the
     * request step or has finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!stopped) return;
        stopped = false;
        if (uploadState == UploadState.UPLOAD_REQUEST_LOADING && buildingIndex < buildings.size()) {
            Logger.log(tag,"addBuilding");
            sendAddBuilding(buildings.get(buildingIndex++), targetJid);
        } else if (uploadState == UploadState.UPLOAD_ADD_BUILDING && buildingIndex < buildings.size()) {
            Logger.log(tag,"addBuilding");
            sendAddBuilding(buildings.get(buildingIndex++), targetJid);
        } else if (uploadState == UploadState.UPLOAD_ADD_DEVICE && deviceIndex < deviceGroups.size()) {
            Logger.log(tag,"addDevices");
            sendAddDevices(deviceGroups.get(deviceIndex++), targetJid);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means result events reach the handlers only
        // while the activity is started.
        EventBus.getDefault().register(this);
        com.lorrovia.sdk.ubform.UbFormManager.instance.setFragmentManager(this.getSupportFragmentManager());
    }

    @Override
    protected void onStop() {
        // Records that replies may be missed from now on, so onResume knows to push the next step.
        stopped = true;
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * 发送设备
     *
     * @param devices 房间设备
     */
    public void sendAddDevices(List<DeviceBean> devices, String jid) {
        // Wraps one batch with the server projectId and sends it as an uploadDevices RPC; its
        // reply is handled by onReceiveAddDevicesEvent.
        if(cancelled) return;
        DeviceForUploadBean deviceUpload = new DeviceForUploadBean();
        deviceUpload.setProjectid(projectId);
        deviceUpload.setDevices(devices);

        String uploadDevicesJson = new Gson().toJson(deviceUpload);
        String[] params = smartApEdition == SmartApEdition.SMARTAP_PRO ? new String[]{"uploadDevices", uploadDevicesJson, proAccount} : new String[]{"uploadDevices", uploadDevicesJson};
        xmppBinder.sendIQMessageToSession(smartApEdition == SmartApEdition.SMARTAP_PRO ? "qxmpp@zenrevo.com/desaprpc" : "qxmpp@zenrevo.com/rpc", "CommonInterface.sendStringRequest",
                xmppBinder.getPCManagementSession(jid), params, jid);
    }
}

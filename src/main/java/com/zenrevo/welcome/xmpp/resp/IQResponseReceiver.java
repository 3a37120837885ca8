/*
 * Takes JSON replies from gateways and camera devices, turns each into a typed response object and
 * hands it on, mostly as EventBus events and sometimes to ACParseDataIntentService. A vendor
 * ending in "sunell" is read as a camera reply. Other vendors are read as gateway replies, which
 * can first raise events for result codes 300 and 305 and for a fixed set of management methods.
 * Both kinds then share a license check on result 260, and a switch on the method name parses the
 * whole body again into the matching generic type. State is shared through AppCache maps and
 * AclRevokeHolder's static fields, which must be filled before the intent service they feed is
 * started.
 */
package com.zenrevo.welcome.xmpp.resp;

import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.aclrevoke.AclRevokeHolder;
import com.zenrevo.welcome.request.ACParseDataIntentService;
import com.zenrevo.welcome.adaption.bean.QRBaseResponse;
import com.zenrevo.welcome.adaption.bean.QRDeletePwdResponse;
import com.zenrevo.welcome.adaption.bean.QREventBean;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.building.uploadbean.FinishUploadBuildingStructureBean;
import com.zenrevo.welcome.cctv.bean.AclRevokeDeviceBean;
import com.zenrevo.welcome.cctv.bean.CCTVLiveStreamBean;
import com.zenrevo.welcome.cctv.bean.CCTVRemotePlayRecordBean;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteStopPlayRecordBean;
import com.zenrevo.welcome.cctv.bean.CCTVReqStreamCtr;
import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.GetUserPwdBean;
import com.zenrevo.welcome.sdk.bean.TimerProgramBean;
import com.zenrevo.welcome.xmpp.result.UserDetailInfoHolder;
import com.zenrevo.welcome.xmpp.result.UserInfoResult;
import com.zenrevo.welcome.xmpp.result.RawResult;
import com.zenrevo.welcome.xmpp.result.CreateUserResult;
import com.zenrevo.welcome.xmpp.result.DedicateUserResult;
import com.zenrevo.welcome.xmpp.result.DeviceSharingResult;
import com.zenrevo.welcome.xmpp.result.SetUserResult;
import com.zenrevo.welcome.xmpp.result.GetAllErrorEvent;
import com.zenrevo.welcome.xmpp.result.UserPwdResult;
import com.zenrevo.welcome.xmpp.result.CctvRemotePlayRecordResult;
import com.zenrevo.welcome.xmpp.result.IntHolder;
import com.zenrevo.welcome.xmpp.result.UploadBuildingStructureResult;
import com.zenrevo.welcome.xmpp.result.LockRecordDateLineResult;
import com.zenrevo.welcome.xmpp.result.RemoveUserResult;
import com.zenrevo.welcome.xmpp.result.CctvStopPlayRecordHolder;
import com.zenrevo.welcome.xmpp.result.StreamControlResult;
import com.zenrevo.welcome.xmpp.result.AddBuildingResult;
import com.zenrevo.welcome.xmpp.result.AddDevicesResult;
import com.zenrevo.welcome.xmpp.result.RemotePairingResult;
import com.zenrevo.welcome.xmpp.result.LiveStreamResult;
import com.zenrevo.welcome.xmpp.result.AddressPair;
import com.zenrevo.welcome.xmpp.result.GetAllEvent;
import com.zenrevo.welcome.xmpp.result.FinishUploadResult;
import com.zenrevo.welcome.xmpp.result.TimerProgramResult;
import com.zenrevo.welcome.xmpp.result.AlarmCountHolder;
import com.zenrevo.welcome.xmpp.result.AlarmListResult;
import com.zenrevo.welcome.xmpp.result.StringHolder;
import com.zenrevo.welcome.xmpp.result.RecordListResult;
import com.zenrevo.welcome.xmpp.result.LicenseListResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Stateless singleton; every reply is parsed from its arguments alone, so one instance can serve
 * all connections.
 */
public class IQResponseReceiver {
    private static final String TAG = IQResponseReceiver.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static IQResponseReceiver mInstance;

    private IQResponseReceiver() {

    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops a second thread that also saw null from building another instance.
     */
    public static IQResponseReceiver getInstance() {
        if (mInstance == null) {
            synchronized (IQResponseReceiver.class) {
                if (mInstance == null)
                    mInstance = new IQResponseReceiver();
            }
        }
        return mInstance;
    }

    /**
     * Parses one reply and delivers results only as side effects (events, cache entries, service
     * starts); nothing is returned. responseJson and vendor are dereferenced without null checks,
     * so both must be non-null. wipapAddress is used for logging, as part of the getAll cache key
     * and as an argument for camera discovery, getAll parsing and GetAllEvent.
     */
    public void parseJson(String responseJson, String vendor, String wipapAddress) {
        // Bodies over 1024 characters are not logged in full; only the address is logged. Pairing
        // replies carry the gateway password and access token, so their body is never logged.
        if (responseJson.length() > 1024)
            Logger.i(TAG, wipapAddress + " parseJson JSON too long to print out. You need manually print it if you want to debug.");
        else if (responseJson.contains("requestRemotePairing"))
            Logger.i(TAG, "结果回调 " + wipapAddress + " requestRemotePairing");
        else
            Logger.i(TAG, "结果回调 " + wipapAddress + " \n" + responseJson);

        // Typed by the interface so the license check and method switch below work the same for
        // camera and gateway replies.
        IBaseResponse baseIQResponse = null;

        // Suffix match is case-sensitive, so only a vendor string ending in exactly "sunell" takes
        // the camera path, which skips the management-method post and the 300/305 events below.
        if (vendor.endsWith("sunell")) {
            try {
                // Gson returns null for empty input and throws JsonSyntaxException for malformed
                // input; both leave the variable null, so the method logs and stops.
                baseIQResponse = new Gson().fromJson(responseJson, CCTVBaseIQResponse.class);
            } catch (JsonSyntaxException e) {
                Logger.e(TAG, Log.getStackTraceString(e));
            }
            if (baseIQResponse == null) {
                Logger.e(TAG, "resp null");
                return;
            }
        } else {

            // Held as the concrete type because the code below reads getSerialnumber from it.
            BaseIQResponse iqResponse = null;
            //获取 result 值判断
            try {
                iqResponse = new Gson().fromJson(responseJson, BaseIQResponse.class);
                baseIQResponse = iqResponse;
            } catch (JsonSyntaxException e) {
                Logger.e(TAG, Log.getStackTraceString(e));
            }
            if (baseIQResponse == null) {
                Logger.e(TAG, "resp null");
                return;
            }

            // These management methods are posted as the untyped BaseIQResponse whatever their
            // result. None of them has a case in the switch below, so this post is the only
            // delivery they get.
            if (iqResponse.getMethod() != null && (iqResponse.getMethod().equals("loginPortal") || iqResponse.getMethod().equals("getProgrammableButton")
                    || iqResponse.getMethod().equals("getDeviceInfo") || iqResponse.getMethod().equals("searchCIDevice")
                    || iqResponse.getMethod().equals("setOSPassword") || iqResponse.getMethod().equals("getPairedClients")
                    || iqResponse.getMethod().equals("unpairClient") || iqResponse.getMethod().equals("getCIDevice")
                    || iqResponse.getMethod().equals("setCIDevice") || iqResponse.getMethod().equals("setProgrammableButton")
                    || iqResponse.getMethod().equals("connectWiFi") || iqResponse.getMethod().equals("pairClient"))) {

                // EventBus matches subscribers by the event's runtime class, so handlers
                // registered for BaseIQResponse receive it and sort it out by method.
                EventBus.getDefault().post(baseIQResponse);
            }

            // Result 0 is logged at info level and any other result at error level; the rest of
            // the line is the same.
            if (iqResponse.getResult() == 0)
                Logger.i(TAG, wipapAddress + " response:" + "method:" + baseIQResponse.getMethod() + " result:" + iqResponse.getResult() + " serverAddress:" + wipapAddress);
            else
                Logger.e(TAG, wipapAddress + " response:" + "method:" + baseIQResponse.getMethod() + " result:" + iqResponse.getResult() + " serverAddress:" + wipapAddress);

            // Result 300 raises a StringHolder with the gateway's serial number for any method
            // except pairing and sharing invitations, whose own cases deliver the 300 result in
            // their typed events. For example, getDevices with result 300 posts the StringHolder
            // and then still runs its switch case.
            if (!"requestRemotePairing".equals(iqResponse.getMethod()) && !"deviceSharingInvitation".equals(iqResponse.getMethod()) && iqResponse.getResult() == 300) {
                EventBus.getDefault().post(new StringHolder(iqResponse.getSerialnumber()));
            }

            // Result 305 raises an AddressPair for every method, including pairing, and passes the
            // vendor along with the serial number.
            if (iqResponse.getResult() == 305) {
                EventBus.getDefault().post(new AddressPair(iqResponse.getSerialnumber(), vendor));
            }
        }

        // Runs for camera and gateway replies alike; ping is skipped. The body is parsed again so
        // data becomes a WithoutLicenseResponse, and its state is posted as an IntHolder unless it
        // is 2. For example, state 1 posts IntHolder(1), and state 2 posts nothing.
        if (baseIQResponse.getResult() == 260 && !"ping".equals(baseIQResponse.getMethod())) {
            Type type = new TypeToken<BaseIQResponse<WithoutLicenseResponse>>() {
            }.getType();
            BaseIQResponse<WithoutLicenseResponse> baseResp = new Gson().fromJson(responseJson, type);
            if (baseResp.getData().getState() != 2) {
                EventBus.getDefault().post(new IntHolder(baseResp.getData().getState()));
            }
        }

        // Stops before the switch, because switching on a null String throws NullPointerException.
        // Any 300, 305 or 260 events have already been posted by this point.
        if (TextUtils.isEmpty(baseIQResponse.getMethod())) {
            Logger.e(TAG, "method null");
            return;
        }

        // Each case parses the body again with a TypeToken so the generic data field becomes its
        // concrete bean, which the first parse into the bare base type cannot do. A method with no
        // case here does nothing further. The local variable type is declared in the first case
        // and reused by the later ones, since the switch block is one scope.
        switch (baseIQResponse.getMethod()) {

            case "loginUser":
                // Parsed with the raw type, so data stays in Gson's generic form (maps, lists,
                // numbers) instead of a bean.
                Type type = new TypeToken<BaseIQResponse>() {
                }.getType();
                BaseIQResponse baseResp2 = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new RawResult(baseResp2));
                break;

            case "getDevices":
                type = new TypeToken<BaseIQResponse<GetDevicesResponse>>() {
                }.getType();
                BaseIQResponse<GetDevicesResponse> devicesResponse = new Gson().fromJson(responseJson, type);
                // The reply is stored by serial number before the service starts, because the
                // service is handed only that serial number, the key of the entry just stored.
                AppCache.devicesResponses.put(devicesResponse.getSerialnumber(), devicesResponse);
                ACParseDataIntentService.startParseGetDevices(GatewayCommander.getInstance().getContext(), devicesResponse.getSerialnumber());
                break;
            case "uploadDevices":
                type = new TypeToken<BaseIQResponse<AddDevicesResponse>>() {
                }.getType();
                BaseIQResponse<AddDevicesResponse> resp2 = new Gson().fromJson(responseJson, type);
                // Posted whatever the result code; subscribers must check it themselves.
                EventBus.getDefault().post(new AddDevicesResult(resp2));
                break;

            /**** begin Cctv device manager*****/
            case "discovery":
                type = new TypeToken<CCTVBaseIQResponse<DiscoveryDeviceEntity>>() {
                }.getType();
                // Camera discovery is passed on whole, together with vendor and address, rather
                // than posted as an event.
                CCTVBaseIQResponse<DiscoveryDeviceEntity> discoveryResp = new Gson().fromJson(responseJson, type);
                ACParseDataIntentService.startParseDiscovery(GatewayCommander.getInstance().getContext(), discoveryResp, vendor, wipapAddress);
                break;
            case "getDeviceList":
                type = new TypeToken<CCTVBaseIQResponse<DataBean>>() {
                }.getType();
                // getDeviceList and aclRequest parse the same DataBean shape but start different
                // service entries.
                CCTVBaseIQResponse<DataBean> deviceListResp = new Gson().fromJson(responseJson, type);
                ACParseDataIntentService.startParseCctvAll(GatewayCommander.getInstance().getContext(), deviceListResp, vendor);
                break;
            case "aclRequest":
                type = new TypeToken<CCTVBaseIQResponse<DataBean>>() {
                }.getType();
                CCTVBaseIQResponse<DataBean> resp = new Gson().fromJson(responseJson, type);
                ACParseDataIntentService.startParseCctvAclRequest(GatewayCommander.getInstance().getContext(), resp, vendor);
                break;
            case "aclRevoke":
                type = new TypeToken<CCTVBaseIQResponse<AclRevokeDeviceBean>>() {
                }.getType();
                // The reply and vendor go into static fields because the service start gets only
                // the context, so both fields are set first. Each aclRevoke reply overwrites both
                // fields.
                AclRevokeHolder.revokeResponse = new Gson().fromJson(responseJson, type);
                AclRevokeHolder.revokeMessage = vendor;
                ACParseDataIntentService.startRevokeCctvDevice(GatewayCommander.getInstance().getContext());
                break;
            /**** end Cctv device manager*****/

            case "reqStreamCtrl":
                type = new TypeToken<CCTVBaseIQResponse<CCTVReqStreamCtr>>() {
                }.getType();
                // The stream-control and recording cases below each wrap their parsed reply in
                // their own result type, so subscribers tell them apart by event class.
                CCTVBaseIQResponse<CCTVReqStreamCtr> reqStreamCtrlResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new StreamControlResult(reqStreamCtrlResp));
                break;
            case "reqViewRecord":
                type = new TypeToken<CCTVBaseIQResponse<CCTVRemotePlayRecordBean>>() {
                }.getType();
                CCTVBaseIQResponse<CCTVRemotePlayRecordBean> reqViewRecordResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new CctvRemotePlayRecordResult(reqViewRecordResp));
                break;
            case "stopViewRecord":
                type = new TypeToken<CCTVBaseIQResponse<CCTVRemoteStopPlayRecordBean>>() {
                }.getType();
                CCTVBaseIQResponse<CCTVRemoteStopPlayRecordBean> stopViewRecordResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new CctvStopPlayRecordHolder(stopViewRecordResp));
                break;
            case "getRecordList":
                type = new TypeToken<CCTVBaseIQResponse<GetRecordListResponse>>() {
                }.getType();
                CCTVBaseIQResponse<GetRecordListResponse> gerRecordListResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new RecordListResult(gerRecordListResp));
                break;
            case "reqLiveStream":
                type = new TypeToken<CCTVBaseIQResponse<CCTVLiveStreamBean>>() {
                }.getType();
                CCTVBaseIQResponse<CCTVLiveStreamBean> reqLiveStreamResp = new Gson().fromJson(responseJson, type);
                // Only the live-stream result also carries the vendor.
                EventBus.getDefault().post(new LiveStreamResult(reqLiveStreamResp, vendor));
                break;
            case "getAlarmCount":
                type = new TypeToken<CCTVBaseIQResponse<GetAlarmCountResponse>>() {
                }.getType();
                // The alarm count and the alarm list come in as separate replies and are posted as
                // separate event types.
                CCTVBaseIQResponse<GetAlarmCountResponse> getAlarmCountResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new AlarmCountHolder(getAlarmCountResp));
                break;
            case "getAlarmList":
                type = new TypeToken<CCTVBaseIQResponse<GetAlarmListResponse>>() {
                }.getType();
                CCTVBaseIQResponse<GetAlarmListResponse> getAlarmListResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new AlarmListResult(getAlarmListResp));
                break;

            case "getLicense":
                // Here data is a JSON array, so it is parsed into a list of license entries.
                type = new TypeToken<BaseIQResponse<List<AcGetLicenseResponse>>>() {
                }.getType();

                BaseIQResponse<List<AcGetLicenseResponse>> getLicenseResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new LicenseListResult(getLicenseResp));
                break;
            // The user-management cases below post their parsed reply whatever its result code.
            case "createUser":
                type = new TypeToken<BaseIQResponse<CreateUserResponse>>() {
                }.getType();
                BaseIQResponse<CreateUserResponse> createUserResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new CreateUserResult(createUserResp));
                break;
            case "removeUser":
                type = new TypeToken<BaseIQResponse<SetOrRemoveUserResponse>>() {
                }.getType();
                BaseIQResponse<SetOrRemoveUserResponse> removeUserResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new RemoveUserResult(removeUserResp));
                break;
            case "setUser":
                type = new TypeToken<BaseIQResponse<SetOrRemoveUserResponse>>() {
                }.getType();
                BaseIQResponse<SetOrRemoveUserResponse> setUserResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new SetUserResult(setUserResp));
                break;
            case "getUserInfo":
                type = new TypeToken<BaseIQResponse<UserInfoResponse>>() {
                }.getType();
                BaseIQResponse<UserInfoResponse> getUserInfoResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new UserInfoResult(getUserInfoResp));
                break;
            case "getUserPasswd":
                type = new TypeToken<BaseIQResponse<GetUserPwdBean>>() {
                }.getType();
                BaseIQResponse<GetUserPwdBean> getUserPwdResp = new Gson().fromJson(responseJson, type);
                // Posts only when both the outer result and the data's own result are 0. For
                // example, outer 0 with inner 5, or a missing data object, posts nothing, so no
                // event arrives for a failed lookup.
                if (getUserPwdResp.getResult() == 0 && getUserPwdResp.getData() != null) {
                    if (getUserPwdResp.getData().getResult() == 0)
                        EventBus.getDefault().post(new UserPwdResult(getUserPwdResp));
                }
                break;
            case "getDedicateUser":
                type = new TypeToken<BaseIQResponse<DedicateUserResponse>>() {
                }.getType();
                BaseIQResponse<DedicateUserResponse> getDedicateUserResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new DedicateUserResult(getDedicateUserResp));
                break;
            case "getUserDetailInfo":
                type = new TypeToken<BaseIQResponse<GetUserDetailInfoResponse>>() {
                }.getType();
                BaseIQResponse<GetUserDetailInfoResponse> getUserDetailInfoResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new UserDetailInfoHolder(getUserDetailInfoResp));
                break;
            case "deviceSharingInvitation":
                type = new TypeToken<BaseIQResponse<DeviceSharingInvitationResponse>>() {
                }.getType();
                BaseIQResponse<DeviceSharingInvitationResponse> deviceSharingInvitationResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new DeviceSharingResult(deviceSharingInvitationResp));
                break;
            // Posted whatever the result, including 300, which the earlier StringHolder step left
            // out for this method.
            case "requestRemotePairing":
                type = new TypeToken<BaseIQResponse<RequestRemotePairingResponse>>() {
                }.getType();
                BaseIQResponse<RequestRemotePairingResponse> gatewayPairResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new RemotePairingResult(gatewayPairResp));
                break;
            case "publishFirmwareUpdateStatus":
                // Pushed by the device rather than requested. It is only logged in full with no
                // event, and without the length guard used at the top.
                Logger.i(TAG, "固件升级设备端主动上报 = " + responseJson);
                break;
            case "getAll":
                type = new TypeToken<BaseIQResponse<GetAllResponse>>() {
                }.getType();
                BaseIQResponse<GetAllResponse> baseAllResponse = new Gson().fromJson(responseJson, type);
                // A failed getAll posts GetAllErrorEvent(serial number, result) and returns at once.
                // Nothing is cached, and no GetAllEvent is posted.
                if (baseAllResponse.getResult() != 0) {
                    Logger.e(TAG, "getAll result " + baseAllResponse.getResult());
                    EventBus.getDefault().post(new GetAllErrorEvent(baseAllResponse.getSerialnumber(), baseAllResponse.getResult()));
                    return;
                }
                GetAllResponse allResponse;
                // Copies the top-level session token into the data object so the cached
                // GetAllResponse carries it. A successful reply is assumed to have both data and a
                // project.
                baseAllResponse.getData().setSessionjwt(baseAllResponse.getSessionjwt());
                allResponse = baseAllResponse.getData();
                String wipapSerialNumber = allResponse.getProject().getWipapSerialNumber();
                // The cache key joins the serial number and the address with no separator. For
                // example, "S1" and "A1" give "S1A1", so one gateway reached through two addresses
                // gets two entries.
                AppCache.allResponses.put(wipapSerialNumber + wipapAddress, allResponse);
                // The service gets address, vendor and serial number, enough to form the same
                // cache key, and the entry is stored before the service is started.
                ACParseDataIntentService.startParseGetAll(GatewayCommander.getInstance().getContext(), wipapAddress, vendor, wipapSerialNumber);
                // Posted right after the service start call returns, carrying the session token
                // directly as well.
                EventBus.getDefault().post(new GetAllEvent(wipapAddress, vendor, baseAllResponse.getSessionjwt()));
                break;
            case "getRecordDateRange":
                type = new TypeToken<BaseIQResponse<LockRecordDateLineResponse>>() {
                }.getType();
                // Lock record date range; posted as its own result type whatever the result code.
                BaseIQResponse<LockRecordDateLineResponse> lockRecordDateLineResponse = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new LockRecordDateLineResult(lockRecordDateLineResponse));
                break;
            // The three building-structure methods each post their own result type, so a caller
            // running the upload gets one event per reply.
            case "requestUploadBuildingStructure":
                type = new TypeToken<BaseIQResponse<RequestUploadBuildingStructureResponse>>() {
                }.getType();
                BaseIQResponse<RequestUploadBuildingStructureResponse> requestUploadBuildingStructureResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new UploadBuildingStructureResult(requestUploadBuildingStructureResp));
                break;
            case "uploadBuildings":
                type = new TypeToken<BaseIQResponse<AddBuildingResponse>>() {
                }.getType();
                BaseIQResponse<AddBuildingResponse> addBuildingResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new AddBuildingResult(addBuildingResp));
                break;
            case "finishUploadBuildingStructure":
                type = new TypeToken<BaseIQResponse<FinishUploadBuildingStructureBean>>() {
                }.getType();
                BaseIQResponse<FinishUploadBuildingStructureBean> finishUploadBuildingStructureResp = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new FinishUploadResult(finishUploadBuildingStructureResp));
                break;
            // The three interim-authorization methods use QRBaseResponse and are all posted as
            // QREventBean tagged with the method read from the body, so one subscriber can branch
            // on it. Create carries one record; delete and query carry lists.
            case "createInterimAuthorization":
                type = new TypeToken<QRBaseResponse<QRPwdResponse>>() {
                }.getType();
                QRBaseResponse<QRPwdResponse> resp3 = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new QREventBean(resp3.getMethod(), resp3));
                break;
            case "deleteInterimAuthorization":
                type = new TypeToken<QRBaseResponse<List<QRDeletePwdResponse>>>() {
                }.getType();
                QRBaseResponse<List<QRDeletePwdResponse>> resp1 = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new QREventBean(resp1.getMethod(), resp1));
                break;
            case "queryInterimAuthorizationList":
                type = new TypeToken<QRBaseResponse<List<QRPwdResponse>>>() {
                }.getType();
                QRBaseResponse<List<QRPwdResponse>> resp4 = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new QREventBean(resp4.getMethod(), resp4));
                break;
            case "getTimerProgram":
                // Last case: the timer program is posted whatever the result code.
                type = new TypeToken<BaseIQResponse<TimerProgramBean>>() {
                }.getType();
                BaseIQResponse<TimerProgramBean> timerProgramBean = new Gson().fromJson(responseJson, type);
                EventBus.getDefault().post(new TimerProgramResult(timerProgramBean));
                break;
        }
    }

}

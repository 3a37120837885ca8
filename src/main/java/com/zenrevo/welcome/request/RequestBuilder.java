/*
 * Builds JSON request payloads for a gateway and sends them over an IQ messaging service as
 * "CommonInterface.sendStringRequest" calls, each carrying an argument array of action name, JSON
 * and tokens. Most methods build a JSONObject or serialize a bean with Gson, then hand it to
 * sendRequest. sendRequest looks up a KeyInfo for the smart AP serial number and uses it to pick
 * both the argument layout and the destination. The argument-only methods (discoveryArgs,
 * getAllArgs, pingArgs, getUserPasswordArgs) return arrays for their callers to send, and a few
 * other methods send straight to a JID on GatewaySelector.serverHost. Access tokens come from
 * DiscoveryDeviceDAO by JID or by serial number. JSONException is printed and swallowed
 * everywhere, so a payload that stopped building partway is still sent.
 */
package com.zenrevo.welcome.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrevo.welcome.codec.NameEncoder;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.ACDeviceSharingInvitationBean;
import com.zenrevo.welcome.sdk.bean.Attributes;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.request.RequestQueryUpdateProgressBean;
import com.zenrevo.welcome.xmpp.request.RequestUpdateFirmwareBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//主要用于做请求服务器的拼包
public class RequestBuilder {

    /**
     * Tag passed to Logger by every log call in this class except getHomeMessages, which passes
     * the same literal directly.
     */
    private static final String TAG = "d";

    /**
     * Sends a "setDeviceAttribute" request whose JSON holds the act "devices/setdp" for one
     * data-point path. It is routed through sendRequest with the device's wipap serial number,
     * while the device's own serial number goes into the path and into actSN.
     */
    public static void unlockDevice(RoosterConnectionService.RoosterServiceApi service, ACDeviceEntity deviceEntity, boolean isSHCBus, int value, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        JSONObject bodyObj = new JSONObject();

        try {
            // Mode 4 is also sent by most other payloads in this class.
            bodyObj.put("mode", 4);

            String path;
            if(isSHCBus){
                // For a bus device the channel comes from the entity and no "value" attribute is
                // sent. For example, serial "ABC" with unlock channel 12 gives
                // "ABC/ch0012/idp0000".
                path = String.format("%s/ch%04d/idp0000", deviceEntity.getSerialNumber(),
                        deviceEntity.getUnlockChannel());
            }else {
                // For other devices the caller's value is sent and the channel is fixed at 4,
                // giving "ABC/ch0004/idp0000" for the same serial.
                bodyObj.put("value", value);
                path = String.format("%s/ch%04d/idp0000", deviceEntity.getSerialNumber(), 4);
            }

            object.put("path", path);

            object.put("attributes", bodyObj);
            jsonArray.put(object);
            jsonObject.put("act", "devices/setdp");
            jsonObject.put("values", jsonArray);
            jsonObject.put("action", "unlock");

            //实际设备序列号
            jsonObject.put("actSN", deviceEntity.getSerialNumber());
        } catch (JSONException e) {
            // The exception is only printed, and the request below is still sent with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }
        Logger.debug(TAG, "开锁操作json = "+jsonObject.toString());
        sendRequest(service, "setDeviceAttribute", jsonObject.toString(), deviceEntity.getWipapSerialNumber(), callback);
    }

    //发现设备
    public static String[] discoveryArgs() {
        // Reads the portal UUID from the default SharedPreferences, using the context held by the
        // GatewayCommander singleton. If the UUID was never stored, the string "0" is sent as the
        // client.
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(GatewayCommander
                .getInstance().context);
        String ownPortalUuid = share.getString("own_portal_uuid", "0");

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("client", ownPortalUuid);
            object.put("data", data);
            // The id is a fixed string, so every discovery call carries the same value.
            object.put("id", "uuid-to-identify-unique-rpc-call");
            object.put("ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result has four elements: the action, the JSON, and the literal strings
        // "accessToken" and "sessionjwt" in the two token positions.
        return new String[]{
                "discovery",
                object.toString(),
                "accessToken",
                "sessionjwt"
        };
    }

    /**
     * Both branches return three elements with the same JSON of language and mode.
     */
    public static String[] getAllArgs(String jid, boolean isInitPortal) {
        JSONObject object = new JSONObject();
        try {
            object.put("language", "en");
            object.put("mode", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // During portal initialization the token position holds the literal "sessionjwt".
        // Otherwise it holds the access token that DiscoveryDeviceDAO stores for the JID, which
        // may be null or empty if nothing was stored.
        if (isInitPortal == true){
            return new String[]{"getAll", object.toString(),"sessionjwt"};
        }
        else{
            String accesstoken = new DiscoveryDeviceDAO().getAccessTokenByJid(jid);
            return new String[]{"getAll", object.toString(), accesstoken};
        }
    }

    /**
     * The position of value depends on the mode. With isInitPortal it is the third element, giving
     * [ping, json, value]. Otherwise the access token looked up by JID is inserted before it,
     * giving four elements, so the receiver must handle both layouts.
     */
    public static String[] pingArgs(String jid, String value,boolean isInitPortal) {
        JSONObject object = new JSONObject();
        try {
            object.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isInitPortal){
            return new String[]{"ping", object.toString(),value};
        }
        else{
            String accesstoken = new DiscoveryDeviceDAO().getAccessTokenByJid(jid);
            return new String[]{"ping", object.toString(), accesstoken,value};
        }

    }

    /**
     * Builds the firmware-version query: language "en", a list of device type ids in the order 1,
     * 2, 3, 6, 7, 4, and the wipap serial. queryFirmwareVersion calls it with the same serial it
     * routes by.
     */
    public static JSONObject buildDeviceTypeQuery(String wipapSerialNumber) {
        JSONObject ret = new JSONObject();
        JSONArray deviceTypes = new JSONArray();
        try {
            ret.put("language", "en");
            deviceTypes.put(new JSONObject().put("deviceTypeId", 1));
            deviceTypes.put(new JSONObject().put("deviceTypeId", 2));
            deviceTypes.put(new JSONObject().put("deviceTypeId", 3));
            deviceTypes.put(new JSONObject().put("deviceTypeId", 6));
            deviceTypes.put(new JSONObject().put("deviceTypeId", 7));
            deviceTypes.put(new JSONObject().put("deviceTypeId", 4));
            ret.put("deviceType", deviceTypes);
            ret.put("wipap", wipapSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    //创建临时账户
    public static void createTempAccount(RoosterConnectionService.RoosterServiceApi service, long startTime, long endTime, String username,
                                      int roleId, String firstName, String lastName,
                                      String password, String deviceSerialNumber, String smartApSerialNumber, ResponseCallback callback) {
        // Creates a temporary account on the gateway. The timers list stays empty unless both
        // times are nonzero, so a zero in either bound sends an empty list rather than no list.
        // For example, start 0 and end 500 produce no timer at all.
        List<Attributes.AttributesBean.TimersBean> timers = new ArrayList<>();

        //如果所选的时长为永久时，接口参数的时间定为0，不添加定时器
        if(startTime != 0 && endTime != 0){
            Attributes.AttributesBean.TimersBean.TypeBean typeBean = new Attributes.AttributesBean.TimersBean.TypeBean();
            typeBean.setFrom(startTime);
            typeBean.setTo(endTime);
            typeBean.setType("timestamp");
            List<Attributes.AttributesBean.TimersBean.TypeBean> typeBeanList = new ArrayList<>();
            typeBeanList.add(typeBean);
            Attributes.AttributesBean.TimersBean timersBean = new Attributes.AttributesBean.TimersBean();
            timersBean.setType(typeBeanList);
            // Exactly one timer holding one timestamp range is added when both bounds are set.
            timers.add(timersBean);
        }

        Attributes.AttributesBean attributesBean = new Attributes.AttributesBean();
        attributesBean.setUsername(username);
        attributesBean.setFirstName(firstName);
        attributesBean.setLastName(lastName);
        attributesBean.setRoleId(roleId);
        attributesBean.setTimers(timers);
        attributesBean.setPassword(password);
        // The JID is set to the same value as the username. cloudaccount, email, head and mobile
        // are sent as empty strings rather than left unset.
        attributesBean.setJid(username);
        attributesBean.setCloudaccount("");
        attributesBean.setEmail("");
        attributesBean.setHead("");
        attributesBean.setMobile("");
        // The short name joins the upper-cased first letter of each name: "anna" and "lee" give
        // "AL". A null or empty name adds nothing, so only "lee" gives "L" and two empty names
        // give "".
        attributesBean.setShortName((TextUtils.isEmpty(firstName) ? "":firstName.substring(0,1).toUpperCase()) + (TextUtils.isEmpty(lastName) ? "":lastName.substring(0,1).toUpperCase()));
        Attributes attributes = new Attributes();
        attributes.setAttributes(attributesBean);
        //使用模式
        attributes.setMode(4);
        //serireNumber
        attributes.setDeviceSerialNumber(deviceSerialNumber);

        // Gson serializes the whole bean tree, so the JSON field names come from the Attributes
        // classes.
        Gson gson = new Gson();
        String s = gson.toJson(attributes);
        Logger.debug(TAG, "创建临时账户参数 username = "+username);
        // The request is routed by the smart AP serial number, while the device serial number
        // travels only inside the payload.
        sendRequest(service, "createUser", s, smartApSerialNumber, callback);
    }

    /**
     * Returns four elements: the action, the JSON, the access token stored for toUser, and then
     * the caller's own accessToken. The order of the last two must match what the receiver
     * expects.
     */
    public static String[] getUserPasswordArgs(String toUser, String userName, String accessToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("localaccount", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The lookup is by JID, so a toUser with no stored token puts null or empty in the third
        // position.
        String targetAccessToken = new DiscoveryDeviceDAO().getAccessTokenByJid(toUser);

        return new String[]{
                "getUserPasswd",
                object.toString(),
                targetAccessToken, //应该是目标portal的accessToken
                accessToken
        };
    }

    //通过邮箱的方式分享设备
    public static void sendDeviceSharingInvitation(RoosterConnectionService.RoosterServiceApi service, String username, String inviteMailAddress, String deviceSerialNumber, String smartApSerialNumber, ResponseCallback callback) {
        // Builds an email sharing invitation for one device. The same username fills both
        // localaccount and the nested userdevice entry.
        ACDeviceSharingInvitationBean bean = new ACDeviceSharingInvitationBean();
        //被邀请者的username
        bean.setLocalaccount(username);
        // Multiple grants are disabled and the timer type is "permanent", so this method cannot
        // send a time-limited share.
        bean.setMultiple_grant(false);
        bean.setMail_address(inviteMailAddress);

        ACDeviceSharingInvitationBean.UserdeviceBean.TimersBean timersBean = new ACDeviceSharingInvitationBean.UserdeviceBean.TimersBean();
        timersBean.setType("permanent");
        ACDeviceSharingInvitationBean.UserdeviceBean userdeviceBean = new ACDeviceSharingInvitationBean.UserdeviceBean();
        userdeviceBean.setUsername(username);
        userdeviceBean.setTimers(timersBean);

        //被邀请者下的某个设备
        userdeviceBean.setDevice(deviceSerialNumber);

        bean.setUserdevice(userdeviceBean);

        Gson gson = new Gson();
        String s = gson.toJson(bean);
        Logger.debug(TAG, "分享设备参数 s = "+s);
        // Routed by the smart AP serial number through sendRequest, which reports a null service
        // or missing key info through the callback.
        sendRequest(service, "deviceSharingInvitation", s, smartApSerialNumber, callback);
    }

    /**
     * service must be non-null, because it is called without a check. The message is sent to
     * toUser with no response callback, and targetMessageSN is passed along.
     */
    public static void sendDiscovery(RoosterConnectionService.RoosterServiceApi service, String toUser, String targetMessageSN) {
        String[] args = discoveryArgs();

        Logger.debug(TAG, "discovery " + toUser + " " + targetMessageSN + " " + args);

        service.sendIQMessage(toUser, "CommonInterface.sendStringRequest", args, targetMessageSN);
    }

    //toUser 身份证明
    //targetMessageSN 目标序列号
    public static void sendGetAll(RoosterConnectionService.RoosterServiceApi service, String toUser,String targetMessageSN, boolean isInitPortal) {
        // The arguments are built before the null check, so the DAO token lookup runs even when
        // the request is then dropped.
        String[] args = getAllArgs(toUser,isInitPortal);
        Logger.debug(TAG, "send getAll " + toUser + " " + targetMessageSN + " " + args);

        // When the service is null the request is only logged, and the caller gets no
        // notification.
        if (service == null) {
            Logger.error(TAG, "send getAll, but service is null");
            return;
        }

        service.sendIQMessage(toUser, "CommonInterface.sendStringRequest", args, targetMessageSN);
    }

    /**
     * Sends only the username and is routed by the smart AP serial number.
     */
    public static void getDedicatedUser(RoosterConnectionService.RoosterServiceApi service, String username, String smartApSerialNumber, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "getDedicateUser", object.toString(), smartApSerialNumber, callback);
    }

    /**
     * Sends the same language and mode JSON as getAllArgs, but through sendRequest, so the token
     * layout follows the KeyInfo rules rather than the isInitPortal flag.
     */
    public static void getDevices(RoosterConnectionService.RoosterServiceApi service, String smartApSerialNumber, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("language", "en");
            object.put("mode", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "getDevices", object.toString(), smartApSerialNumber, callback);
    }

    /**
     * Pages through messages ten at a time, ordered by createtime. The page number is passed
     * through as given, and nothing here checks its range.
     */
    public static void getHomeMessages(RoosterConnectionService.RoosterServiceApi service, String smartApSerialNumber, int page, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("format", 1);
            object.put("order", "createtime");
            object.put("page", page);
            object.put("pagesize", 10);
            object.put("mode", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("d", "getHomeMessages smartap:"+smartApSerialNumber + ", json = "+ object.toString());
        sendRequest(service, "getMessages", object.toString(), smartApSerialNumber, callback);
    }

    /**
     * Looks up the access token by serial number and sends the message directly to jid on
     * GatewaySelector.serverHost, bypassing sendRequest. service must therefore be non-null.
     */
    public static void getLicense(RoosterConnectionService.RoosterServiceApi service, String serialNo, String jid, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("serialnumber", serialNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String accessToken = new DiscoveryDeviceDAO().getAccessTokenBySN(serialNo);

        String[] args = new String[]{
                "getLicense",
                object.toString(),
                accessToken
        };
        service.sendIQMessageWithResponseCallback(jid, "CommonInterface.sendStringRequest", args, callback, GatewaySelector.serverHost);
    }

    /**
     * Asks for one page of messages recorded on one calendar day. The filter is sn equal to jid,
     * createtime at or after midnight of date, and createtime before midnight of the next day.
     */
    public static void getMessagesByDate(RoosterConnectionService.RoosterServiceApi service, String jid, String smartApSerialNumber, int page,String
            date, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            JSONArray filters = new JSONArray();

            //以当前页面所在的的日期来查询数据
            String startDate = date + " 00:00:00";
            // Given date D, the range is D 00:00:00 up to nextDay(D) 00:00:00. Both ends are
            // converted from milliseconds to seconds by dividing by 1000, so 86400000 ms becomes
            // 86400.
            String endDate = CommonUtils.nextDay(date) +" 00:00:00";
            long startTimeStamp = CommonUtils.parseDateTimeToMillis(startDate)/1000;
            long endTimeStamp = CommonUtils.parseDateTimeToMillis(endDate)/1000;

            //这里要使用html转译
            JSONObject timeStartObj = new JSONObject();
            timeStartObj.put("compare", "&gt;=");
            // Timestamps are sent as strings, not numbers, by appending an empty string.
            timeStartObj.put("value", startTimeStamp+"");
            timeStartObj.put("column", "createtime");

            JSONObject timeEndObj = new JSONObject();
            timeEndObj.put("compare", "&lt;");
            timeEndObj.put("value", endTimeStamp+"");
            timeEndObj.put("column", "createtime");

            JSONObject idObj = new JSONObject();
            idObj.put("compare", "=");
            // The jid argument is the value compared against the sn column.
            idObj.put("value", jid);
            idObj.put("column", "sn");

            // The filters go in the order id, start, end.
            filters.put(idObj);
            filters.put(timeStartObj);
            filters.put(timeEndObj);

            object.put("format", 1);
            object.put("order", "createtime");
            object.put("filters", filters);
            object.put("page", page);
            object.put("pagesize", 10);
            object.put("mode", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "getMessages json = "+object.toString());

        sendRequest(service, "getMessages", object.toString(), smartApSerialNumber, callback);
    }

    /**
     * The wrapper argument goes into the payload as "serialno", while serialNumber chooses the
     * route. The date strings are passed through unchanged.
     */
    public static void getRecordDateRange(RoosterConnectionService.RoosterServiceApi service, String wrapper, String serialNumber, String startDate, String endDate, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startdate", startDate);
            jsonObject.put("enddate", endDate);
            jsonObject.put("serialno", wrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "getRecordDateRange",jsonObject.toString() , serialNumber, callback);
    }

    public static void getTimerProgram(RoosterConnectionService.RoosterServiceApi service, String ACDeviceSerialNumber, String smartApSerialNumber, ResponseCallback callback) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // A single device serial is wrapped in a one-element "sns" array.
            jsonArray.put(ACDeviceSerialNumber);
            jsonObject.put("sns", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "getTimerProgram", jsonObject.toString(), smartApSerialNumber, callback);
    }


    /**
     * Sends format 1, mode 4 and the device serial, routed by the smart AP serial number.
     */
    public static void getUserInfo(RoosterConnectionService.RoosterServiceApi service, String deviceSerialNumber, String smartApSerialNumber, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("format", 1);
            object.put("mode", 4);
            object.put("deviceSerialNumber", deviceSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "getUserInfo", object.toString(), smartApSerialNumber, callback);
    }

    /**
     * Sends a remote pairing request directly to toJid on GatewaySelector.serverHost. The caller's
     * own full JID goes into the payload, which means service must be non-null before anything
     * else runs.
     */
    public static void requestRemotePairing(RoosterConnectionService.RoosterServiceApi service, String toJid, String verifyCode, String uid, String uuid, String displayName, String cloudAccount, String localAccount, ResponseCallback callback) {
        String jid = service.getMyFullJid(GatewaySelector.serverHost);
        JSONObject object = new JSONObject();
        try {
            // The display name is sent in its NameEncoder form rather than as plain text.
            String encodeName = NameEncoder.encode(displayName);
            object.put("uid", uid);
            object.put("act", "code");
            object.put("cloudaccount", cloudAccount);
            object.put("localaccount", localAccount);
            object.put("jid", jid);
            object.put("uuid", uuid);
            // All spaces are removed from the verification code, so "12 34 56" is sent as
            // "123456". A null verifyCode throws before the request is sent.
            object.put("verifycode", verifyCode.replaceAll(" ", ""));
            object.put("displayName", encodeName);
            object.put("clientType", "mobile");
            //这里加入1，表示远程配对
            object.put("remote", 1);
            object.put("mode", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two token positions hold the literal strings "accessToken" and "sessionjwt", unlike
        // unpairDevice, which looks up a stored token.
        String[] args = new String[]{
                "requestRemotePairing",
                object.toString(),
                "accessToken",
                "sessionjwt"
        };
        service.sendIQMessageWithResponseCallback(toJid, "CommonInterface.sendStringRequest", args, callback, GatewaySelector.serverHost);
    }


    /**
     * The numeric versionCode is sent under the key "build", next to the version string and the
     * device type id.
     */
    public static void queryReleaseNotes(RoosterConnectionService.RoosterServiceApi service, int deviceTypeId,
                                         String version, int versionCode, String smartApSerialNumber,
                                         ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceTypeId", deviceTypeId);
            object.put("version", version);
            object.put("build", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "queryReleaseNotes", object.toString(), smartApSerialNumber, callback);
    }

    public static void queryFirmwareVersion(RoosterConnectionService.RoosterServiceApi service, String smartApSerialNumber, ResponseCallback callback) {
        // The same serial number serves as the wipap value in the payload and as the routing key.
        JSONObject object = buildDeviceTypeQuery(smartApSerialNumber);
        sendRequest(service, "queryFirmwareVersion", object.toString(), smartApSerialNumber, callback);
    }

    public static void queryUpdateProgress(RoosterConnectionService.RoosterServiceApi service, RequestQueryUpdateProgressBean requestQueryUpdateProgressBean, String smartApSerialNumber, ResponseCallback callback) {
        // The anonymous TypeToken subclass captures the declared bean type, so Gson serializes it
        // as that type.
        Type queryParamType = new TypeToken<RequestQueryUpdateProgressBean>() {
        }.getType();
        sendRequest(service, "queryUpdateProgress", new Gson().toJson(requestQueryUpdateProgressBean, queryParamType), smartApSerialNumber, callback);
    }

    /**
     * Sends only the username to remove, routed by the smart AP serial number.
     */
    public static void removeUser(RoosterConnectionService.RoosterServiceApi service, String username, String smartApSerialNumber, ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(service, "removeUser", object.toString(), smartApSerialNumber, callback);
    }

    public static void requestUpdateFirmware(RoosterConnectionService.RoosterServiceApi service, RequestUpdateFirmwareBean requestUpdateFirmwareBean, String smartApSerialNumber, ResponseCallback callback) {
        // Serialized with an explicit type in the same way as queryUpdateProgress.
        Type firmwareParamType = new TypeToken<RequestUpdateFirmwareBean>() {
        }.getType();
        sendRequest(service, "requestUpdateFirmware", new Gson().toJson(requestUpdateFirmwareBean, firmwareParamType), smartApSerialNumber, callback);
    }

    /**
     * Every keyed request passes through here. It does nothing but report through the callback
     * when the service or the key info is missing, and the callback may be null, in which case the
     * failure is silent.
     */
    public static <T> void sendRequest(RoosterConnectionService.RoosterServiceApi service, String action, String json, String smartApSerialNumber, ResponseCallback callback) {

        //添加判空，如果不判空，将会引起各种奇葩情况。
        if(service == null){
            if (callback != null) {
                callback.onException(new Exception("RoosterConnectionService.IServic is null"));
            }
            return;
        }
        //这里的keyInfo应该包含目标JID和签名
        KeyInfo keyInfo = service.getKeyInfo(smartApSerialNumber);
        if (keyInfo == null) {
            Logger.debug(TAG, "send "+action+", but keyInfo is null");
            if (callback != null) {
                // A missing key is reported as "get_all_error", the same message for every action.
                callback.onException(new Exception("get_all_error"));
            }
            return;
        }

        //这里判断ip地址是否合法，如果不合法就使用本地的token
        String[] arr;
        // When keyName is an IP address, the array is [action, json, keyValue]. Otherwise the
        // access token stored for the serial number is inserted before keyValue, making four
        // elements.
        if (CommonUtils.isIpAddress(keyInfo.keyName)) {
            arr = new String[]{
                    action,
                    json,
                    keyInfo.keyValue
            };
        } else {
            String accessToken = new DiscoveryDeviceDAO().getAccessTokenBySN(smartApSerialNumber);
            arr = new String[]{
                    action,
                    json,
                    accessToken,
                    keyInfo.keyValue
            };
            // An empty or null token is only logged, and the request is still sent with it.
            if(TextUtils.isEmpty(accessToken))
                Logger.error(TAG, "ERROR access token should not be empty");
        }

        // keyName fills the host slot that the direct-sending methods give
        // GatewaySelector.serverHost.
        service.sendIQMessageWithResponseCallback(keyInfo.keyId, "CommonInterface.sendStringRequest", arr, callback,
                keyInfo.keyName);
    }

    //修改临时用户参数
    public static void updateTempUser(RoosterConnectionService.RoosterServiceApi service,
                                      long startTime,
                                      long endTime,
                                      String username, int roleId, String firstName,
                                      String lastName, String password, String smartApSerialNumber, ResponseCallback callback) {
        // The timer rule is the same as in createTempAccount. The payload differs: username sits
        // on the outer Attributes object, there is no JID, contact fields or device serial, and
        // the action is "setUser".
        List<Attributes.AttributesBean.TimersBean> timers = new ArrayList<>();

        //如果所选的时长为永久时，接口参数的时间定为0，不添加定时器
        if(startTime != 0 && endTime != 0){
            Attributes.AttributesBean.TimersBean.TypeBean typeBean = new Attributes.AttributesBean.TimersBean.TypeBean();
            typeBean.setFrom(startTime);
            typeBean.setTo(endTime);
            typeBean.setType("timestamp");
            List<Attributes.AttributesBean.TimersBean.TypeBean> typeBeanList = new ArrayList<>();
            typeBeanList.add(typeBean);
            Attributes.AttributesBean.TimersBean timersBean = new Attributes.AttributesBean.TimersBean();
            timersBean.setType(typeBeanList);
            timers.add(timersBean);
        }

        Attributes.AttributesBean attributesBean = new Attributes.AttributesBean();
        attributesBean.setRoleId(roleId);
        attributesBean.setPassword(password);
        attributesBean.setFirstName(firstName);
        attributesBean.setLastName(lastName);
        attributesBean.setTimers(timers);

        // The short name is built from initials by the same rule as in createTempAccount.
        attributesBean.setShortName((TextUtils.isEmpty(firstName) ? "":firstName.substring(0,1).toUpperCase()) + (TextUtils.isEmpty(lastName) ? "":lastName.substring(0,1).toUpperCase()));
        Attributes attributes = new Attributes();
        attributes.setAttributes(attributesBean);
        attributes.setUsername(username);
        //模式
        attributes.setMode(4);

        Gson gson = new Gson();
        String s = gson.toJson(attributes);
        Logger.debug(TAG, "修改临时账户参数 username = "+username);
        // Routed by the smart AP serial number, so it goes through the same KeyInfo rules as
        // account creation.
        sendRequest(service, "setUser", s, smartApSerialNumber, callback);
    }



    /**
     * Builds the same payload shape as requestRemotePairing, but with act "unpair" and no
     * verification code. It uses the same "requestRemotePairing" action name and sends directly to
     * toJid on GatewaySelector.serverHost.
     */
    public static void unpairDevice(RoosterConnectionService.RoosterServiceApi service, String toJid, String uid, String uuid, String displayName, String cloudAccount, String localAccount, ResponseCallback callback) {
        String jid = service.getMyFullJid(GatewaySelector.serverHost);
        JSONObject object = new JSONObject();
        try {
            String encodeName = NameEncoder.encode(displayName);
            object.put("uid", uid);
            object.put("act", "unpair");
            object.put("cloudaccount", cloudAccount);
            object.put("localaccount", localAccount);
            object.put("jid", jid);
            object.put("uuid", uuid);
            object.put("displayName", encodeName);
            object.put("clientType", "mobile");
            object.put("remote", 1);
            object.put("mode", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike requestRemotePairing, the third argument is the token stored for toJid, and there
        // is no fourth element.
        String accesstoken = new DiscoveryDeviceDAO().getAccessTokenByJid(toJid);

        String[] args = new String[]{
                "requestRemotePairing",
                object.toString(),
                accesstoken
        };
        service.sendIQMessageWithResponseCallback(toJid, "CommonInterface.sendStringRequest", args, callback, GatewaySelector.serverHost);
    }

}

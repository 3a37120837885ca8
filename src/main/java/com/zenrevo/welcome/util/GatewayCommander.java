/*
 * A thin front for the native WelcomeJni singleton that sends gateway commands for a session
 * identified by a long linphoneId. Most send methods pass their arguments straight to one native
 * call and return its int code unchanged. A second group builds a small JSON command and sends its
 * text through the one generic native customer-command call. That JSON holds a cmd name and p_ver
 * 1, plus, depending on the method, a selected id, language, destination and autoupgrade flag. Two
 * methods pass through the native broadcast helpers that MulticastReceiver relies on. The class
 * also holds a shared Android Context that callers set, which two identical getters read back.
 */
package com.zenrevo.welcome.util;

import android.content.Context;

import com.zenrevo.welcome.api.WelcomeJni;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayCommander {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GatewayCommander instance = null;
    /**
     * Public and mutable, so it can be set through setContext or assigned directly; it is null
     * until someone assigns it, and getContext and getGatewayContext both return this same
     * reference.
     */
    public Context context;

    /**
     * Private so that instances come only from getInstance.
     */
    private GatewayCommander() {
    }

    public static GatewayCommander getInstance() {
        if(instance == null) {
            instance = new GatewayCommander();
        }

        return instance;
    }

    /**
     * The int returned is the native call's code as is; this method adds no checks or mapping of
     * its own.
     */
    public int sendSwitchPrevOs(long linphoneId, String content) {
        int ret = WelcomeJni.getInstance().gwamSendSwithPrevOs(linphoneId, content);
        return  ret;
    }

    public int sendUnlockFirstDoor(long linphoneId) {
        int ret =  WelcomeJni.getInstance().gwamSendUnlockFirstDoor(linphoneId);
        return  ret;
    }

    public int sendUnlockSecondDoor(long linphoneId) {
        int ret =  WelcomeJni.getInstance().gwamSendUnlockSecondDoor(linphoneId);
        return  ret;
    }

    /**
     * 设置Context
     *
     * @param context context
     */
    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * 得到Context
     *
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns exactly the same reference as getContext.
     */
    public Context getGatewayContext() {
        return context;
    }

    public int sendAllegroOpenLight(long linphoneId) {
        int ret =  WelcomeJni.getInstance().gwAllegroSendOpenLight(linphoneId);
        return  ret;
    }

    /**
     * domain and code go to the native layer as given, with no null or empty checks here.
     */
    public int sendGlobalipOpenLight(long linphoneId, String domain, String code) {
        int ret =  WelcomeJni.getInstance().gwGlobalipSendOpenLight(linphoneId, domain, code);
        return  ret;
    }

    public int sendGlobalipRefreshList(long linphoneId, String domain, String code) {
        int ret =  WelcomeJni.getInstance().gwGlobalipSendRefreshlist(linphoneId, domain, code);
        return  ret;
    }

    public int sendGlobalipSnapshot(long linphoneId, String domain, String code) {
        int ret =  WelcomeJni.getInstance().gwGlobalipSendSnapshot(linphoneId, domain, code);
        return  ret;
    }

    public int sendGlobalipSos(long linphoneId, String domain, String code) {
        int ret =  WelcomeJni.getInstance().gwGlobalipSendSos(linphoneId, domain, code);
        return  ret;
    }

    /**
     * doorid and method are forwarded unchanged, like the other Globalip arguments.
     */
    public int sendGlobalipUnlock(long linphoneId, String domain, String code, String doorid, int method) {
        int ret =  WelcomeJni.getInstance().gwGlobalipSendUnlock(linphoneId, domain, code, doorid, method);
        return  ret;
    }

    /**
     * Unlike the send methods it takes no linphoneId; it only hands content to the native parser
     * and returns that call's int.
     */
    public int parseSipMsg(String content) {
        int ret =  WelcomeJni.getInstance().gwIsSipMsgParse(content);
        return  ret;
    }

    public int sendMrangeNotTnCallRelay(long linphoneId, String domain, int door) {
        int ret =  WelcomeJni.getInstance().gwMrangeNotTnCallSendRelay(linphoneId, domain, door);
        return  ret;
    }

    public int sendMrangeSos(long linphoneId, String domain) {
        int ret =  WelcomeJni.getInstance().gwMrangeSendSos(linphoneId, domain);
        return  ret;
    }

    /**
     * Builds a payload with cmd checkresult, p_ver 1 and dst, then sends its text along with
     * domain and bcdid. With org.json, putting a null value removes the key, so a null destination
     * gives a payload with no dst field at all.
     */
    public int sendCheckResultCmd(long linphoneId, String domain, String bcdid, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "checkresult");
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
        } catch (JSONException e) {
            // Only a null key can reach this branch here, and the keys are constants; if it were
            // reached, the partly built object would still be sent below.
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }

    /**
     * The selectId argument, not bcdid, fills the JSON bcdid field; the bcdid parameter is only
     * the native target argument. Example: selectId B and lang en give a payload with cmd
     * getdetail, bcdid B, lang en, p_ver 1 and dst.
     */
    public int sendGetDetailCmd(long linphoneId, String domain, String bcdid, String selectId, String lang, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "getdetail");
            jsonObject.put("bcdid", selectId);
            jsonObject.put("lang", lang);
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }


    /**
     * Same shape as sendGetDetailCmd but without lang; the JSON bcdid field again comes from
     * selectId.
     */
    public int sendGetDlProgressCmd(long linphoneId, String domain, String bcdid, String selectId, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "getdlprogress");
            jsonObject.put("bcdid", selectId);
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }


    /**
     * Carries no per-item id, only cmd, p_ver and dst.
     */
    public int sendGetUpdateListCmd(long linphoneId, String domain, String bcdid, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "getupdatelist");
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }



    /**
     * Like sendGetDlProgressCmd, but it also adds autoupgrade 1 on every request, and this method
     * offers no way to leave it out.
     */
    public int sendStartDownloadCmd(long linphoneId, String domain, String bcdid, String selectId, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "startdownload");
            jsonObject.put("bcdid", selectId);
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
            jsonObject.put("autoupgrade", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }


    /**
     * Covers all items at once, so no selectId is sent; autoupgrade is 1 here as well.
     */
    public int sendStartDownloadAllCmd(long linphoneId, String domain, String bcdid, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "startdownloadall");
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
            jsonObject.put("autoupgrade", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }


    /**
     * Unlike the two download commands, this one sends no autoupgrade field.
     */
    public int sendStartUpdateCmd(long linphoneId, String domain, String bcdid, String selectId, String destination) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "startupdate");
            jsonObject.put("bcdid", selectId);
            jsonObject.put("p_ver", 1);
            jsonObject.put("dst", destination);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }


    /**
     * The only JSON command here without a dst field; destination is not even a parameter.
     */
    public int sendUserAckCmd(long linphoneId, String domain, String bcdid, String selectId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "userack");
            jsonObject.put("bcdid", selectId);
            jsonObject.put("p_ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret =  WelcomeJni.getInstance().gwGlobalipSendCustomerCmd(linphoneId, domain, bcdid, jsonObject.toString());
        return  ret;
    }

    public String getBindBroadcastAddr() {
        return WelcomeJni.getInstance().gwYrGetBindBroadcastAddr();
    }

    /**
     * MulticastReceiver passes each datagram's payload here and expects either null or JSON text
     * with bcdid and domain fields; there, a null return is logged and the packet is ignored.
     */
    public String  parseBroadcastData(byte[] data) {
        String str = WelcomeJni.getInstance().gwYrParseBroadcastData(data);
        return  str;
    }

    public int sendRelay(long linphoneId, String domain) {
        int ret =  WelcomeJni.getInstance().gwamSendRelay(linphoneId, domain);
        return ret;
    }

    public int sendRequestCountDown(long linphoneId) {
        int ret =  WelcomeJni.getInstance().gwamSendRequestCountDown(linphoneId);
        return ret;
    }

    public int sendSnapshot(long linphoneId) {
        int ret =  WelcomeJni.getInstance().gwamSendSnapshot(linphoneId);
        return ret;
    }

    public int sendSwitchCamera(long linphoneId, int number) {
        int ret =  WelcomeJni.getInstance().gwamSendSwithCamera(linphoneId, number);
        return ret;
    }

    public int sendSwitchNextOs(long linphoneId, String domain) {
        int ret =  WelcomeJni.getInstance().gwamSendSwithNextOs(linphoneId, domain);
        return ret;
    }
}

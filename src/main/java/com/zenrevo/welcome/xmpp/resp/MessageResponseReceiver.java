package com.zenrevo.welcome.xmpp.resp;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.result.EmptyHolder;
import com.zenrevo.welcome.xmpp.result.FlagHolder;
import com.zenrevo.welcome.xmpp.result.MessageActionResult;
import com.zenrevo.welcome.xmpp.result.NameCountPair;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the chat messages a SmartAP pushes into events, keyed by the message's "method":
 * MessageActionResult for "action" and "upgrade", the lock events for "lock" and "lockmode".
 */
public class MessageResponseReceiver {
    private static final String TAG = MessageResponseReceiver.class.getSimpleName();
    private static MessageResponseReceiver mInstance;

    private MessageResponseReceiver() {

    }

    public static MessageResponseReceiver getInstance() {
        if (mInstance == null) {
            synchronized (MessageResponseReceiver.class) {
                if (mInstance == null)
                    mInstance = new MessageResponseReceiver();
            }
        }
        return mInstance;
    }

    /**
     * from is the sender's full jid; host and resource name the connection it came in on and are
     * only logged.
     */
    public void parseJson(String body, String from, String host, String resource) {
        Logger.i(TAG, "message from " + from + " host:" + host + " resource:" + resource + "\n" + body);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        MessageActionResponse response = null;
        try {
            response = new Gson().fromJson(body, MessageActionResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        if (response == null || TextUtils.isEmpty(response.getMethod())) {
            return;
        }
        switch (response.getMethod()) {
            case "action":
            case "upgrade":
                EventBus.getDefault().post(new MessageActionResult(response.getMethod(), from, response));
                break;
            case "lock":
            case "lockmode":
                postLockMessage(response.getMethod(), body);
                break;
            default:
                Logger.i(TAG, "message method not handled: " + response.getMethod());
        }
    }

    /**
     * A lock's report: "lock" (data.result 0 = opened) as FlagHolder, "lockmode" with the lock's
     * serialNumber and new mode as NameCountPair, or EmptyHolder when it names no mode.
     */
    private void postLockMessage(String method, String body) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            if ("lock".equals(method)) {
                EventBus.getDefault().post(new FlagHolder(data.optInt("result", -1) == 0));
            } else if (data.has("mode")) {
                EventBus.getDefault().post(new NameCountPair(data.getString("serialNumber"), data.getInt("mode")));
            } else {
                EventBus.getDefault().post(new EmptyHolder());
            }
        } catch (JSONException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
    }
}

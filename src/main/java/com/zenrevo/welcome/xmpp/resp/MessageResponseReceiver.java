package com.zenrevo.welcome.xmpp.resp;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.result.MessageActionResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns the chat messages a SmartAP pushes into MessageActionResult events, keyed by the
 * message's "method" ("action" or "upgrade").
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
            default:
                Logger.i(TAG, "message method not handled: " + response.getMethod());
        }
    }
}

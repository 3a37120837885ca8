// Stand-in for the Getui push SDK (com.igexin.sdk, not served): the intent service the SDK hands
// events to. The push service is not rebuilt: PushManager starts the app's subclass with an intent
// naming the event (EXTRA_EVENT) and carrying its value, and onHandleIntent calls the matching
// callback.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    static final String EXTRA_EVENT = "com.igexin.sdk.event";
    static final String EXTRA_VALUE = "com.igexin.sdk.value";
    static final String EVENT_PID = "pid";
    static final String EVENT_CLIENT_ID = "clientid";
    static final String EVENT_ONLINE = "online";
    static final String EVENT_MESSAGE = "message";
    static final String EVENT_CLICKED = "clicked";

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String event = intent.getStringExtra(EXTRA_EVENT);
        Object value = intent.getSerializableExtra(EXTRA_VALUE);
        if (EVENT_PID.equals(event)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_VALUE, 0));
        } else if (EVENT_CLIENT_ID.equals(event)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
        } else if (EVENT_ONLINE.equals(event)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_VALUE, false));
        } else if (EVENT_CLICKED.equals(event) && value instanceof GTNotificationMessage) {
            onNotificationMessageClicked(this, (GTNotificationMessage) value);
        } else if (value instanceof GTTransmitMessage) {
            onReceiveMessageData(this, (GTTransmitMessage) value);
        } else if (value instanceof GTNotificationMessage) {
            onNotificationMessageArrived(this, (GTNotificationMessage) value);
        } else if (value instanceof GTCmdMessage) {
            onReceiveCommandResult(this, (GTCmdMessage) value);
        }
    }
}

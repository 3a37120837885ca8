// Stand-in for the Getui push SDK (com.igexin.sdk, not served). The push service is not rebuilt:
// initialize starts the app's push service and gives the app a client id (made once from a random
// UUID and kept in the app's preferences); once the app's intent service is registered it receives
// the client id, the process id and the online state. deliver(context, message) hands a message a
// run gives (transmit, notification or command) to that intent service. sendFeedbackMessage records
// the feedback and succeeds once initialized.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.igexin.sdk.message.GTPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final List<String> feedbacks = new ArrayList<>();
    private Context appContext;
    private Class<? extends GTIntentService> intentService;
    private String clientId;
    private boolean privacyAgreed;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPrivacyPolicyStrategy(Context context, boolean agreed) {
        privacyAgreed = agreed;
    }

    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("standin_getui", Context.MODE_PRIVATE);
        clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        appContext.startService(new Intent(appContext, pushService));
        announce();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        intentService = service;
        announce();
    }

    private void announce() {
        if (clientId == null || intentService == null) {
            return;
        }
        start(GTIntentService.EVENT_PID, Process.myPid());
        start(GTIntentService.EVENT_CLIENT_ID, clientId);
        start(GTIntentService.EVENT_ONLINE, true);
    }

    private void start(String event, Object value) {
        Intent intent = new Intent(appContext, intentService).putExtra(GTIntentService.EXTRA_EVENT, event);
        if (value instanceof Integer) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (String) value);
        } else {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (GTPushMessage) value);
        }
        appContext.startService(intent);
    }

    public synchronized void deliver(Context context, GTPushMessage message) {
        if (intentService == null) {
            throw new IllegalStateException("no push intent service registered");
        }
        start(GTIntentService.EVENT_MESSAGE, message);
    }

    public synchronized void deliverClick(Context context, com.igexin.sdk.message.GTNotificationMessage message) {
        if (intentService == null) {
            throw new IllegalStateException("no push intent service registered");
        }
        start(GTIntentService.EVENT_CLICKED, message);
    }

    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (clientId == null) {
            return false;
        }
        feedbacks.add(taskId + "/" + messageId + "/" + actionId);
        return true;
    }


    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }
}

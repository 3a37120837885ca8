// Stand-in for Firebase Messaging's service (not served). The push service is not rebuilt: a run
// delivers a message by starting the app's subclass with an intent of action MESSAGING_EVENT whose
// string extras are the data ("from" the sender, "gcm.notification.title"/".body" the notification
// part), or a new token with action NEW_TOKEN and extra "token". onMessageReceived and onNewToken are then
// called as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            String from = null;
            String title = null;
            String body = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (!(value instanceof String)) {
                        continue;
                    }
                    if ("from".equals(key)) {
                        from = (String) value;
                    } else if ("gcm.notification.title".equals(key)) {
                        title = (String) value;
                    } else if ("gcm.notification.body".equals(key)) {
                        body = (String) value;
                    } else {
                        data.put(key, (String) value);
                    }
                }
            }
            RemoteMessage.Notification notification = title != null || body != null
                    ? new RemoteMessage.Notification(title, body) : null;
            onMessageReceived(new RemoteMessage(from, data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

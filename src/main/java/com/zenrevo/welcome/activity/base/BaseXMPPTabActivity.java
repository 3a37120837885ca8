/*
 * Gives a TabActivity the same service binding as the AppCompat base: it starts and binds
 * RoosterConnectionService in onStart, stores the binder and calls onXmppConnected once the
 * connection arrives, and unbinds in onStop. The differences are in how the service is started and
 * how a bind request is tracked.
 */
package com.zenrevo.welcome.activity.base;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public abstract class BaseXMPPTabActivity extends TabActivity {

    protected RoosterConnectionService.RoosterServiceApi xmppBinder;
    protected String tag = this.getClass().getSimpleName();
    public boolean bound = false;
    private boolean bindRequested = false;

    protected ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppBinder = (RoosterConnectionService.RoosterServiceApi) service;
            bound = true;
            onXmppConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    protected abstract void onXmppConnected();

    protected void bindRoosterService() {

       Intent intent = new Intent(this, RoosterConnectionService.class);
        intent.setAction("ui");
        // The service is always started with startService here; there is no foreground start on
        // newer Android versions.
        startService(intent);
        // bindRequested keeps bindService's return value, so a bind that failed is not unbound
        // later.
        bindRequested = MyApp.appContext.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(tag, " onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!bound) {
            bindRoosterService();
        } else {
            onXmppConnected();
        }
    }

    @Override
    protected void onStop() {
        // Either flag triggers the unbind, which covers both a live connection and one still
        // pending.
        if (bound || bindRequested) {
            MyApp.appContext.unbindService(connection);
            bound = false;
            bindRequested = false;
        }
        super.onStop();
    }
}

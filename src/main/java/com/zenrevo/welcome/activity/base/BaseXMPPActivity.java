/*
 * Gives an AppCompat activity a binding to RoosterConnectionService that lasts from onStart to
 * onStop. onStart starts the service and binds through the application context. When the
 * connection arrives, the binder is cast and stored, bound is set and the subclass's
 * onXmppConnected runs. onStop unbinds and resets both flags, so each start binds again.
 */
package com.zenrevo.welcome.activity.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public abstract class BaseXMPPActivity extends AppCompatActivity {

    public final String TAG = getClass().getSimpleName();

    public boolean bound = false;

    public RoosterConnectionService.RoosterServiceApi xmppBinder;

    private boolean bindRequested = false;


    protected ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast straight to RoosterServiceApi, so the service's bind must return
            // that type or this throws ClassCastException.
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

    //启动并绑定服务
    protected void bindRoosterService() {

      Intent intent = new Intent(this, RoosterConnectionService.class);
        intent.setAction("ui");
        // From Android O the service is started as a foreground service, and the platform then
        // requires the service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The binding is made on the application context, not the activity, so it is released only
        // by the explicit unbind in onStop; bindRequested is set whatever bindService returns.
        MyApp.appContext.bindService(intent, connection, BIND_AUTO_CREATE);
        bindRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //(Tip)打印输出信息：当前在哪个类
        Logger.print("在哪里",this.getClass().getSimpleName());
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
        // The unbind is guarded by bindRequested rather than bound, so a bind whose connection has
        // not yet arrived is still released.
        if (bindRequested) {
            MyApp.appContext.unbindService(connection);
            bindRequested = false;
            bound = false;
        }
        super.onStop();
    }
}

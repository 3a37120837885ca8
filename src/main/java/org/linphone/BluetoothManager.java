/*
 * Lazily created singleton that, once init registers it with the application context, receives
 * each Bluetooth headset connection-state broadcast. It records whether a headset is connected and
 * switches the audio manager's SCO link on or off to match.
 */
package org.linphone;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zenrevo.welcome.application.MyApp;

/**
 * Routes call audio to a Bluetooth headset (SCO) while one is connected.
 */
public class BluetoothManager extends BroadcastReceiver {
    private static BluetoothManager instance;

    private boolean initialized;
    private boolean headsetConnected;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** Listens for headset connections; done once. */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before registering, so a second init call returns early instead of registering the
        // receiver twice.
        initialized = true;
        IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        MyApp.appContext.registerReceiver(this, filter);
    }

    public boolean isHeadsetConnected() {
        return headsetConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as disconnected, and any state other than connected, such as
        // connecting or disconnecting, turns SCO off.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
        headsetConnected = state == BluetoothAdapter.STATE_CONNECTED;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (headsetConnected) {
            // On connect SCO is started and then enabled; on disconnect the order is reversed.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
}

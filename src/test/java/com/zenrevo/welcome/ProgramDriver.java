package com.zenrevo.welcome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the program as Android would under Robolectric: the application from the manifest (MyApp), an
 * activity started from its Intent, then every activity and service that the running code starts, with
 * the main looper and the background threads given time to work.
 */
public class ProgramDriver {

    public Activity current;

    /**
     * Services a test already runs (e.g. one it bound for the activities), by class name: a start of
     * that class reaches the running instance, as Android delivers it, instead of a new one.
     */
    public static final Map<String, Service> RUNNING = new ConcurrentHashMap<>();

    public ProgramDriver start(Class<? extends Activity> first, Intent intent) {
        connectNetwork();
        // a phone's external storage is mounted: what the app writes there goes to its own folder, not the working directory
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startProcessLifecycle();
        current = launch(first, intent);
        return this;
    }

    /**
     * Android creates the manifest's ProcessLifecycleOwnerInitializer before the first activity, Robolectric
     * only on demand: created here, the process lifecycle follows the activities, so that MyApp's observer
     * runs onAppForeground when the first one starts.
     */
    private static void startProcessLifecycle() {
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        }
    }

    /**
     * Each test is a new process. The process lifecycle is a static singleton that outlives a test in this
     * JVM: before the next application is created it starts afresh, with none of the observers, counters or
     * state of the test before. Registered in META-INF/services.
     */
    public static class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            try {
                set(owner, "mStartedCounter", 0);
                set(owner, "mResumedCounter", 0);
                set(owner, "mPauseSent", true);
                set(owner, "mStopSent", true);
                set(owner, "mRegistry", new LifecycleRegistry(owner));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        }
    }

    /** The device's active network carries link properties (its DNS server, here 127.0.0.1), as a connected phone's does. */
    private static void connectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        if (network != null && cm.getLinkProperties(network) == null) {
            LinkProperties properties = new LinkProperties();
            properties.setDnsServers(Collections.singletonList(InetAddresses.parseNumericAddress("127.0.0.1")));
            shadowOf(cm).setLinkProperties(network, properties);
        }
    }

    private Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // As Android does, an activity that finishes in onCreate is not started or resumed.
        controller.create();
        if (controller.get().isFinishing()) {
            return controller.get();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Lets time pass on the main looper (and real time for background threads), starting what the code starts. */
    public ProgramDriver run(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            followStarts();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Runs until an activity of the given simple name is the current one, or the time runs out. */
    public ProgramDriver runUntil(String activityName, long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end && !current.getClass().getSimpleName().equals(activityName)) {
            run(200);
        }
        return this;
    }

    private void followStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && current != null) {
            next = shadowOf(current).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = launch(cls, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        Service running = RUNNING.get(intent.getComponent().getClassName());
        if (running != null) {
            running.onStartCommand(intent, 0, 1);
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the current screen's shown text views, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}

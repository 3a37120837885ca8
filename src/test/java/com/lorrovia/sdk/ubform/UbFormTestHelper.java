package com.lorrovia.sdk.ubform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrovia.sdk.ubform.standin.FeedbackBackendStandIn;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Shared by the SDK tests: waits while the SDK's coroutines (main looper) and HTTP calls (background
 * threads) run, reads the first value of a flow, and starts the backend stand-in where the app's
 * setting points the SDK.
 */
final class UbFormTestHelper {

    private UbFormTestHelper() {
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    static <T> T first(Flow<T> flow) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.first(flow, continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The backend stand-in on 127.0.0.1 at the port of the ub_backend_url setting, which the SDK uses
     * when the app initialises it without a client; waits while another run holds the port.
     */
    static FeedbackBackendStandIn backendAtTheAppSetting(Context context) throws IOException, InterruptedException {
        int port = Uri.parse(context.getString(R.string.ub_backend_url)).getPort();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new FeedbackBackendStandIn(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    static EditText findEditText(View view) {
        return findView(view, EditText.class);
    }

    /** The first view of this type in the tree below view (itself included), depth first. */
    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Sends pairing and removal requests for a gateway through NetworkSettingModel and turns its
 * ControlView callbacks into GatewayListener calls. Each request first shows a progress string
 * through onGatewayError. Each wired callback posts a Runnable to a Handler bound to the thread
 * that built the presenter, so the view is called on that thread, with onLoad before the result
 * call. The removal request wires onSettingsLoaded, onStatusLoaded and onLoading, and leaves the
 * other callbacks empty. The pairing request wires onHidden, onShown, onAddressFound and
 * onAddressFailed. After destroy() clears the handler, late callbacks post nothing.
 */
package com.zenrevo.welcome.presenter;

import android.os.Handler;

import com.zenrevo.welcome.callback.GatewayListener;
import com.zenrevo.welcome.callback2.ControlView;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.sdk.model.NetworkSettingModel;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;

import org.linphone.abb.AbbResponse;

public class GatewayPairingPresenter {

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter
     * must be built on a thread that has one, such as the main thread. Otherwise the constructor
     * throws.
     */
    private Handler handler = new Handler();

    private GatewayListener view;
    NetworkSettingModel model;

    public GatewayPairingPresenter(GatewayListener view) {
        this.view = view;
        model = new NetworkSettingModel();
    }

    public void removeGateway(final GatewayItem gateway) {
        // The text is looked up by resource name at run time and shown through onGatewayError as a
        // notice that removal has started.
        String content = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_remove_pairing_ing"));
        view.onGatewayError(content);
        model.forgetGateway(gateway, new ControlView() {
            @Override
            public void onHidden() {

            }

            @Override
            public void onShown() {

            }

            @Override
            public void onAddressFound(String ipAddress) {

            }

            @Override
            public void onAddressFailed(String msg) {

            }

            @Override
            public void onSettingsLoaded(final AbbResponse response) {
                // The field is read once into a local, so the null check and the post use the same
                // reference even if destroy() clears the field in between.
                final Handler h = handler;
                if (h != null)
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // When isValid() returns true, the result is dropped without calling
                            // the view.
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // A settings response to a forget request is reported as removal. The
                            // response object itself is not passed on.
                            view.onGatewayRemoved(gateway);
                        }
                    });
            }


            @Override
            public void onStatusLoaded(final AbbResponse response) {
                final Handler h = handler;
                if (h != null)
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // A status response is forwarded unchanged to the view.
                            view.onResponse(response);
                        }
                    });

            }


            @Override
            public void onLoading() {
                final Handler h = handler;
                if (h != null)
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // A loading callback only asks the view to refresh.
                            view.onRefresh();
                        }
                    });
            }
        });
    }

    /**
     * Pending posts are removed first, then the field is nulled. A second call throws
     * NullPointerException because the field is already null.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void pairGateway(final GatewayItem gateway) {
        // Shows the pairing-request notice before the request is sent.
        String content = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("send_pairing_request"));
        view.onGatewayError(content);
        model.pair(gateway, new ControlView() {
            @Override
            public void onHidden() {
                final Handler h = handler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // In pairing, onHidden maps to onStart2 and onShown maps to onStop2.
                            view.onStart2();
                        }
                    });
                }
            }

            @Override
            public void onShown() {
                final Handler h = handler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            view.onStop2();
                        }
                    });
                }
            }

            @Override
            public void onAddressFound(final String ipAddress) {
                final Handler h = handler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // A found address is reported as an update of the same gateway object.
                            // The ipAddress argument is not passed on.
                            view.onGatewayUpdated(gateway);
                        }
                    });
                }


            }

            @Override
            public void onAddressFailed(String msg) {
                final Handler h = handler;
                if (h != null)
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // A failed address lookup is reported to the view as onGatewayAdded
                            // with this gateway. The msg argument is not passed on.
                            view.onGatewayAdded(gateway);
                        }
                    });


            }

            // Settings, status and loading callbacks do nothing during pairing.
            @Override
            public void onSettingsLoaded(AbbResponse response) {

            }

            @Override
            public void onStatusLoaded(AbbResponse response) {

            }

            @Override
            public void onLoading() {

            }
        });
    }
}

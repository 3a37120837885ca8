/*
 * Drives gateway pairing and removal for a GatewayStateListener through NetworkSettingModel. Each
 * request first shows a localized progress notice through onGatewayError. Model callbacks are
 * posted to a Handler on the presenter's creating thread, and each posted Runnable calls onLoad
 * and then one result method. Removal reacts only to settings, status and loading callbacks.
 * Pairing reacts only to the hidden, shown and address callbacks, and it reports onStart3 and
 * onStop3. destroy() removes queued posts and nulls the handler, so any callback that arrives
 * afterwards is dropped.
 */
package com.zenrevo.welcome.presenter;

import android.os.Handler;

import com.zenrevo.welcome.callback.GatewayStateListener;
import com.zenrevo.welcome.callback2.ControlView;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.sdk.model.NetworkSettingModel;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;

import org.linphone.abb.AbbResponse;

public class GatewayPanelPresenter {

    /**
     * Created with the constructing thread's Looper, so the presenter needs a Looper thread. The
     * field is nulled by destroy().
     */
    private Handler handler = new Handler();

    private GatewayStateListener view;
    NetworkSettingModel model;

    public GatewayPanelPresenter(GatewayStateListener view) {
        this.view = view;
        model = new NetworkSettingModel();
    }

    public void removeGateway(final GatewayItem gateway) {
        // Resolves the string id by name through ResourceUtil and uses the error channel to show a
        // "removing" notice.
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
                // A single read into h keeps the check and the post consistent if destroy() runs
                // on another thread meanwhile.
                final Handler h = handler;
                if (h != null)
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // A true isValid() result stops delivery of this callback.
                            if (view.isValid()) {
                                return;
                            }
                            view.onLoad();
                            // For a forget request, a loaded settings response means the gateway
                            // is reported as removed, and the response is ignored.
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
                            // The status response reaches the view as is.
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
                            // While the model is loading, the view is told to refresh.
                            view.onRefresh();
                        }
                    });
            }
        });
    }

    /**
     * Must run once, and only after the last request no longer needs delivery. Queued Runnables
     * are discarded, and a repeat call fails on the null field.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void pairGateway(final GatewayItem gateway) {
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
                            // The hidden callback becomes onStart3 and the shown callback becomes
                            // onStop3.
                            view.onStart3();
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
                            view.onStop3();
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
                            // onAddressFound reports the unchanged gateway item as updated, and
                            // the address string is discarded.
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
                            // An address failure is delivered as onGatewayAdded for the gateway,
                            // and the message is discarded.
                            view.onGatewayAdded(gateway);
                        }
                    });


            }

            // These three callbacks are left empty during pairing.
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

/*
 * Loads call history events on a pool thread through a DESHistoryModel, deletes single events
 * through a portal request, and delivers every outcome to a HistoryListener on the thread that
 * created the presenter. Background callbacks only post codes to HistoryHandler: 256 carries a
 * result list with arg1 set to 1 for a reset, 512 a delete failure text, 768 a deleted event, and
 * 1024 a load failure text. The handler holds the presenter weakly and skips delivery whenever
 * view.isValid() returns true. After destroy() clears queued messages and nulls the handler, every
 * callback finds null and drops its result.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenrevo.welcome.config.HistoryEvents;
import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.callback.HistoryListener;
import com.zenrevo.welcome.callback.HistoryQuery;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.DESHistoryEventsDAO;
import com.zenrevo.welcome.sdk.model.DESHistoryModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;

public class HistoryPresenter extends BasePresenter {
    /**
     * Nulled by destroy(); each callback copies it into a local before testing for null, so a
     * concurrent destroy cannot null it between the check and the send.
     */
    private HistoryHandler handler;
    private final HistoryListener view;
    private HistoryQuery historyModel;


    public HistoryPresenter(HistoryListener view, Context context) {
        super(context);
        this.view = view;
        historyModel = new DESHistoryModel();
        // A Handler built with no Looper argument binds to the creating thread's Looper, so the
        // presenter must be constructed on a thread that has one, normally the main thread.
        handler = new HistoryHandler(this);
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Static and holding the presenter weakly so queued messages do not keep the presenter alive;
     * once it is collected, pending messages do nothing.
     */
    static class HistoryHandler extends Handler {
        WeakReference<HistoryPresenter> presenterRef;

        HistoryHandler(HistoryPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case 256:
                    // Every case returns early when isValid() is true, so no view method runs
                    // then.
                    if (presenter.view.isValid()) {
                        return;
                    }
                    Logger.log("DESHistoryPresenter", "DES1 success");
                    List<HistoryEvents> list = (List<HistoryEvents>) msg.obj;
                    // arg1 carries the reset flag of the request that produced this list.
                    presenter.view.onHistoryList(list, msg.arg1 == 1);
                    break;
                case 512:
                    if (presenter.view.isValid()) {
                        return;
                    }
                    // In both the 512 and 768 cases onLoadStart is called before the error or the
                    // removed event is reported.
                    presenter.view.onLoadStart();
                    presenter.view.onLoadError((String) msg.obj);
                    break;
                case 768:
                    if (presenter.view.isValid()) {
                        return;
                    }
                    presenter.view.onLoadStart();
                    presenter.view.onHistoryEvent((HistoryEvents) msg.obj);
                    break;
                case 1024:
                    if (presenter.view.isValid()) {
                        return;
                    }
                    Logger.log("DESHistoryPresenter", "DES1 time out");
                    presenter.view.onHistoryError((String) msg.obj);
                    break;
            }
        }
    }

    // 过滤号码
    public String stripSipPrefix(String number) {
        // Cuts everything up to and including the first "sip:", so "<sip:1001@host>" becomes
        // "1001@host>"; a number without it comes back unchanged. A null number throws, which is
        // why getLocalDeviceHistory checks for null first.
        String regex = "sip:";
        int start = number.indexOf(regex);
        if (start != -1) {
            start = start + regex.length();
            number = number.substring(start);
        }
        return number;
    }


    /**
     * The view is told there is no history before the request is sent. Only a 201 response removes
     * the event from DESHistoryEventsDAO and posts 768; any other code posts 512 with the
     * response's message, and a timeout or error posts 512 with a localized text.
     */
    public void deleteHistoryEvent(HistoryEvents historyEvents) {
        view.onNoHistory();

        AbbRequest abbRequestDelete = AbbRequestFactory.createDeleteHistoryEvent(historyEvents.getId());
        CallUtils.sendPortalRequestAsync(abbRequestDelete, new PortalManager.AbbResponseListener() {
            @Override
            public void onTimeout(AbbRequest abbRequest) {
                HistoryHandler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(512, GatewayCommander.getInstance()
                            .getContext().getResources().getString(ResourceUtil.getStringId("request_timeout"))));
                }
            }

            @Override
            public void onError(AbbRequest abbRequest) {
                HistoryHandler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(512, GatewayCommander.getInstance()
                            .getContext().getResources().getString(ResourceUtil.getStringId("result_failed"))));
                }
            }

            @Override
            public void onResponse(AbbResponse abbResponse) {
                HistoryHandler h = handler;
                if (h == null) {
                    return;
                }
                if (abbResponse.getCode() == 201) {
                    // The local row is deleted before the message is posted, so the view hears of
                    // the removal only after the database no longer holds the event.
                    DESHistoryEventsDAO.getInstance().delete(historyEvents);
                    h.sendMessage(h.obtainMessage(768, historyEvents));
                } else {
                    h.sendMessage(h.obtainMessage(512, abbResponse.getMessage()));
                }
            }
        });
    }

    /**
     * Loads history for one number with any sip: prefix stripped; reset and historyEvent go to the
     * model unchanged, and reset also travels to the handler as arg1.
     */
    public void getDeviceHistory(String callHistoryItem, boolean reset, HistoryEvents historyEvent) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<HistoryEvents> list = new ArrayList<>();
                historyModel.getDeviceHistory(stripSipPrefix(callHistoryItem), reset, historyEvent, new DataCallback<List<HistoryEvents>>() {
                    @Override
                    public void onFail(String msg, String param) {
                        HistoryHandler h = handler;
                        if (h != null) {
                            // The failure text posted is the callback's param, not msg.
                            h.sendMessage(h.obtainMessage(1024, param));
                        }
                    }

                    @Override
                    public void onSuccess(List<HistoryEvents> result) {
                        list.addAll(result);
                        HistoryHandler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(256, reset ? 1 : 0, 0, result));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as getDeviceHistory but without a number filter.
     */
    public void getHistory(boolean reset, HistoryEvents historyEvent) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                historyModel.getHistory(reset, historyEvent, new DataCallback<List<HistoryEvents>>() {
                    @Override
                    public void onFail(String msg, String param) {
                        HistoryHandler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(1024, param));
                        }
                    }

                    @Override
                    public void onSuccess(List<HistoryEvents> result) {
                        HistoryHandler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(256, reset ? 1 : 0, 0, result));
                        }
                    }
                });
            }
        });
    }

    /**
     * A null user returns with no callback at all. Success always posts arg1 = 1, so local results
     * are always treated as a reset.
     */
    public void getLocalDeviceHistory(String remoteUser) {
        if (remoteUser == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                historyModel.getLocalDeviceHistory(stripSipPrefix(remoteUser), new DataCallback<List<HistoryEvents>>() {
                    @Override
                    public void onFail(String msg, String param) {
                        HistoryHandler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(1024, param));
                        }
                    }

                    @Override
                    public void onSuccess(List<HistoryEvents> result) {
                        HistoryHandler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(256, 1, 0, result));
                        }
                    }
                });
            }
        });
    }
}

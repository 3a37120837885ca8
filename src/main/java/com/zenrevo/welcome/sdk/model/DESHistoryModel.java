/*
 * Serves paged history events by pairing a network poll through HistoryManager with a local copy
 * kept by DESHistoryEventsDAO. getHistory registers a listener on the HistoryManager singleton,
 * then either polls or reads the database first. The listener stores each polled batch, decides
 * whether the next older page can come from the database, and answers with up to 10 root events.
 * The mLoadMode field carries that decision from one getHistory call to the next. Every list given
 * to a caller first passes filterBysAuth, which keeps only events whose local_id domain belongs to
 * a config whose user may access history.
 */
package com.zenrevo.welcome.sdk.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrevo.welcome.config.AdapterUser;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.HistoryEvents;
import com.zenrevo.welcome.config.HistoryManager;
import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.callback.HistoryQuery;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.db.DESHistoryEventsDAO;

import java.util.ArrayList;
import java.util.List;

public class DESHistoryModel implements HistoryQuery {
    private static final String TAG = DESHistoryModel.class.getSimpleName();

    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by each getHistory response and by getDeviceHistory, and read by the next older-page
     * getHistory call; until then it is 0, which matches neither constant, so that call polls the
     * network.
     */
    private int mLoadMode;

    private final static int LOAD_MODE_FROM_NETWORK = 1;
    private final static int LOAD_MODE_FROM_DATABASE = 2;

    @Override
    public void getHistory(final boolean isFirstPage, final HistoryEvents olderThanEvent, final DataCallback<List<HistoryEvents>> listener) {

        if (!isFirstPage) {
            // An older page needs the id of the oldest event already shown; without it the caller
            // gets onFail and the exception is still thrown afterwards.
            if(olderThanEvent == null || TextUtils.isEmpty(olderThanEvent.getId())) {
                if(listener != null) {
                    listener.onFail("TIME_OUT", GatewayCommander.getInstance().getContext().getString(ResourceUtil.getInstance().getStringId("request_timeout")));
                }
                throw new IllegalArgumentException("orderThanId must not be null when isFirstPage is false");
            }
        }

        Logger.log(TAG, "DES1 getHistory");
        // Shared with the listener, which clears and refills it, so anything the database branch
        // below adds before a poll is replaced by the reply's own result.
        final List<HistoryEvents> result = new ArrayList<>();

        HistoryManager.getInstance().resetHistory();

        // The listener is replaced on every call and removed after a successful response; onError
        // leaves it registered.
        HistoryManager.getInstance().setOnGetHistoryListener(new HistoryManager.OnGetHistoryListener() {
            @Override
            public void onResponse(List<HistoryEvents> historyEventsList, boolean hasMore) {
                if(isFirstPage) {
                    // A first page drops the whole local copy so the new newest events are not
                    // mixed with stale rows.
                    DESHistoryEventsDAO.getInstance().deleteAll();
                }
                // Root events of this batch that were already stored show the local copy overlaps
                // the network, so the next older page is tried from the database first.
                List<HistoryEvents> savedRootItems = DESHistoryEventsDAO.getInstance().getRootHistoryEventsIn(historyEventsList);
                if(savedRootItems.size() > 0) {
                    mLoadMode = LOAD_MODE_FROM_DATABASE;
                } else {
                    mLoadMode = LOAD_MODE_FROM_NETWORK;
                }

                DESHistoryEventsDAO.getInstance().addHistoryEventsAndChild(historyEventsList, savedRootItems);
                Logger.log(TAG, "===============get from net " + historyEventsList.size());
                dumpEvents(historyEventsList);
                result.clear();
                // The answer is read back from the database, not taken from the batch, so it is
                // capped at 10 the same way as the local path.
                if(isFirstPage) {
                    filterBysAuth(result, DESHistoryEventsDAO.getInstance().getRootHistoryEventsNewest10Item());
                } else {
                    filterBysAuth(result, DESHistoryEventsDAO.getInstance().getRootHistoryEvents10Item(olderThanEvent));
                }

                // Success is delivered on the main thread here, while the full-local-page answer
                // further down runs on the caller's thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });

                HistoryManager.getInstance().setOnGetHistoryListener(null);

            }

            @Override
            public void onError() {
                if(listener != null) {
                    listener.onFail("TIME_OUT", GatewayCommander.getInstance().getContext().getString(ResourceUtil.getInstance().getStringId("request_timeout")));
                }
            }
        });
        if(isFirstPage){
            HistoryManager.getInstance().pollHistory(null);
        } else {
            if (mLoadMode == LOAD_MODE_FROM_DATABASE) {
                List<HistoryEvents> tempEvents = DESHistoryEventsDAO.getInstance().getRootHistoryEvents10Item(olderThanEvent);
                filterBysAuth(result, tempEvents);
                Logger.log(TAG, "===============load from db " + tempEvents.size());
                dumpEvents(tempEvents);
                // Partly filled local page: poll only the rest, starting after the last stored
                // event; 7 stored rows poll 3 more. The listener then rebuilds the page from the
                // database.
                if(tempEvents.size() > 0 && tempEvents.size() < 10) {
                    HistoryManager.getInstance().pollHistory(tempEvents.get(tempEvents.size() - 1).getId(), 10 - tempEvents.size());
                } else if(tempEvents.size() == 0){
                    HistoryManager.getInstance().pollHistory(olderThanEvent.getId());
                } else {
                    // A full local page needs no poll, so the listener is removed and the answer
                    // given at once.
                    HistoryManager.getInstance().setOnGetHistoryListener(null);
                    if(listener != null) {
                        listener.onSuccess(result);
                    }
                }
            } else {
                HistoryManager.getInstance().pollHistory(olderThanEvent.getId());
            }
        }
    }

    /**
     * Answers only from the database: a first page starts a general poll and reports failure at
     * once, while later pages return up to 10 stored root events of that device older than the
     * given one, or failure if none pass the filter.
     */
    @Override
    public void getDeviceHistory(String deviceId, boolean isFirstPage, HistoryEvents orderThanEvents, DataCallback<List<HistoryEvents>> listener) {
        if(!isFirstPage) {
            if(orderThanEvents == null || TextUtils.isEmpty(orderThanEvents.getId())) {
                throw new IllegalArgumentException("orderThanId must not be null when isFirstPage is false");
            }
        }

        List<HistoryEvents> result = new ArrayList<>();
        mLoadMode = LOAD_MODE_FROM_DATABASE;
        if(isFirstPage) {
            HistoryManager.getInstance().pollHistory(null);
            if(listener != null) {
                listener.onFail("TIME_OUT", "no device history");
            }
        } else {
            List<HistoryEvents> tempEvents = DESHistoryEventsDAO.getInstance().getRootHistoryEvents10Item(deviceId, orderThanEvents);
            filterBysAuth(result, tempEvents);
            Logger.log(TAG, "===============load from db " + tempEvents.size());
            dumpEvents(tempEvents);
            if(result.size() > 0) {
                if(listener != null) {
                    listener.onSuccess(result);
                }
            } else if(listener != null) {
                listener.onFail("TIME_OUT", "no device history");
            }
        }

    }

    private void dumpEvents(List<HistoryEvents> historyEventsList) {
    }

    /**
     * Up to 30 stored root events of the device, filtered, with no network request; an empty
     * filtered list is reported as failure.
     */
    @Override
    public void getLocalDeviceHistory(String deviceId, DataCallback<List<HistoryEvents>> listener) {
        List<HistoryEvents> rootHistorys = DESHistoryEventsDAO.getInstance().getRootHistoryEventsLimit(deviceId, 30);
        List<HistoryEvents> result = new ArrayList<>();
        filterBysAuth(result, rootHistorys);
        if(result.size() > 0) {
            if(listener != null) {
                listener.onSuccess(result);
            }
        } else if(listener != null) {
            listener.onFail("TIME_OUT", "no device history");
        }
    }

    /**
     * Appends each event whose first local_id payload has, after its first '@', a domain from
     * getAuthDomain; for local_id a@b the domain checked is b, and events without local_id are
     * dropped.
     */
    private void filterBysAuth(List<HistoryEvents> resultHistorys, List<HistoryEvents> rootHistorys) {
        List<String> sAuths = getAuthDomain();
        for (HistoryEvents historyEvents : rootHistorys) {
            String localId = historyEvents.getFirstStringFromAllPayloads("local_id");
            if(!TextUtils.isEmpty(localId)) {
                String domain = localId.split("@")[1];
                if(sAuths.contains(domain)) {
                    resultHistorys.add(historyEvents);
                }
            }
        }
    }

    private List<String> getAuthDomain() {
        List<String> sdomains = new ArrayList<>();
        List<ConfigParser> configParsers = ConfigParser.all();
        // Iterates under the list's own monitor; a domain shared by two authorized configs is
        // added twice, which is harmless for contains().
        synchronized (configParsers) {
            for (ConfigParser configParser : configParsers) {
                AdapterUser adapterUser = configParser.getUser();
                if(adapterUser != null && adapterUser.isAccesshistoryAuthorized()) {
                    sdomains.add(configParser.getSipDomain());
                }
            }
            return sdomains;
        }
    }
}

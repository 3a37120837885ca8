/*
 * Keeps an in-memory event history fetched from the portal in pages through the Linphone ABB
 * request layer, and turns the events into top-level entries that carry linked child events. A
 * poll starts in pollHistory, which sends an async request. historyListener passes each page to
 * handleResponse, which either posts the next page request to the main handler or parses the
 * buffered events, trims the list and notifies the listener and the one-shot runnable.
 * mWaitingForResponse and mUUID together gate this loop: a new poll is refused while one is
 * running unless a paging cursor is set. init must run before getInstance, and a gateway's entries
 * are dropped when the gateway is removed or its user loses history access.
 */
package com.zenrevo.welcome.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.abb.AbbEvent;
import org.linphone.abb.AbbGatewayItem;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.core.Core;

public class HistoryManager implements PollServiceTrigger {
    private static final String TAG = "HistoryManager";
    private static HistoryManager instance;
    /**
     * Posted to the main handler each time a poll finishes with parsed results; it is not run on
     * error or timeout.
     */
    private Runnable mRunnableToRunOnceHistoryIsPolled;

    private Context mContext;
    /**
     * Accumulates the events of every page of one poll; it is emptied when the poll finishes or
     * fails.
     */
    private List<AbbEvent> mEventsToParse;
    private volatile boolean mWaitingForResponse;
    /**
     * Paging cursor holding the id of the previous page's last event; null means no poll is
     * mid-paging, which pollHistory uses to refuse overlapping polls.
     */
    private String mUUID = null;
    private SharedPreferences mPrefs;
    private Handler mHandler;
    /**
     * Set only by setLastUUID, so it stays false after start until a parse or reset has stored a
     * marker in this process.
     */
    private boolean mHasReadPreviousHistoryOK;
    /**
     * Top-level history entries, sorted newest first at the end of each poll; child events hang
     * off them as linked events.
     */
    private List<HistoryEvents> mHistory = new ArrayList<>();
    /**
     * Written from a background thread in setLimit, hence volatile; mPageSize is always set to
     * three times this value.
     */
    private volatile int mLimitNumberOfHistoryToDisplay;
    private volatile int mPageSize;

    interface PostOnResponse {
        void onResponse(AbbResponse abbResponse);
    }

    private HistoryManager(Context context) {
        mContext = context;
        mEventsToParse = new ArrayList<>();
        // Main-looper handler, so next-page requests, the one-shot runnable and error callbacks
        // run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setLimit();
        mWaitingForResponse = false;
    }

    public static void init(Context context) {
        // Later calls keep the first instance and its context.
        if (instance != null) return;
        instance = new HistoryManager(context);
    }

    public static HistoryManager getInstance() {
        if (instance == null)
            throw new RuntimeException("HistoryManager not initialized");

        return instance;
    }

    /**
     * @return the latest history uuid
     */
    private synchronized String getLastUUID() {
        String last_uuid = "";
        // The preference is not read until this process has stored a marker, so the first poll
        // after start sends an empty last id.
        if (mHasReadPreviousHistoryOK)
            last_uuid = mPrefs.getString("last_history_update_uuid", "");
        LogUtil.logWarning("***wpLast UUID is " + last_uuid);
        Logger.info(TAG, "mHasReadPreviousHistoryOK=" + mHasReadPreviousHistoryOK);
        Logger.info(TAG, "last_uuid=" + last_uuid);
        return last_uuid;
    }

    /**
     * Buffers each page in mEventsToParse. Paging stops when root events exceed the limit or a
     * page has fewer than mPageSize events (zero included); otherwise the next page starts after
     * this page's last event. The stop test uses the page size mPageSize.
     */
    private synchronized void handleResponse(AbbResponse abbResponse) {
        // With limit 10 and page size 30: a full first page holding 4 ring or call-surveillance
        // events continues paging. If a second full page brings the count to 11, paging stops and
        // hasMore is true. A page of only 12 events also stops, and with 6 such events hasMore is
        // false.
        mEventsToParse.addAll(abbResponse.getEvents());
        dumpEvents();
        int rootEvents = countRootEvents(mEventsToParse);
        if ((rootEvents > mLimitNumberOfHistoryToDisplay)
                || abbResponse.getEvents().size() == 0
                || abbResponse.getEvents().size() < mPageSize) {

            Logger.info(TAG, "end");
            parseHistory();
            truncateHistoryToSizeLimit(mLimitNumberOfHistoryToDisplay);
            Logger.info(TAG, "After truncate");
            dumpEvents();
            // Buffer and cursor are cleared before the waiting flag is released, so the next
            // pollHistory starts a fresh poll.
            mEventsToParse.clear();
            mUUID = null;

            setWaitingForResponse(false);
            if (mRunnableToRunOnceHistoryIsPolled != null)
                mHandler.post(mRunnableToRunOnceHistoryIsPolled);

            // Callback triggered
            if (mListener != null && mListener != null) {
                boolean hasMore = !(rootEvents < mLimitNumberOfHistoryToDisplay);
                mListener.onResponse(mHistory, hasMore);
            }

        } else {
            Logger.info(TAG, "continue");
            // The waiting flag stays true here, so the posted pollHistory takes its paging branch
            // with this cursor instead of being refused.
            mUUID = abbResponse.getLastEvent().getID();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pollHistory();
                }
            });
        }
    }

    /**
     * Only ring and call-surveillance events count, and the display limit is measured in them.
     */
    private int countRootEvents(List<AbbEvent> events) {
        int count = 0;
        for (AbbEvent e : events) {
            if (e.getType().equals("com.zenrevo.ispf.event.welcome.ring") || e.getType().equals("com.zenrevo.ispf.event.welcome.call-surveillance"))
                count++;
        }
        return count;
    }

    /**
     * event func def.
     */
    private AbbResponseListenerEx historyListener = new AbbResponseListenerEx() {
        @Override
        public void onOK(AbbResponse abbResponse) {
            Logger.info(TAG, "response onOK");
            LogUtil.logWarning("***n" + abbResponse.getEvents().size());
            handleResponse(abbResponse);
        }

        @Override
        public void onError(AbbRequest abbRequest) {
            Logger.error(TAG, "response onError");
            errorOrTimeout();
        }

        @Override
        public void onTimeout(AbbRequest abbRequest) {
            Logger.error(TAG, "response onTimeout");
            errorOrTimeout();
        }

        // Clears the waiting flag so a later poll can start. mEventsToParse and mUUID are cleared
        // as well. onError runs on the main thread.
        private void errorOrTimeout() {
            synchronized (HistoryManager.this) {
                mEventsToParse.clear();
                mUUID = null;
            }
            setWaitingForResponse(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onError();
                }
            });
        }
    };

    private synchronized boolean isWaitingForResponse() {
        return mWaitingForResponse;
    }

    /**
     * set the latest history uuid
     *
     * @param new_uuid
     */
    private synchronized void setLastUUID(String new_uuid) {
        mHasReadPreviousHistoryOK = true;
        mPrefs.edit().putString("last_history_update_uuid", new_uuid).commit();
        LogUtil.logDebug("UUID updated to " + new_uuid);
        Logger.info(TAG, "update new_uuid=" + new_uuid);
    }

    /**
     * parse history.
     */
    private synchronized void parseHistory() {
        boolean hasNewEvents = mEventsToParse.size() > 0;
        if (mEventsToParse.size() == 0) {
            return;
        }

        // The first buffered event, the head of the first page, becomes the stored marker sent as
        // lastUUID on later polls.
        String newLastUUID = mEventsToParse.get(0).getID();
        // Despite its name, this list collects every event that is not a ring or call-surveillance
        // event. Removing them leaves only those two types in mEventsToParse, which are classified
        // first so their entries exist before children look for a parent.
        List<AbbEvent> rootEvents = new ArrayList<>();
        for (AbbEvent e : mEventsToParse) {
            if (!e.getType().equals("com.zenrevo.ispf.event.welcome.ring") && !(e.getType().equals("com.zenrevo.ispf.event.welcome.call-surveillance"))) {
                rootEvents.add(e);
            }
        }
        mEventsToParse.removeAll(rootEvents);

        List<AbbEvent> unparents = new ArrayList<>();
        // Children whose parent is not yet present go into unparents. They get one more pass with
        // null after all events are in, and any still unmatched are dropped. The retry runs only
        // when some non-ring events exist.
        classifyHistoryEvents(mEventsToParse, unparents);
        if (rootEvents.size() > 0) {
            classifyHistoryEvents(rootEvents, unparents);
            if (unparents.size() > 0)
                classifyHistoryEvents(unparents, null);
        }

        unparents.clear();

        // update last updated history uuid
        if (hasNewEvents && newLastUUID != null) {
            // Storing the marker also sets mHasReadPreviousHistoryOK, so later polls send it.
            setLastUUID(newLastUUID);
        }
    }


    private void msg(String msg) {
        LogUtil.logInfo(msg);
        ToastUtils.showToast(msg);
    }


    /**
     * Toasts must be shown on the main thread, so postmsg lets other threads call msg.
     */
    private void postmsg(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                msg(msg);
            }
        });
    }


    /**
     * Events without belongsTo become top-level entries, and events with belongsTo are linked to
     * the entry found by getParentHistoryEvent. Order within the list matters: a purge clears
     * everything added before it, including earlier events of the same batch.
     */
    private synchronized void classifyHistoryEvents(final List<AbbEvent> events, List<AbbEvent> unparents) {
        for (final AbbEvent event : events) {
            final String sender = event.getString("sender");
            final HistoryEvents history = new HistoryEvents(event.getID(), event.getTimestamp(),
                    event.getType(), event.getDestination(), event.getString("payload"));

            history.setSender(sender);
            //screenshot event, and the payload is not empty
            if (history.getType().equals("com.zenrevo.ispf.event.welcome.screenshot") && !TextUtils.isEmpty(history.getPayload())) {
                // The file name combines the parent entry's local_name with the event timestamp;
                // for example, local_name "Door/1" gives IMG_Door_1_, then the timestamp and .jpg.
                // If decoding or saving throws, the event is still classified, only without an
                // image path.
                try {
                    byte[] imgBytes = Base64.decode(history.getPayload(), Base64.DEFAULT);
                    String imgName = "IMG_" + toFileNameComponent(getParentHistoryEvent(event.getBelongsTo()).getStringFromPayload("local_name")) + "_" + history.getTimestamp() + ".jpg";
                    String imgPath = FileUtils2.saveBytesToFile(FileUtils2.getImageHistoryPath(mContext), imgName, imgBytes);
                    if (!TextUtils.isEmpty(imgPath)) {
                        history.setImagePath(imgPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (event.getBelongsTo() == null || event.getBelongsTo().length() == 0) {
                // A purge event clears the list and is not itself added.
                if (history.getRawType().equals("com.zenrevo.ispf.event.purge")) {
                    LogUtil.logError("Purge event, clearing history");
                    mHistory.clear();
                } else {
                    // contains relies on HistoryEvents.equals, so events already present from an
                    // earlier poll are skipped.
                    if (mHistory.contains(history)) {
                        LogUtil.logInfo("Skipping event already in history");
                        continue;
                    }
                    mHistory.add(history);
                }
            } else {
                HistoryEvents parent = getParentHistoryEvent(event.getBelongsTo());
                //find a parent.
                if (parent != null) {
                    String type = history.getRawType();
                    // A delete event removes its whole parent entry together with its linked
                    // events; the delete event itself is not stored.
                    if (type.equals("com.zenrevo.ispf.event.delete")) {
                        mHistory.remove(parent);
                        LogUtil.logInfo("Event deleted : " + parent.toString());
                    } else {
                        if (parent.getLinkedEvents().contains(history)) {
                            LogUtil.logError("Not adding duplicate event " + history.getId());
                            continue;
                        }
                        parent.addLinkedEvent(history);
                        history.setParentId(parent.getId());
                    }
                } else {
                    if (unparents != null)
                        unparents.add(event);
                }
            }

        }
    }

    /**
     * Slashes and backslashes become underscores, so the value cannot add directories to the image
     * path. Null stays null, which string concatenation then writes as "null".
     */
    private static String toFileNameComponent(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('/', '_').replace('\\', '_');
    }

    /**
     * Sorts newest first by getDate. At or above truncateSize, only the first truncateSize entries
     * are kept; for example, 15 entries with limit 10 keep the 10 newest. mHistory then becomes a
     * subList view of the sorted list.
     */
    private synchronized void truncateHistoryToSizeLimit(final int truncateSize) {
        if (mHistory.size() < truncateSize) {
            Collections.sort(mHistory, new Comparator<HistoryEvents>() {
                @Override
                public int compare(HistoryEvents o1, HistoryEvents o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
            return;
        }

        Collections.sort(mHistory, new Comparator<HistoryEvents>() {
            @Override
            public int compare(HistoryEvents o1, HistoryEvents o2) {
                return o2.getDate().compareTo(o1.getDate());
            }
        });
        mHistory = mHistory.subList(0, truncateSize);
    }

    /**
     * Searches one level deep and returns the top-level entry, so an event that belongs to a
     * linked child is attached to that child's top-level entry.
     */
    private synchronized HistoryEvents getParentHistoryEvent(final String eventID) {
        if (eventID == null) {
            return null;
        }
        for (HistoryEvents eu : mHistory) {
            if (eventID.equals(eu.getId())) {
                return eu;
            }
            if (eu.getLinkedEvents().size() != 0) {
                for (HistoryEvents fu : eu.getLinkedEvents()) {
                    if (eventID.equals(fu.getId())) {
                        return eu;
                    }
                }
            }
        }
        return null;
    }


    private synchronized void setWaitingForResponse(boolean mWaitingForResponse) {
        this.mWaitingForResponse = mWaitingForResponse;
    }

    /**
     * Returns the internal list itself, so callers see later changes made by polling, purges and
     * removals.
     */
    public synchronized List<HistoryEvents> getHistoryList() {
        return mHistory;
    }

    /**
     * Set how many history should be read.
     */
    private void setLimit() {
        // Defaults apply at once: 10 entries and pages of 30 events. The background task then
        // replaces them from the "history-limit" key in the Linphone core's "app" section when a
        // core exists; 20 would give pages of 60. A poll started before that task runs uses the
        // defaults.
        this.mLimitNumberOfHistoryToDisplay = 10;
        this.mPageSize = mLimitNumberOfHistoryToDisplay * 3;

        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core core = LinphoneManager.getCore();
                if (core != null) {
                    mLimitNumberOfHistoryToDisplay = core.getConfig().getInt("app", "history-limit", 10);
                    mPageSize = mLimitNumberOfHistoryToDisplay * 3;
                }
            }
        });

    }

    /**
     * No config is read here; a limit of 5 gives pages of 15. The value lasts until resetHistory
     * reloads the configured one.
     */
    private void setLimit(int limit) {
        this.mLimitNumberOfHistoryToDisplay = limit;
        this.mPageSize = mLimitNumberOfHistoryToDisplay * 3;

    }

    /**
     * A non-null uuid acts as the page cursor, so this call also gets past the waiting check while
     * another poll is running.
     */
    public synchronized void pollHistory(String uuid, int limit) {
        mUUID = uuid;
        setLimit(limit);
        pollHistory();
    }

    public synchronized void pollHistory(String uuid) {
        mUUID = uuid;
        pollHistory();
    }

    private void dumpEvents() {

    }

    @Override
    public void commonTrigger() {
        // do nothing.
    }


    @Override
    public void ipgwRemoved(List<AbbGatewayItem> items) {
        // Each removed gateway's entries are dropped by matching its uuid against entry senders.
        for (AbbGatewayItem item : items)
            removeHistoryForUUID(item.uuid);
    }

    private void removeHistoryForUUID(String uuid) {
        // Only top-level entries are matched. Matches are collected first and removed after the
        // loop, so mHistory is not modified while it is being iterated.
        synchronized (this) {
            List<HistoryEvents> toRemove = new ArrayList<>();
            for (HistoryEvents item : mHistory)
                if (item.getSender() != null && item.getSender().equals(uuid))
                    toRemove.add(item);

            mHistory.removeAll(toRemove);
        }
    }

    @Override
    public void okTrigger() {
        // For every configured gateway whose user lacks history access, that gateway's entries are
        // removed; a gateway with no user is only logged.
        for (ConfigParser cp : ConfigParser.all()) {
            if (cp.getUser() == null)
                LogUtil.logInfo("NULL user for ipgw " + cp.getGatewayName() + " / " + cp.getGatewayUuid());
            else {
                LogUtil.logInfo("User " + cp.getUser().getUsername() + " autorized");
                if (!cp.getUser().isAccesshistoryAuthorized()) {
                    LogUtil.logInfo("Removing history for IPGW " + cp.getGatewayUuid());
                    removeHistoryForUUID(cp.getGatewayUuid());
                }
            }
        }
    }

    /**
     * event listener interface
     */
    public interface OnGetHistoryListener {
        /**
         * needLoadmore is true when the parsed pages reached at least the display limit in ring
         * and call-surveillance events.
         */
        void onResponse(List<HistoryEvents> list, boolean needLoadmore);

        void onError();
    }

    /**
     * event listener instance
     */
    private OnGetHistoryListener mListener;

    /**
     * bind event listener
     */
    public void setOnGetHistoryListener(OnGetHistoryListener listener) {
        // Only one listener is held; setting another replaces it, and null stops the callbacks.
        mListener = listener;
    }

    public void setRunnableToRunOnceHistoryIsPolled(Runnable r) {
        mRunnableToRunOnceHistoryIsPolled = r;
    }

    /**
     * There are three cases. Waiting with no cursor is refused, and waiting with a cursor fetches
     * the next page of the running poll. Idle marks the state as waiting and starts a new poll.
     * The request carries the cursor, the stored marker and the page size. The method is not
     * synchronized itself; it is reached through the synchronized overloads or the main handler.
     */
    private void pollHistory() {

        LogUtil.logInfo("***nUsing " + mUUID + " as latest UUID" + isWaitingForResponse());
        if (isWaitingForResponse() && mUUID == null) {
            LogUtil.logWarning("***Not polling history: waiting for previous response");
            return;
        } else if (isWaitingForResponse() && mUUID != null) {
            LogUtil.logWarning("***Not enough root events in history, poll more");
        } else {
            setWaitingForResponse(true);
        }
        String lastUUID = getLastUUID();
        LogUtil.logWarning("***nUsing " + lastUUID + " as latest UUID");
        Logger.info(TAG, "mUUID=" + mUUID);
        Logger.info(TAG, "lastHandledUUID=" + lastUUID);
        AbbRequest req = AbbRequestFactory.createHistoryPolling(mUUID, lastUUID, mPageSize);
        CallUtils.sendPortalRequestAsync(req, historyListener);
    }

    /**
     * setLastUUID("") stores an empty marker and sets mHasReadPreviousHistoryOK again, so the next
     * poll sends an empty last id. setLimit() then discards any limit passed to pollHistory(uuid,
     * limit) and rereads the configured one.
     */
    public synchronized void resetHistory() {
        setWaitingForResponse(true);
        mUUID = null;
        mEventsToParse.clear();
        mHistory.clear();
        mHasReadPreviousHistoryOK = false;
        setLastUUID("");
        setWaitingForResponse(false);
        setLimit();
    }

}

/*
 * Loads access history from every paired device by sending one page request per device serial over
 * the XMPP service from BaseModel, then merging the replies. getHomeHistoryEventMessages seeds a
 * counter with the device count; each reply or exception decrements it, and the HistoryCallback
 * gets the merged list and a map of per-serial errors once it reaches zero. Page numbers per
 * serial live in mPageIndexMap and advance on each successful reply. An EventBus subscription
 * reports a device error through the same callback when an access event arrives with enabled
 * false.
 */
package com.zenrevo.welcome.sdk.model;

import com.zenrevo.welcome.k.contract.HomeHistoryManager;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.request.DeviceManager;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetMessagesResponse;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceHistoryEventModel extends BaseModel implements HomeHistoryManager {

    private final String TAG = getClass().getSimpleName();
    private List<DeviceBean> mPairedDeviceList;
    /**
     * Next page to request for each serial, kept across calls so a call with isLoadMore false
     * continues where the last one stopped.
     */
    private Map<String, Integer> mPageIndexMap;
    private HomeHistoryManager.HistoryCallback mCallback;
    /**
     * Replies still outstanding in the current round.
     */
    private AtomicInteger mAtomicInteger;
    /**
     * Events gathered across rounds until a call with isLoadMore true clears them.
     */
    private List<DesApHistoryEntity> mHistoryList;
    /**
     * Errors of the current round only, keyed by serial; cleared at the start of every call.
     */
    private Map<String, Exception> mExceptionMap;

    public DeviceHistoryEventModel(HomeHistoryManager.HistoryCallback callback) {
        mCallback = callback;
        mPairedDeviceList = new ArrayList<>();
        mPageIndexMap = new HashMap<>();
        mAtomicInteger = new AtomicInteger();
        mHistoryList = new ArrayList<>();
        mExceptionMap = new HashMap<>();
    }

    @Override
    public void getHomeHistoryEventMessages(boolean isLoadMore) {
        // True here restarts: the list is cleared and, below, each serial's page goes back to 0;
        // false keeps the list and the stored pages.
        if (isLoadMore) {
            mHistoryList.clear();
        }
        mExceptionMap.clear();
        List<DeviceBean> list = getPairedSmartAPList();
        Logger.log(TAG, "getHomeHistoryEventMessages list:" + list.size());
        final Map<String, Integer> pageIndexMap = mPageIndexMap;
        Logger.log(TAG, "getHomeHistoryEventMessages pageIndexMap:" + pageIndexMap);
        // Nothing to request, so the callback is told at once with a null list and a null error
        // map.
        if (mXMPPService == null || list.isEmpty() || pageIndexMap == null) {
            mCallback.onHistoryLoaded(null, null);
            return;
        }

        //Seed the AtomicInteger.
        mAtomicInteger.set(list.size());
        // The count is set before any request goes out, so an early reply cannot reach zero while
        // others are still being sent; with 3 devices the callback fires on the third reply,
        // success or not.
        for (DeviceBean bean : list) {
            final String serialNumber = bean.getSerialno();
            int index = 0;
            Integer integer = pageIndexMap.get(serialNumber);
            if (!isLoadMore && integer != null) {
                index = integer;
            }
            // Writing the index back also creates the entry for a new serial, which the success
            // path needs because it only advances serials already in the map.
            pageIndexMap.put(serialNumber, index);
            Logger.log(TAG, "getHomeHistoryEventMessages serialNumber:" + serialNumber + "  pageIndex:" + index);
            RequestBuilder.getHomeMessages(mXMPPService, serialNumber, index, new ResponseCallback() {
                @Override
                public void onException(Exception e) {
                    Logger.log(TAG, "getHomeHistoryEventMessages Exception:" + e.toString());

                    mExceptionMap.put(serialNumber, e);
                    mAtomicInteger.decrementAndGet();
                    if (mAtomicInteger.get() <= 0 && null != mCallback) {
                        mCallback.onHistoryLoaded(mHistoryList, mExceptionMap);
                    }
                }

                @Override
                public void onResponse(String response) {
                    Logger.log(TAG, "getHomeHistoryEventMessages response:" + response);

                    Type type = new TypeToken<BaseIQResponse<GetMessagesResponse>>() {
                    }.getType();
                    BaseIQResponse rsp;
                    try {
                        rsp = new Gson().fromJson(response, type);
                    } catch (JsonParseException e) {
                        rsp = null;
                    }
                    // An unparsable reply gives -1 here, so the stored error reads "result -1".
                    int result = rsp == null ? -1 : rsp.getResult();
                    // Result 0 is success. Any other code, or an unreadable reply, is recorded for
                    // that serial as an exception.
                    if (result == 0) {
                        GetMessagesResponse data = (GetMessagesResponse) rsp.getData();
                        GetMessagesResponse.MessagesBean messages = data == null ? null : data.getMessages();

                        List<DesApHistoryEntity> lists = messages == null ? null : messages.getLists();
                        if (lists == null) {
                            lists = new ArrayList<>();
                        }

                        // The loop only runs when messages was non-null, since otherwise lists is
                        // the empty list above, so messages.getCurrent_ip() always has a value to
                        // call on.
                        for (DesApHistoryEntity entity : lists) {
                            String displayName = AccessControlManager.getInstance().getDisplayName(entity.getSn());
                            entity.setDisplayName(displayName);
                            DeviceBean deviceBean = DeviceManager.getDeviceBySerialNo(serialNumber);
                            // The device's name from DeviceManager when known, else the serial
                            // itself.
                            String wipapName = serialNumber;
                            if (deviceBean != null) {
                                wipapName = deviceBean.getName();
                            }
                            entity.setWipapName(wipapName);
                            entity.setWipapHostAddress(messages.getCurrent_ip());
                            entity.setWipapSerialNumber(serialNumber);
                        }
                        mHistoryList.addAll(lists);

                        Map<String, Integer> pageIndexMap = mPageIndexMap;
                        Logger.log(TAG, "onGetHistoryEventData pageIndexMap:" + pageIndexMap);
                        if (pageIndexMap != null) {
                            Integer integer = pageIndexMap.get(serialNumber);
                            Logger.log(TAG, "onGetHistoryEventData integer:" + integer);
                            if (integer != null) {
                                // The page advances only after a successful reply, so a failed
                                // serial is asked for the same page next time.
                                mPageIndexMap.put(serialNumber, integer + 1);
                            }
                        }

                    } else {
                        mExceptionMap.put(serialNumber, new IllegalStateException("result " + result));
                    }

                    mAtomicInteger.decrementAndGet();
                    if (mAtomicInteger.get() <= 0 && null != mCallback) {
                        mCallback.onHistoryLoaded(mHistoryList, mExceptionMap);
                    }
                }
            });
        }

    }

    /**
     * Refills and returns the same shared list instance, so a list from an earlier call changes
     * when this runs again.
     */
    public List<DeviceBean> getPairedSmartAPList() {
        mPairedDeviceList.clear();
        List<DeviceBean> deviceList = DeviceManager.getMergedDevices();
        if (deviceList != null) {
            mPairedDeviceList.addAll(deviceList);
        }
        return mPairedDeviceList;

    }

    /**
     * Runs on the main thread through EventBus; an event with enabled false passes its primary
     * value to onHistoryError, and other events are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams result) {
        Logger.log(TAG, "onReceivePairedOrUnpairSuccessEvent serialNumber:" + result.primary + "  isPaired:" + result.enabled + " isRemote:" + result.visible);

        if (!result.enabled)
            mCallback.onHistoryError(result.primary);
    }
}

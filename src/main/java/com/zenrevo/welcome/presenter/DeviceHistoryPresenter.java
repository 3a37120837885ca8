/*
 * Keeps one merged, time-sorted list of history entries for a HistoryController and refreshes it
 * from callbacks of a DeviceHistoryEventModel that the constructor builds around the listener
 * field. A full load replaces the list and shows per-device errors as one text. An error for a
 * single serial number drops that device's entries and redraws the list. Create and destroy calls
 * are forwarded to the model, and the load, refresh and remote-connection methods only delegate to
 * it.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;

import com.zenrevo.welcome.k.contract.HistoryController;
import com.zenrevo.welcome.k.contract.HomeHistoryManager;
import com.zenrevo.welcome.request.DeviceManager;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.model.DeviceHistoryEventModel;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceHistoryPresenter extends BasePresenter {

    private List<DesApHistoryEntity> historyEntries;
    /**
     * Both callbacks return without touching the list while the view is null or reports
     * isLoading().
     */
    private HomeHistoryManager.HistoryCallback eventListener = new HomeHistoryManager.HistoryCallback() {
        @Override
        public void onHistoryLoaded(List<DesApHistoryEntity> lists, Map<String, Exception> errors) {
            if (view == null || view.isLoading()) {
                return;
            }
            historyEntries.clear();
            // A null list leaves the entries empty, so the view is still sent an empty list.
            if (lists != null) {
                historyEntries.addAll(lists);
                sortHistory();
            }
            view.loadHistory(historyEntries);
            // Errors become one line per failed serial number, joined with newlines. Each line is
            // the device label text, then the device name (or the serial number when no device
            // matches), a colon and the exception message, which is given the
            // history_acquisition_failed text as its second argument.
            if (errors != null && errors.size() > 0) {
                Set<String> set = errors.keySet();
                int index = 0;
                StringBuilder builder = new StringBuilder();
                for (String string : set) {
                    if (index != 0) {
                        builder.append("\n");
                    }
                    DeviceBean bean = DeviceManager.getDeviceBySerialNo(string);
                    builder.append(GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("label_device")));
                    builder.append(bean != null ? bean.getName() : string)
                            .append(":")
                            .append(ExceptionMessageUtil.getExceptionMessage(errors.get(string),
                                    GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("history_acquisition_failed"))));
                    index++;
                }
                view.selectGateway(builder.toString());
            }
        }

        @Override
        public void onHistoryError(String serialno) {
            if (view == null || view.isLoading()) {
                return;
            }
            // Entries are removed from a copy while the original is iterated, so the list being
            // looped over is never modified during the loop.
            List<DesApHistoryEntity> entities = new ArrayList<>(historyEntries);
            for (DesApHistoryEntity entity : historyEntries) {
                if (entity.getWipapSerialNumber().equals(serialno)) {
                    entities.remove(entity);
                }
            }
            historyEntries.clear();
            historyEntries.addAll(entities);
            sortHistory();
            view.loadHistory(historyEntries);
        }
    };

    private HomeHistoryManager eventModel;
    private HistoryController view;

    public DeviceHistoryPresenter(HistoryController view, Context context) {
        super(context);
        historyEntries = new ArrayList<>();
        this.view = view;
        eventModel = new DeviceHistoryEventModel(eventListener);
    }


    // Newest entries first
    private void sortHistory() {
        // Example: createtime values 100 and 200 compare as 200 minus 100, a positive result, so
        // the entry at 100 sorts after the one at 200.
        Collections.sort(historyEntries, new Comparator<DesApHistoryEntity>() {
            @Override
            public int compare(DesApHistoryEntity o1, DesApHistoryEntity o2) {
                return o2.getCreatetime() - o1.getCreatetime();
            }
        });
    }

    @Override
    public void onCreate() {
        eventModel.onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        eventModel.onDestroy();
        super.onDestroy();
    }

    public void loadHistoryEvents() {
        eventModel.getHomeHistoryEventMessages(false);
    }

    /**
     * Differs from loadHistoryEvents only in passing true to the model.
     */
    public void refreshHistoryEvents() {
        eventModel.getHomeHistoryEventMessages(true);
    }

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi roosterServiceApi) {
        eventModel.setRemoteParams(roosterServiceApi);
    }

}

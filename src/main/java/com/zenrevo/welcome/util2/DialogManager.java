/*
 * Singleton that tracks open dialogs and trims the list from the front when it reaches ten,
 * dismissing the dialogs it drops. List changes run one at a time on a single background thread.
 * Dismissals are posted to the Handler, which belongs to the thread that first called getInstance.
 */
package com.zenrevo.welcome.util2;

import android.app.Dialog;
import android.os.Handler;

import com.zenrevo.welcome.presenter.DeviceListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DialogManager {
    private List<Dialog> dialogs = new ArrayList<>();
    private static DialogManager instance;
    private Handler handler = new Handler();


    private DialogManager() {
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * dismiss runs on the Handler's thread, and any exception it throws is caught and printed
     * rather than reaching the caller.
     */
    private void dismissSafely(final Dialog dialog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Double-checked creation that locks on DeviceListManager.class rather than on this class.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DeviceListManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: with 10 dialogs tracked, the loop runs once and dismisses and drops the first one,
     * and the new dialog brings the count back to 10.
     */
    public void addDialog(Dialog dialog) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int allDialogNum = dialogs.size();
                int limitDialogNum = 10;
                if (allDialogNum >= limitDialogNum) {
                    for (int i = 0; i <= allDialogNum - limitDialogNum; i++) {
                        dismissSafely(dialogs.get(i));
                        dialogs.remove(i);
                    }
                }
                dialogs.add(dialog);
            }
        });
    }

    /**
     * Queued on the same single-thread executor, so it runs after any addDialog submitted earlier.
     */
    public void removeDialog(Dialog dialog) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dialogs.remove(dialog);
            }
        });
    }


}

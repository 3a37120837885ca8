/*
 * Takes a device code typed by hand for the room given in the "room" argument. On confirm it
 * checks that the input is non-empty and passes isValidSerialNo, upper-cases it, and counts
 * matching devices in ProjectDAO on the thread pool. The count comes back through a main-thread
 * handler. A count of zero opens the device edit screen. A RESULT_OK from that screen becomes the
 * host activity's result, and the activity finishes.
 */
package com.zenrevo.welcome.fragment.buildhouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.GWEditDeviceActivity;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

public class ManualCodeFragment extends Fragment {

    private EditText codeInput;
    private ImageButton closeButton;
    private Button confirmButton;
    private BuildingRoomEntity room;
    /**
     * Created in onCreateView on the main thread, so posted runnables run there. It is cleared of
     * pending posts in onDestroyView.
     */
    private Handler handler;

    private void setClickListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity without setting a result.
                getActivity().finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qrcode = codeInput.getText().toString();

                if (TextUtils.isEmpty(qrcode)) {
                    ToastUtils.showToast(R.string.gw_devices_empty_msg);
                    return;
                }

                // Validation sees the text exactly as typed. Only the database check and the edit
                // screen receive the upper-cased code.
                if (!BuildingDataHelper.getInstance().isValidSerialNo(qrcode)) {
                    ToastUtils.showToast(R.string.gw_scan_fail);
                    return;
                }

                verifyQrCode(qrcode.toUpperCase());
            }
        });
    }

    private void verifyQrCode(final String code) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. Zero means no stored device uses this code yet.
                final long countDeviceByQRCode = ProjectDAO.getInstance().countDeviceByQRCode(code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After onDestroyView getView returns null, so a result that still arrives
                        // is dropped.
                        if (getView() == null) {
                            return;
                        }
                        if (countDeviceByQRCode == 0) {
                            Intent intent = new Intent(getActivity(), GWEditDeviceActivity.class);
                            intent.putExtra("room", room);
                            intent.putExtra("qrcode", code);
                            startActivityForResult(intent, 2);
                        } else {
                            // Any count above zero counts as taken. The screen stays open for
                            // another entry.
                            ToastUtils.showToast(R.string.gw_code_exists);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeInput = view.findViewById(R.id.code_input);
        closeButton = view.findViewById(R.id.close_btn);
        confirmButton = view.findViewById(R.id.confirm_btn);

        setClickListeners();
        // Read after the listeners are attached. No click can arrive before onViewCreated returns,
        // so room is set before verifyQrCode uses it.
        room = getArguments().getParcelable("room");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 2) {
            // Passes the edit screen's data through unchanged as the host activity's result.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        return inflater.inflate(R.layout.gw_fragment_manual_code, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes pending posts so that a late query result cannot open the edit screen after onDestroyView.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}

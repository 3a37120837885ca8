/*
 * A non-cancelable DialogFragment that collects a PC name, username and IP address, plus a
 * language taken from a SpinnerView. It validates these fields in a fixed order and passes them to
 * the host activity's OnPcInfoListener. The IP row is shown only when the pc_mgr_ip argument is
 * empty; otherwise that IP is written into the hidden field and submitted as is. onAttach throws a
 * RuntimeException when the host does not implement the interface.
 */
package com.zenrevo.welcome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.customview.spinner.SpinnerView;

public class PcInfoFragment extends DialogFragment {
    private OnPcInfoListener listener;
    private EditText nameInput, usernameInput, ipInput;

    private RelativeLayout ipLayout;
    private SpinnerView spinner;
    private RelativeLayout hiddenLayout;
    /**
     * This holds the pc_mgr_ip argument, or an empty string when the key is missing, and decides
     * whether the IP row is shown.
     */
    private String pcMgrIp;

    public PcInfoFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.t_title);
        titleView.setText(R.string.input_pc_info);

        spinner = (SpinnerView) view.findViewById(R.id.spinnerView);
        hiddenLayout = (RelativeLayout) view.findViewById(R.id.hiddenLayout);
        ipLayout = (RelativeLayout) view.findViewById(R.id.ipLayout);
        View negativeButton = view.findViewById(R.id.buttonDefaultPositive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PcInfoFragment.this.dismiss();
            }
        });

        View positiveButton = view.findViewById(R.id.buttonDefaultNegative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order name, username, IP present, IP valid. The first
                // failure shows its toast and returns, so the dialog stays open.
                String name = nameInput.getText().toString();
                String username = usernameInput.getText().toString();
                String ip = ipInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(R.string.device_name_requirement);
                    return;
                }
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast(R.string.input_username);
                    return;
                }
                if (TextUtils.isEmpty(ip)) {
                    ToastUtils.showToast(R.string.input_ip_address);
                    return;
                }
                // The IP is also checked by NetworkUtils.isValidIp after the empty check,
                // including when it was prefilled from the arguments.
                if (!NetworkUtils.isValidIp(ip)) {
                    ToastUtils.showToast(R.string.enter_correct_ip);
                    return;
                }
                if (listener != null) {
                    // The language argument is the spinner's current text, passed as shown.
                    listener.onSubmit(name, username, ip, spinner.getText());
                }
                PcInfoFragment.this.dismiss();
            }
        });
        DrawableCenterTextView centerTextView = (DrawableCenterTextView) view.findViewById(R.id.bt_ok);
        centerTextView.setText(R.string.input_cancel);
        nameInput = (EditText) view.findViewById(R.id.deviceName);
        usernameInput = (EditText) view.findViewById(R.id.deviceUsername);
        RelativeLayout displayLanguageLayout = (RelativeLayout) view.findViewById(R.id.displayLanguageLayout);
        ipInput = (EditText) view.findViewById(R.id.ip);

        Bundle bundle = getArguments();
        // The arguments must have been set by the caller; the getString default turns a missing
        // key into "".
        pcMgrIp = bundle.getString("pc_mgr_ip", "");
        // With no preset IP, the IP row and field are shown so the user can type an address.
        if (pcMgrIp.equals("")) {
            ipLayout.setVisibility(View.VISIBLE);
            ipInput.setVisibility(View.VISIBLE);
            ipInput.setText(bundle.getString("pc_mgr_ip"));
        } else {
            ipLayout.setVisibility(View.GONE);
            ipInput.setVisibility(View.GONE);
            hiddenLayout.setVisibility(View.GONE);
            ipInput.setText(pcMgrIp);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPcInfoListener) {
            listener = (OnPcInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_input_pc_info, container, false);
        bindViews(view);
        // Back press and outside touch are blocked, so only the two buttons close the dialog.
        setCancelable(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host reference makes a later submit skip onSubmit through the null check.
        listener = null;
    }

    public interface OnPcInfoListener {
        void onSubmit(String name, String username, String ip, String language);
    }
}

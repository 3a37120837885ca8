/*
 * Asks for an account name for one device in a titleless dialog that only its two buttons can
 * close, and returns that device with the account set to the hosting context. newInstance puts the
 * DeviceBean into the arguments as a Serializable, bindViews reads it back while building the
 * view, and the submit handler writes the normalized account onto that object before calling
 * OnAccountListener. The host must implement that interface or onAttach throws.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.sdk.bean.DeviceBean;

import java.util.Locale;

public class LocalAccountFragment extends DialogFragment {

    private OnAccountListener listener;
    /**
     * Read from the arguments in bindViews; the submit handler changes this same instance and
     * passes it to the listener.
     */
    private DeviceBean device;

    public LocalAccountFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        Bundle bundle = getArguments();
        // Relies on the arguments set by newInstance; without them getArguments() returns null
        // here.
        device = (DeviceBean) bundle.getSerializable("deviceBean");

        final EditText accountInput = (EditText) view.findViewById(R.id.account);
        TextView titleView = (TextView) view.findViewById(R.id.t_title);
        titleView.setText(R.string.input_pc_info);

        DrawableCenterTextView centerTextView = (DrawableCenterTextView) view.findViewById(R.id.bt_ok);
        centerTextView.setText(R.string.input_cancel);
        View negativeButton = view.findViewById(R.id.buttonDefaultPositive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalAccountFragment.this.dismiss();
            }
        });

        View positiveButton = view.findViewById(R.id.buttonDefaultNegative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are removed first, so input of only spaces counts as
                // empty and shows the toast.
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToast(R.string.input_local_account);
                    return;
                }
                // Lowercased with Locale.ROOT so the result does not depend on the device
                // language, e.g. "  Admin " becomes "admin"; the second trim has nothing left to
                // remove.
                device.setLocalAccount(account.trim().toLowerCase(Locale.ROOT));
                if (listener != null) {
                    listener.onAccountSubmitted(device);
                }
                LocalAccountFragment.this.dismiss();
            }
        });
    }

    /**
     * Stores the device under the key deviceBean, the same key bindViews reads.
     */
    public static LocalAccountFragment newInstance(DeviceBean device) {
        LocalAccountFragment fragment = new LocalAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable("deviceBean", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAccountListener) {
            listener = (OnAccountListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_input_local_account, container, false);
        bindViews(view);
        // Back presses and outside taps no longer close the dialog, so it ends only through cancel
        // or a valid submit.
        setCancelable(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a submit after detach skips the callback instead of reaching a detached host.
        listener = null;
    }

    public interface OnAccountListener {
        void onAccountSubmitted(DeviceBean deviceBean);
    }
}

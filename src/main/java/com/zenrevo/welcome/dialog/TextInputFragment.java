/*
 * Asks the user for a mail address in a dialog and passes a valid one to the host. The host
 * context must implement TextInputListener: onAttach takes it as the listener and onDetach drops
 * it, so the callback only reaches an attached host. On confirm, empty or non-email text shows a
 * toast and keeps the dialog open. Otherwise the text is reported and the dialog closes, while
 * cancel closes it without any callback.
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
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.DrawableCenterTextView;

public class TextInputFragment extends DialogFragment {

    private TextInputListener listener;
    private EditText inputField;

    private void initViews(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        inputField = (EditText) view.findViewById(R.id.et_msg);
        tvTitle.setText(R.string.mail_address);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked first, so blank input gets the cannot-be-empty toast and
                // never reaches isEmail.
                if (TextUtils.isEmpty(inputField.getText().toString())) {
                    ToastUtils.showToast(R.string.cannot_be_empty);
                } else if (!CommonUtils.isEmail(inputField.getText().toString())) {
                    ToastUtils.showToast(R.string.incorrect_format);
                } else {
                    // The listener is null after onDetach, so this check stops a late click from
                    // throwing, and the dialog is dismissed either way.
                    if (listener != null) {
                        listener.onTextConfirmed(inputField.getText().toString());
                    }
                    dismiss();
                }
            }
        });

        DrawableCenterTextView btSwitch = (DrawableCenterTextView) view.findViewById(R.id.bt_switch);
        btSwitch.setText(R.string.try_again);
    }

    public static TextInputFragment newInstance() {
        TextInputFragment fragment = new TextInputFragment();
        // An empty Bundle is still attached, so getArguments is non-null in onCreate.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement the callback, so a wrong host
        // is caught when the dialog attaches rather than on confirm.
        if (context instanceof TextInputListener) {
            listener = (TextInputListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String hint = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_text_input, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface TextInputListener {
        void onTextConfirmed(String text);
    }
}

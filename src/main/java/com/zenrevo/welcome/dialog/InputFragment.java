/*
 * Shows a titleless dialog with up to two labeled text fields, prefilled from four strings, and
 * hands the entered texts to the hosting context. newInstance packs the strings into the arguments
 * Bundle, onCreate reads them back into fields, and onCreateView inflates the layout and calls
 * bindViews to wire the buttons and set visibility. The host must implement OnInputListener or
 * onAttach throws. Submitting delivers a two-element array whose first entry is non-empty.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.DrawableCenterTextView;

public class InputFragment extends DialogFragment {
    /**
     * Filled from the arguments in onCreate, which runs before onCreateView, so bindViews sees
     * them; any may be null when its key was not passed.
     */
    private String title, subtitle, firstText, secondText;
    private LinearLayout inputContainer;
    private EditText firstInput, secondInput;
    private TextView firstLabel, secondLabel;
    /**
     * Set to the host context in onAttach and cleared in onDetach, so it is checked for null
     * before each use.
     */
    private OnInputListener listener;

    public InputFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.t_title);
        titleView.setText(R.string.tip_title);

        // The view with id buttonDefaultPositive closes the dialog without calling the listener,
        // whatever the variable is called.
        View negativeButton = view.findViewById(R.id.buttonDefaultPositive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputFragment.this.dismiss();
            }
        });

        // The view with id buttonDefaultNegative is the submit action: it validates, reports the
        // texts, then dismisses.
        View positiveButton = view.findViewById(R.id.buttonDefaultNegative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first = firstInput.getText().toString();
                String second = secondInput.getText().toString();
                // Only the first field is required, and the dialog stays open after the toast so
                // the entry can be corrected; an empty second field is passed on as an empty
                // string, giving for example {"home", ""}.
                if (TextUtils.isEmpty(first)) {
                    ToastUtils.showToast("text must not be empty");
                    return;
                }
                if (listener != null) {
                    // Index 0 is always the first field and index 1 the second, whether or not the
                    // second field is shown.
                    String[] inputs = {
                            first,
                            second,
                    };
                    listener.onInputSubmitted(inputs);
                }
                InputFragment.this.dismiss();
            }
        });
        DrawableCenterTextView centerTextView = (DrawableCenterTextView) view.findViewById(R.id.bt_ok);
        centerTextView.setText(R.string.input_cancel);
        LinearLayout firstContainer = (LinearLayout) view.findViewById(R.id.firstContainer);
        inputContainer = (LinearLayout) view.findViewById(R.id.inputContainer);
        firstInput = (EditText) view.findViewById(R.id.wlanName);
        secondInput = (EditText) view.findViewById(R.id.wlanKey);
        firstLabel = (TextView) view.findViewById(R.id.firstLabel);
        secondLabel = (TextView) view.findViewById(R.id.secondLabel);

        // Each label and the second field are shown only when their text is non-empty; the
        // required first field is always shown.
        if (TextUtils.isEmpty(title)) {
            firstLabel.setVisibility(View.GONE);
        } else {
            firstLabel.setVisibility(View.VISIBLE);
            firstLabel.setText(title);
        }

        if (TextUtils.isEmpty(subtitle)) {
            secondLabel.setVisibility(View.GONE);
        } else {
            secondLabel.setVisibility(View.VISIBLE);
            secondLabel.setText(subtitle);
        }

        // Both branches leave the first field visible; only a non-empty firstText prefills it.
        if (TextUtils.isEmpty(firstText)) {
            firstInput.setVisibility(View.VISIBLE);
        } else {
            firstInput.setVisibility(View.VISIBLE);
            firstInput.setText(firstText);
        }

        if (TextUtils.isEmpty(secondText)) {
            secondInput.setVisibility(View.GONE);
        } else {
            secondInput.setVisibility(View.VISIBLE);
            secondInput.setText(secondText);
        }

        // With neither a second label text nor a second prefill, inputContainer is hidden as well,
        // so newInstance("Name", "", null, null) shows only the first label and the empty first
        // field.
        if (TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(secondText)) {
            inputContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Parameter order differs from the key order: subTitle is stored under title_2 and firstText
     * under content_1, so swapping the middle two arguments moves text between the second label
     * and the first field.
     */
    public static InputFragment newInstance(String title, String firstText, String subTitle,
                                            String secondText) {
        InputFragment fragment = new InputFragment();
        Bundle args = new Bundle();
        args.putString("title_1", title);
        args.putString("title_2", subTitle);
        args.putString("content_1", firstText);
        args.putString("content_2", secondText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails as soon as the host cannot receive results, so while attached the submit handler
        // always has a listener.
        if (context instanceof OnInputListener) {
            listener = (OnInputListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title_1");
            subtitle = getArguments().getString("title_2");
            firstText = getArguments().getString("content_1");
            secondText = getArguments().getString("content_2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the platform title bar before the content is shown, since the layout supplies
        // its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_input_info, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached context is not held and a later submit skips
        // the callback.
        listener = null;
    }

    public interface OnInputListener {
        void onInputSubmitted(String[] inputs);
    }
}

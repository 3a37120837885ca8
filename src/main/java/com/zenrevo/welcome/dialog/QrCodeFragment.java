/*
 * Shows a dialog with a QR code built from the password in a QRPwdResponse, plus two buttons that
 * report back through QrCodeListener. newInstance stores the response in the fragment arguments,
 * onCreate reads it back, and onCreateView then draws the code from it, so the fragment must be
 * built through newInstance. Each button dismisses the dialog first and then calls the listener if
 * one was set.
 */
package com.zenrevo.welcome.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.util.ui.QrCodeGenerator;

public class QrCodeFragment extends DialogFragment {

    /**
     * Held only as a field, not in the arguments, so a fragment recreated by the system has no
     * listener until setOnQrCodeListener is called again. Every callback is null-checked for that
     * reason.
     */
    private QrCodeListener qrListener;
    private QRPwdResponse pwdResponse;

    private void initViews(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.scan_qrcode_enter_apartment);

        ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        // Relies on onCreate having already filled pwdResponse, and the QR content is the password
        // string.
        Bitmap bitmap = QrCodeGenerator.createQrCode(getContext(), pwdResponse.getPassword(), 0);
        iv_qrcode.setImageBitmap(bitmap);

        view.findViewById(R.id.rl_cancel).setOnClickListener(this::onCancelClicked);
        // The try-again button routes to onConfirm rather than to a separate callback.
        view.findViewById(R.id.rl_try_again).setOnClickListener(this::onConfirmClicked);
        DrawableCenterTextView btSwitch = (DrawableCenterTextView) view.findViewById(R.id.bt_end_return);
        btSwitch.setText(R.string.try_again);
    }

    private void onConfirmClicked(View view){
        dismiss();
        if (qrListener != null) {
            qrListener.onConfirm();
        }
    }

    private void onCancelClicked(View view){
        dismiss();
        if (qrListener != null) {
            qrListener.onCancel();
        }
    }

    public static QrCodeFragment newInstance(QRPwdResponse pwdBean) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putSerializable("pwdBean", pwdBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pwdResponse = (QRPwdResponse) getArguments().getSerializable("pwdBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it, so it closes only through the buttons or the
        // back key, and back calls neither listener method.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.fragment_qr_code, container, false);

        initViews(rootView);
        return rootView;
    }

    public void setOnQrCodeListener(QrCodeListener listener) {
        this.qrListener = listener;
    }

    public interface QrCodeListener {
        void onConfirm();

        void onCancel();
    }
}

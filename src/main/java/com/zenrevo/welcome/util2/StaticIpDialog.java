/*
 * Builds an AlertDialog entirely in code. It holds a password field, a "Static IP" checkbox, and a
 * sub-layout of IP, netmask, gateway and DNS fields whose visibility follows the checkbox. On
 * confirm it reads the fields at that moment and passes them to OnConfirmListener, blanking the
 * address fields when DHCP is chosen; the cancel button calls OnCancelListener. Each showDialog
 * call builds fresh views, so the shared instance carries nothing from one dialog to the next.
 */
package com.zenrevo.welcome.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrevo.welcome.R;

/**
 * Asks for the password of the Wi-Fi network the panel should join and, when static IP is ticked,
 * for the panel's IP address, netmask, gateway and DNS server.
 */
public class StaticIpDialog {

    /**
     * The class has no instance fields, so the singleton only gives callers a common entry point.
     */
    private static StaticIpDialog instance;

    public interface OnConfirmListener {
        /**
         * dhcp is true unless static IP was ticked; the four address fields are then empty.
         */
        void onConfirm(String password, boolean dhcp, String ip, String mask, String gateway, String dns);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static synchronized StaticIpDialog getInstance() {
        if (instance == null) {
            instance = new StaticIpDialog();
        }
        return instance;
    }

    public AlertDialog showDialog(Context context, final OnConfirmListener confirmListener,
                                  final OnCancelListener cancelListener, boolean staticIp) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels by hand. The bottom padding is 0 because the dialog's buttons
        // follow the fields.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        final EditText passwordInput = addInput(context, layout, context.getString(R.string.label_tv_password));
        // The password variation masks the typed text.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final CheckBox staticBox = new CheckBox(context);
        staticBox.setText("Static IP");
        layout.addView(staticBox);

        final LinearLayout addressLayout = new LinearLayout(context);
        addressLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(addressLayout);
        final EditText ipInput = addInput(context, addressLayout, "IP");
        final EditText maskInput = addInput(context, addressLayout, "Netmask");
        final EditText gatewayInput = addInput(context, addressLayout, context.getString(R.string.gateway));
        final EditText dnsInput = addInput(context, addressLayout, "DNS");

        // The listener toggles the address fields. The whole address block is hidden under DHCP,
        // so hidden values are kept but not sent.
        staticBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        staticBox.setChecked(staticIp);
        // Set explicitly as well, because setChecked(false) on an unchecked box fires no change
        // and would leave the listener unused on the first show.
        addressLayout.setVisibility(staticIp ? View.VISIBLE : View.GONE);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DHCP is taken from the checkbox at click time, not from the staticIp
                        // argument, so the user's toggling decides.
                        boolean dhcp = !staticBox.isChecked();
                        if (confirmListener != null) {
                            // Values are passed as typed, with no trimming or format check;
                            // callers must validate addresses themselves.
                            confirmListener.onConfirm(passwordInput.getText().toString(), dhcp,
                                    dhcp ? "" : ipInput.getText().toString(),
                                    dhcp ? "" : maskInput.getText().toString(),
                                    dhcp ? "" : gatewayInput.getText().toString(),
                                    dhcp ? "" : dnsInput.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the cancel button calls this. Dismissing with Back or by touching
                        // outside closes the dialog without calling either listener.
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
        // The dialog is returned so the caller can dismiss it later.
        return dialog;
    }

    private EditText addInput(Context context, LinearLayout parent, String hint) {
        EditText input = new EditText(context);
        // Single-line inputs keep Enter from adding newlines; the hint serves as the field's
        // label.
        input.setSingleLine(true);
        input.setHint(hint);
        parent.addView(input);
        return input;
    }
}

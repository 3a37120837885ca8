// Stand-in for the non-served library KProgressHUD (com.kaopiz.kprogresshud), minified name of the
// HUD class: a real Dialog showing a spinning ProgressBar with a label under it. Short names are the
// ones the callers use: n() show, i() dismiss, j() isShowing, l(label) setLabel, k(b) cancellable.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class f_2 {
    protected final Context context;
    private Dialog dialog;
    private TextView labelView;
    private String label;
    private boolean cancellable = true;

    protected f_2(Context context) {
        this.context = context;
    }

    private Dialog dialog() {
        if (dialog == null) {
            // This plain Dialog keeps the theme's dimming behind the box, while the library's HUD
            // sets its dim amount to zero unless setDimAmount asks for more, so screens behind it
            // look darker here.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.argb(0xb0, 0, 0, 0));
            bg.setCornerRadius(pad / 2f);
            box.setBackground(bg);
            box.addView(new ProgressBar(context));
            labelView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            labelView.setGravity(Gravity.CENTER);
            box.addView(labelView);
            dialog.setContentView(box);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        labelView.setText(label);
        labelView.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancellable);
        return dialog;
    }

    public f_2 l(String label) {
        this.label = label;
        if (dialog != null) {
            dialog();
        }
        return this;
    }

    public f_2 setLabel(String label) {
        return l(label);
    }

    public String getLabel() {
        return label;
    }

    public f_2 k(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    public f_2 setCancelable(boolean cancellable) {
        return k(cancellable);
    }

    public f_2 n() {
        if (!j()) {
            dialog().show();
        }
        return this;
    }

    public f_2 show() {
        return n();
    }

    public boolean j() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isShowing() {
        return j();
    }

    public void i() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismiss() {
        i();
    }
}

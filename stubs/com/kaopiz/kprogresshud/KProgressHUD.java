// Stand-in for the non-served library KProgressHUD (com.kaopiz.kprogresshud): create(context) and
// setStyle on top of the dialog in f_2. Only the spinner style is drawn.
package com.kaopiz.kprogresshud;

import android.content.Context;

public class KProgressHUD extends f_2 {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private Style style = Style.SPIN_INDETERMINATE;

    private KProgressHUD(Context context) {
        super(context);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }
}

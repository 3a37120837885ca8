// Stand-in for the non-served library Android-PickerView (com.bigkoo.pickerview): the time-select
// listener, called with the picked date and the view the picker was shown for.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}

// Stand-in for the non-served library Android-PickerView (com.bigkoo.pickerview), minified name of
// the time-select listener: called with the picked date and the view the picker was shown for.
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface e_2 {

    void onTimeSelect(Date date, View v);
}

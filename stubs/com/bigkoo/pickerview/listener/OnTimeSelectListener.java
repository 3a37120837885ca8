// Stand-in for the non-served library Android-PickerView (com.bigkoo.pickerview): the time-select
// listener under its plain name; the same callback as d.e_2.
package com.bigkoo.pickerview.listener;

import com.bigkoo.pickerview.d.e_2;

public interface OnTimeSelectListener extends e_2 {
}

// Stand-in for the non-served library NiceSpinner's editable spinner (org.angmarch.views): an edit
// text the user may type into; a click opens a drop-down of the suggested items and picking one puts
// it in the text. h(list) is the minified name of the call that sets the items.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class NiceEditSpinner extends EditText {
    private final List<String> items = new ArrayList<>();

    public NiceEditSpinner(Context context) {
        this(context, null);
    }

    public NiceEditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    public void h(List<String> list) {
        items.clear();
        items.addAll(list);
        if (!items.isEmpty()) {
            setText(items.get(0));
        }
    }

    private void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(items.get(position));
                setSelection(getText().length());
                popup.dismiss();
            }
        });
        popup.show();
    }
}

// Stand-in for the non-served library NiceSpinner (org.angmarch.views): a text view showing the
// selected item of a list; a click opens a drop-down of the items, and picking one selects it and
// tells the item-click listeners. n(list) is the minified name of attachDataSource.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private final List<Object> items = new ArrayList<>();
    private final List<AdapterView.OnItemClickListener> itemClickListeners = new ArrayList<>();
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        setSelectedIndex(0);
    }

    public <T> void n(List<T> list) {
        attachDataSource(list);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * An index outside the list is ignored here, while NiceSpinner throws IllegalArgumentException
     * for it.
     */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        setText(String.valueOf(items.get(index)));
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    private void showDropDown() {
        if (!isEnabled() || items.isEmpty()) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        // The drop-down here lists every item, the selected one too, while NiceSpinner's own
        // drop-down leaves the selected item out.
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                for (AdapterView.OnItemClickListener listener : itemClickListeners) {
                    listener.onItemClick(parent, view, position, id);
                }
                popup.dismiss();
            }
        });
        popup.show();
    }
}

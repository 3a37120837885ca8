/*
 * Shows the selected value with an arrow icon and opens a popup list of two fixed options, sized
 * to the anchor, when the anchor is tapped. Tapping the anchor again closes the list. Choosing an
 * item closes it, turns the arrow back down and shows the choice, which getText returns.
 */
package com.zenrevo.welcome.customview.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpinnerView extends RelativeLayout implements View.OnClickListener {

    private TextView selectedText;
    private RelativeLayout anchorLayout;
    private ImageView arrowIcon;

    private PopupWindow popupWindow;

    private ListView listView;
    private StringListAdapter adapter;

    private List<String> items = new ArrayList<>();

    private String[] options;

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        bindListeners();
    }

    private void initViews(Context context) {

        // With this view as root, the layout is attached here and the returned view is this
        // layout, so the lookups find its children.
        View view = RelativeLayout.inflate(context, R.layout.spinner_view, this);

        anchorLayout = view.findViewById(R.id.anchor_layout);
        selectedText = view.findViewById(R.id.selected_text);
        arrowIcon = view.findViewById(R.id.icon_arrow);

        popupWindow = new PopupWindow(context);

        // items holds the same strings in the same order, so a list position indexes options
        // directly when an item is picked.
        options = new String[]{"Smart-AP Lite", "Smart-AP Pro"};
        items.clear();
        for (String option : options) {
            items.add(option);
        }

        adapter = new StringListAdapter(context, items);

        popupWindow.setOutsideTouchable(false);

        listView = new ListView(context);
        popupWindow.setContentView(listView);
        listView.setBackgroundColor(context.getResources().getColor(R.color.spinner_list_background));
        listView.setAdapter(adapter);

        // The first option is shown until the user picks another.
        selectedText.setText(options[0]);
    }

    private void bindListeners() {
       anchorLayout.setOnClickListener(this);

       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                arrowIcon.setImageResource(R.drawable.down_arrow);
                selectedText.setText(options[position]);
           }

       });
    }


    /**
     * Returns whatever the label shows, which starts as the first option.
     */
    public String getText() {
        return selectedText.getText().toString();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.anchor_layout) {
            // popupWindow is created in initViews, so the else branch is reached when the popup is
            // showing; it closes the popup and turns the arrow down.
            if (popupWindow != null && !popupWindow.isShowing()) {
                // The width is read at click time so the list matches the anchor's laid-out width.
                popupWindow.setWidth(anchorLayout.getWidth());
                popupWindow.showAsDropDown(anchorLayout);
                arrowIcon.setImageResource(R.drawable.up_arrow);
            } else {
                popupWindow.dismiss();
                arrowIcon.setImageResource(R.drawable.down_arrow);
            }
        }

    }
}

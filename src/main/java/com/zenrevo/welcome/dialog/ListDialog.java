/*
 * A fixed-width dialog that lists the given items through OptionListAdapter in a height-limited
 * list view. Clicking an item reports its position to a DialogInterface.OnClickListener and
 * optionally closes the dialog. The two-button row from the shared layout is reduced to one
 * full-width button that only closes the dialog.
 */
package com.zenrevo.welcome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.OptionListAdapter;
import com.zenrevo.welcome.customview.listview.ConstraintHeightListView;
import com.zenrevo.welcome.util2.DensityUtil;

public class ListDialog extends AlertDialog {
    private ConstraintHeightListView itemList;
    /**
     * This defaults to true; only the seven-argument constructor can change it before onCreate
     * applies it.
     */
    private boolean cancelable = true;
    private boolean dismissOnItemClick;
    private DialogInterface.OnClickListener itemListener;
    private Context context;
    private String title;
    private CharSequence[] items;
    /**
     * This is passed unchanged to OptionListAdapter, which decides how checkable rows are drawn.
     */
    private final boolean checkable;

    /**
     * This constructor leaves cancelable at true, so back press and outside touch can close the
     * dialog.
     */
    public ListDialog(Context context, String title, CharSequence[] items, boolean checkable, boolean dismissOnItemClick, DialogInterface.OnClickListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.items = items;
        this.dismissOnItemClick = dismissOnItemClick;
        this.itemListener = listener;
        this.checkable = checkable;
    }

    public ListDialog(Context context, String title, CharSequence[] items, boolean checkable, boolean dismissOnItemClick, boolean cancelable, DialogInterface.OnClickListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.items = items;
        this.dismissOnItemClick = dismissOnItemClick;
        this.itemListener = listener;
        this.checkable = checkable;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = DensityUtil.dp2px(context, 280);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = width;
        getWindow().setAttributes(layoutParams);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.list_dialog_layout, null);
        setContentView(layout);
        TextView tv = (TextView) findViewById(R.id.t_title);
        tv.setText(title);
        itemList = (ConstraintHeightListView) findViewById(R.id.listView);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    // The which value is the zero-based adapter position, so it indexes directly
                    // into items; for example, tapping the third row passes 2.
                    itemListener.onClick(ListDialog.this, position);
                }
                // When dismissOnItemClick is false, the dialog stays open after a pick and the
                // caller must dismiss it.
                if (dismissOnItemClick) {
                    dismiss();
                }
            }
        });
        itemList.setAdapter(new OptionListAdapter(context, items, checkable));
        // Both bottom buttons only dismiss; neither one calls itemListener.
        RelativeLayout buttonPlaceholder = (RelativeLayout) findViewById(R.id.buttonDefaultPositive);
        buttonPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout buttonPlaceholder2 = (RelativeLayout) findViewById(R.id.buttonDefaultNegative);
        buttonPlaceholder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The second button is hidden and the first is set to MATCH_PARENT (-1), which assumes its
        // parent is a LinearLayout.
        buttonPlaceholder2.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) buttonPlaceholder.getLayoutParams();
        param.width = -1;
        buttonPlaceholder.setLayoutParams(param);
        setCancelable(cancelable);
    }
}

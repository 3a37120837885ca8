/*
 * A drop-down selector: a text field with an arrow icon, plus a list shown in a popup window below
 * the view when the text is tapped. Picking a row forwards the click to an optional
 * ItemClickListener, copies the row's text into the field and dismisses the popup. The popup's
 * dismiss listener turns the arrow back to closed. onMeasure sizes the list and the popup on every
 * measure pass, and setAdapter fills the list from an array or a List.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;

import java.util.List;

public class CommonSpinner extends FrameLayout {

    private static final String logTag = CommonSpinner.class.getSimpleName();
    private ItemClickListener itemClickListener;
    private TextView selectedText;
    private ListView listView;
    /**
     * Created once in initView and reused for every showing.
     */
    private DismissablePopupWindow popup;
    private ImageView arrow;
    private Context context;

    public CommonSpinner(Context context) {
        this(context, null);
    }

    public CommonSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Dismisses the popup only if it is currently showing.
     */
    private void dismissPopup() {
        PopupWindow popupWindow = popup;
        if (popupWindow != null && popupWindow.isShowing()) {
            popup.dismiss();
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_wheel, this, true);
        selectedText = findViewById(R.id.selected_text);
        selectedText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                togglePopup();
            }
        });

        arrow = findViewById(R.id.expand_arrow);

        // init listview
        View layout = LayoutInflater.from(context).inflate(R.layout.lv, null);
        listView = (ListView) layout;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(a, v, position, id);
                }
                // Casts the clicked row itself to TextView, so the root of the row layout must be
                // a TextView. The external listener runs before the text changes.
                selectedText.setText(((TextView) v).getText());
                dismissPopup();
            }
        });

        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.log(logTag, "ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log(logTag, "ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.log(logTag, "ACTION_MOVE");
                        break;
                    default:
                        break;
                }
                // Returning false leaves scrolling and item clicks to the list; this listener only
                // logs.
                return false;
            }
        });

        // create a popup window with dismiss listener to change the open/close indicator
        DismissablePopupWindow.OnDismissListener onDismissListener = new DismissablePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrow.setImageResource(R.drawable.exp_closed);
            }
        };
        popup = new DismissablePopupWindow(listView, onDismissListener);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // A focusable popup with outside touches enabled takes focus while open, and touches
        // outside it or the back key close it, which runs the dismiss listener.
        popup.setFocusable(true);
    }

    /**
     * Shows the drop down list.
     */
    private void togglePopup() {
        // Never dismisses; closing relies on the popup's own outside-touch and back handling or on
        // an item click.
        showPopup(arrow, selectedText);
    }

    private void showPopup(ImageView arrow, View anchor) {
        arrow.setImageResource(R.drawable.exp_opened);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Drops down below the whole spinner rather than below the text view passed in as anchor.
        popup.showAsDropDown(this);
    }

    /**
     * Full display height in pixels, used as the AT_MOST cap when measuring the list.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The list is measured with the spinner's width spec and at most the screen height. The
        // popup takes the given width and the list's height.
        listView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getScreenHeight(), MeasureSpec.AT_MOST));
        popup.setWidth(MeasureSpec.getSize(widthMeasureSpec));
        // The popup learns its size only here, so it shows with the values from the spinner's
        // latest measure pass.
        popup.setHeight(listView.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Array rows use spinner_item as the whole row view, which ArrayAdapter then requires to be a
     * TextView; the List overload writes text into its itemtext view instead.
     */
    public <T> void setAdapter(T[] t) {
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.spinner_item, t));
    }

    public <T> void setAdapter(List<T> t) {
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.spinner_item, R.id.itemtext, t));

    }

    /**
     * Sets the text without selecting any row; the next item click replaces it.
     */
    public void setDefaultText(String text) {
        selectedText.setText(text);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(AdapterView<?> a, View v, int position, long id);
    }
}

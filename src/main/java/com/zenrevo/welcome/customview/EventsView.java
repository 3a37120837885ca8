/*
 * Shows a status panel that inflates item_events into itself and reads an initial status from the
 * EventsView attributes. Once inflation finishes it looks up its icon and text view and applies
 * that status. setStatus switches between a green no-alarm look (0) and a red alarm look with the
 * icon shown (1). setAlarmText and setText can replace the text afterwards.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;

public class EventsView extends RelativeLayout {
    private static final String TAG = EventsView.class.getSimpleName();

    private TextView textView;
    private ImageView icon;

    private int status;

    public EventsView(Context context) {
        this(context, null);
    }

    public EventsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }



    private void initView(Context context, AttributeSet attrs) {
        // The layout is attached to this view, so the lookups in onFinishInflate find its
        // children; with no attributes, status stays 0.
        LayoutInflater.from(getContext()).inflate(R.layout.item_events, this, true);
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EventsView);
        // Reads attribute index 0 of the EventsView styleable, with 0 as the default.
        status = ta.getInt(0, 0);
        ta.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getmStatus() {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rl_root);
        // icon and textView are assigned only here, so setStatus and the text setters need this to
        // have run first.
        icon = (ImageView) findViewById(R.id.iv_alarm);
        textView = (TextView) findViewById(R.id.tv);
        setStatus(status);
    }


    public void setAlarmText(int num){
        // Puts num into the alarm_num format string, so num 3 fills its placeholder with 3.
        String str = String.format(getResources().getString(R.string.alarm_num), num);
        textView.setText(str);
    }

    public void setStatus(int status) {
        this.status = status;
        // Values other than 0 and 1 are stored but change nothing on screen. Status 1 leaves the
        // existing text in place.
        switch (status) {
            case 0: // default
                icon.setVisibility(View.GONE);
                textView.setText(R.string.no_alarm);
                setBackgroundResource(R.drawable.rectangle_events_view_green);
                Logger.log(TAG, "setStatus STATUS_DEFAULT");
                break;
            case 1: // alarm
                icon.setVisibility(View.VISIBLE);
                setBackgroundResource(R.drawable.rectangle_events_view_red);
                Logger.log(TAG, "setStatus STATUS_ALARM");
                break;
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }
}

/*
 * Text view that shows a countdown driven by messages to its handler: each message code calls one
 * listener callback and may update the shown seconds. The handler exists only while the view is
 * attached and holds the view weakly, so queued messages do not keep a detached view alive and are
 * cleared on detach.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class TimeCountDown extends AppCompatTextView
{
	
	private int remainingSeconds;         // 剩余时间
	private int initialSeconds = 0;      // 初始时间
	private String initialText = "0";    // 初始显示文本
	private String unitSuffix = "S";      // 计时单位后缀
	
	private Timer timer;
	private Handler handler;
	private OnTimerCountDownListener listener;
	
	public interface OnTimerCountDownListener
	{
		void onStart();

		void onPause();

		void onFinish();

		void onTick(int seconds);
	}
	
	public TimeCountDown(Context context)
	{
		super(context);
		reset();
	}
	
	public TimeCountDown(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		reset();
	}

	/**
	 * Restores the initial count and text; both constructors call it, so the view starts out
	 * showing "0".
	 */
	private void reset()
	{
		remainingSeconds = initialSeconds;
		setText(initialText);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		handler = new CountDownHandler(this);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacksAndMessages(null);
		// Pending messages are dropped first; after this the handler field stays null until the
		// next attach.
		handler = null;
		super.onDetachedFromWindow();
	}
	
	public void setOnTimerCountDownListener(OnTimerCountDownListener listener)
	{
		this.listener = listener;
	}

	final static class CountDownHandler extends Handler
	{
		WeakReference<TimeCountDown> ownerRef;

		CountDownHandler(TimeCountDown target)
		{
			ownerRef = new WeakReference<>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The view may already have been collected, in which case the message is ignored.
			TimeCountDown owner = ownerRef.get();
			if (owner == null)
			{
				return;
			}
			switch (msg.what)
			{
			case 1:
				if (owner.listener != null)
				{
					owner.listener.onPause();
				}
				owner.remainingSeconds--;
				break;
			case 2:
				if (owner.listener != null)
				{
					owner.listener.onTick(owner.remainingSeconds);
				}
				// Shows the count carried in arg1 with the unit suffix, e.g. arg1 of 5 gives "5S",
				// while the listener receives the stored remaining count.
				owner.setText(msg.arg1 + owner.unitSuffix);
				owner.remainingSeconds--;
				break;
			case 3:
				if (owner.listener != null)
				{
					owner.listener.onFinish();
				}
				// State is reset only once the count has gone below zero; otherwise onFinish fires
				// and the count is left unchanged.
				if (owner.remainingSeconds < 0)
				{
					owner.timer.cancel();
					owner.setText(owner.initialText);
					owner.remainingSeconds = owner.initialSeconds;
	
				}
				break;
			case 4:
				if (owner.listener != null)
				{
					owner.listener.onStart();
				}
				break;
			}
		}
	}
}

/*
 * Fixes the screen orientation and runs a fixed setup sequence for subclasses during onCreate: the
 * pre-content hook, the layout, then views, data and listeners. It also keeps the screen on by
 * default, records when the activity is destroyed and logs memory-trim callbacks.
 */
package com.zenrevo.welcome.activity.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util2.ActivityUtil;

public abstract class BaseSurveillantActivity extends BaseXMPPActivity {
	// 输出Log日志简化
	protected String tag = this.getClass().getSimpleName();
	protected Context context;

	// 用来判断Activity是否已经被销毁的标记
	protected boolean destroyed;
	/**
	 * Set by applyOrientation from ActivityUtil.isTablet.
	 */
	protected boolean isTablet;

	// 初始化布局
	protected abstract int getLayoutId();

	// 初始化一些内容
	protected void initPreContent() {
	}

	// 初始化View控件
	protected abstract void initViews();

	// 初始化数据
	protected abstract void initData();

	// 初始化监听器
	protected abstract void initListeners();

	/**
	 * 在setContentView之前调用
	 */
	protected void applyOrientation() {
		// A device that reports both tablet and phone keeps its current orientation. A tablet that
		// is not a phone is locked to portrait when the rotation is 0 or 90, and to sensor
		// landscape otherwise. A non-tablet follows the sensor.
		isTablet = ActivityUtil.isTablet(context);
		if (ActivityUtil.isTablet(context)) {
			if (ActivityUtil.isPhone(context)) {
			} else {
				int orientionStatus = ActivityUtil.getOrientation();
				if (Surface.ROTATION_90 == orientionStatus
						|| Surface.ROTATION_0 == orientionStatus) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Read only in onCreate, so changing it afterwards does not change the window flag.
	 */
	private boolean keepScreenOn = true;

	public void setKeepScreenOn(boolean keepScreenOn) {
		this.keepScreenOn = keepScreenOn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// The theme is applied before setContentView so the inflated layout picks it up.
		setTheme(R.style.AppTheme_ColorAccent);

		// context must be set before applyOrientation, which passes it to ActivityUtil.
		context = this;

		applyOrientation();

		initPreContent();

		// A layout id of 0 skips setContentView, while initViews and the later hooks still run.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
		}

		initViews();

		initData();

		initListeners();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Returns the destroyed flag, so it is true only after onDestroy has run.
	 */
	public boolean isValid() {
		return destroyed;
	}

	@Override
	public void onLowMemory() {
		Logger.log(tag, "cc---"+"onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Logger.log(tag, "cc---"+level);
		// Only these three levels get a named log line; any other level is logged by its number
		// alone.
		switch (level) {
			case TRIM_MEMORY_BACKGROUND:
				Logger.log(tag, "cc---"+"TRIM_MEMORY_BACKGROUND");
				break;
			case TRIM_MEMORY_COMPLETE:
				Logger.log(tag, "cc---"+"TRIM_MEMORY_COMPLETE");
				break;
			case TRIM_MEMORY_MODERATE:
				Logger.log(tag, "cc---"+"TRIM_MEMORY_MODERATE");
				break;
		}
		super.onTrimMemory(level);
	}



}

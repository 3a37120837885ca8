/*
 * Base callback that turns a device's JSON reply into typed results for a subclass. A constructor
 * flag can show a loading dialog over the current activity, and dismissProgress hides it before
 * any reply or exception is handled. onResponse parses the reply as PanelBaseResponse and posts
 * that object on the default EventBus. It then routes by status: 0 goes to onSuccess with data
 * decoded as the subclass's type argument, 1 goes nowhere, and anything else goes to
 * onStatusError; malformed JSON goes to onFailure.
 */
package com.zenrevo.welcome.panel.request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

public abstract class PanelRequestCallback<Result> implements ResponseCallback {
	protected PanelRequestCallback() {}

	/**
	 * Field initializers run before this body, so activity already holds the activity that was
	 * current at construction.
	 */
	public PanelRequestCallback(boolean showProgress) {
		if (showProgress) {
			if (progressHud == null) {
				if (!activity.isDestroyed()) {
					progressHud = LoadingDialogs.createLoadingDialog(activity, activity.getResources().getString(R.string.progress_loading_text));
					progressHud.show();
				}
			}
		}
	}

	private Activity activity = ActivityUtil.getCurrentActivity();
	private KProgressHUD progressHud;

	@SuppressLint("NewApi")
	public void dismissProgress() {
		if (progressHud != null) {
			if (progressHud.isShowing() && !activity.isDestroyed()) {
				progressHud.dismiss();
			}
			// Clearing the reference makes repeat calls no-ops, since both the response and
			// exception paths call this.
			progressHud = null;
		}
	}

	@Override
	public void onException(Exception exception) {
		dismissProgress();
		Log.e("dev", "Exception===>" + exception.getMessage());
		onFailure(exception);
	}

	@Override
	public void onResponse(String s) {
		if (!TextUtils.isEmpty(s)) {
			Logger.log("dev", "wifipanel callback param===>" + s);
		}
		dismissProgress();
		Gson gson = new Gson();
		PanelBaseResponse panelBaseResponse = null;
		try {
			panelBaseResponse = gson.fromJson(s, PanelBaseResponse.class);
			if (panelBaseResponse != null) {
				EventBus.getDefault().post(panelBaseResponse);
			}
		} catch (JsonSyntaxException e) {
			Log.e("dev", "json Exception");
			onFailure(e);
		}
		// Gson returns null for an empty reply, so nothing is delivered then; after a syntax error
		// onFailure has already run.
		if (panelBaseResponse == null) {
			return;
		}
		String method = panelBaseResponse.getMethod();
		if (TextUtils.isEmpty(method)) {
			Log.e("dev", "panelBaseResponse null");
			return;
		}

		int status = panelBaseResponse.getStatus();
		//status=0为成功
		switch (status) {
			case 0:
				// 按子类的泛型参数解析data
				if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
					Class clazz = PanelBaseResponse.class;
					Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
					ParameterizedTypeImpl type = new ParameterizedTypeImpl(clazz, new Type[]{types[0]});
					PanelBaseResponse<Result> parsedResponse = gson.fromJson(s, type);
					if (panelBaseResponse.getData() == null) {
						// With no data field, for example {"method":"m","status":0}, the whole
						// response object is handed over as Result.
						onSuccess((Result) gson.fromJson(s, panelBaseResponse.getClass()));
					} else {
						onSuccess(parsedResponse.getData());
					}
				} else {
					onSuccess((Result) gson.fromJson(s, panelBaseResponse.getClass()));
				}
				break;
			case 1:
				break;
			default:
				onStatusError(gson.fromJson(s, panelBaseResponse.getClass()));
				break;
		}

	}

	public abstract void onFailure(Exception exception);

	public abstract void onSuccess(Result result);

	public abstract void onStatusError(PanelBaseResponse panelBaseResponse);
}

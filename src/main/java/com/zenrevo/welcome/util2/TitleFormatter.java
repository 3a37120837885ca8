/*
 * Lazily created singleton whose one method builds a title from the title_button string resource,
 * a space, and text supplied by the caller.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.util.Log;

import com.zenrevo.welcome.R;

public class TitleFormatter {

	public final String TAG = TitleFormatter.class.toString();
	private static TitleFormatter instance;

	private TitleFormatter() {

	}

	public static TitleFormatter getInstance() {
		if (instance == null) {
			instance = new TitleFormatter();
		}
		return instance;
	}
	
	/**
	 * Example: with title_button set to "Open" and chn set to "Hall 1", it returns "Open Hall 1".
	 * Null arguments are logged before the string is built.
	 */
	public String formatTitle(Context ctx, String chn) {
		if (ctx == null || chn == null) {
			Log.i(TAG, "ctx = " + ctx + " chn = " + chn);
		}
		String str = ctx.getString(R.string.title_button) + " " + chn;
		return str;
	}



}

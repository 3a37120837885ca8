/*
 * Builds the settings screen: a title bar, rows that open the language, ringtone and black-list
 * screens, and three checkboxes whose states are read from stored settings and written back on
 * change. Ring repeat is stored in the Linphone config under section "app". The upgrade tip is
 * stored in default shared preferences as "upgrade_notshowtime", and the license tip in LoginPrefs
 * as "LicenseDialog". The other-ringtone and black-list rows are shown only when IPGWCompatibility
 * reports support for them. All clicks go through the single onClick switch on view IDs.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.api.WelcomeJni;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.config.IPGWCompatibility;

import org.linphone.LinphoneSettings;
import org.linphone.core.Config;

public class SettingActivity extends Base2Activity implements View.OnClickListener {

	public LinphoneSettings linphoneManager;

	public AppCompatCheckBox ringRepeatBox;
	private AppCompatCheckBox upgradeTipBox;
	private AppCompatCheckBox licenseTipBox;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gw_setting;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		initTitleBar();
		initSettingItems();
	}

	@Override
	protected void initListeners() {

	}

	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(R.string.talk_menu_settings);

		ImageView backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(this);
		backImageView.setImageResource(R.drawable.abb_back);
	}

	private void initSettingItems() {
		// Kept in a field so the ring-repeat listener can fetch the config again on each change.
		linphoneManager = LinphoneSettings.getInstance();

		RelativeLayout languageLayout = (RelativeLayout) findViewById(R.id.language);
		languageLayout.setOnClickListener(this);

		RelativeLayout callRingtoneLayout = (RelativeLayout) findViewById(R.id.call_ringtone);
		callRingtoneLayout.setOnClickListener(this);

		RelativeLayout smsRingtoneLayout = (RelativeLayout) findViewById(R.id.sms_ringtone);
		smsRingtoneLayout.setOnClickListener(this);

		RelativeLayout otherRingtoneLayout = (RelativeLayout) findViewById(R.id.other_ringtone);
		otherRingtoneLayout.setOnClickListener(this);
		if (IPGWCompatibility.shareInstance().isSupportOtherRingtone()) {
			otherRingtoneLayout.setVisibility(View.VISIBLE);
		} else {
			otherRingtoneLayout.setVisibility(View.GONE);
		}
		
		RelativeLayout showYRLayout = (RelativeLayout) findViewById(R.id.showYR);
		showYRLayout.setOnClickListener(this);

		RelativeLayout blackListLayout = (RelativeLayout) findViewById(R.id.black_list);
		blackListLayout.setOnClickListener(this);
		if (IPGWCompatibility.shareInstance().isSupportBlackList()) {
			blackListLayout.setVisibility(View.VISIBLE);
		} else {
			blackListLayout.setVisibility(View.GONE);
		}

		ringRepeatBox = findViewById(R.id.gw_setting_cb_ring_repeat);
		Config lc = linphoneManager.getConfig();
		// When the config is missing, the box keeps its layout default. A missing key in a present
		// config reads as true.
		if (lc != null) {
			boolean isChecked = lc.getBool("app", "setting_ring_repeat", true);
			// Each box is set before its listener is attached, so loading the stored value does
			// not write it straight back. The upgrade and license boxes keep the same order.
			ringRepeatBox.setChecked(isChecked);
		}else {
			Logger.log(TAG,"lpConfig null");
		}
		ringRepeatBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// The config is looked up again at change time, and the change is dropped if the
			// config is still null.
			Config config = linphoneManager.getConfig();
			if (config != null) {
				config.setBool("app", "setting_ring_repeat", isChecked);
			}
		});

		//Version check
		upgradeTipBox = (AppCompatCheckBox) findViewById(R.id.gw_setting_cb_upgrade_tip);
		boolean isUpCheckEnable = CallUtils.isUpgradeNoticeDue(this);
		// The box shows the inverse of CallUtils.isUpgradeNoticeDue: checked when that call
		// returns false.
		upgradeTipBox.setChecked(!isUpCheckEnable);

		upgradeTipBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this.context);
				// Checking stores 0 and unchecking stores the current time in milliseconds. commit
				// writes synchronously before the listener returns.
				mPref.edit().putLong("upgrade_notshowtime", isChecked?0L:System.currentTimeMillis()).commit();
			}
		});

		//License check
		licenseTipBox = (AppCompatCheckBox) findViewById(R.id.gw_setting_cb_license_tip);
		long licensePspTerm = LoginPrefs.getLong3("LicenseDialog", 0L);
		// Checked exactly when CommonUtils.isNotAfterNow is false for the stored value. An absent
		// key reads as 0.
		licenseTipBox.setChecked(!CommonUtils.isNotAfterNow(licensePspTerm));
		licenseTipBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					LoginPrefs.putLong("LicenseDialog", 0L);
				} else {
					// Unchecking stores a time one month from now, computed by
					// CommonUtils.addMonths. Checking stores 0, as the upgrade box does.
					LoginPrefs.putLong("LicenseDialog", CommonUtils.addMonths(System.currentTimeMillis(), 1));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				finish();
				break;
			}
			case R.id.language: {
				startActivity(new Intent(this, GWSettingLanguageActivity.class));
				break;
			}
			case R.id.call_ringtone: {
				Intent intent = new Intent(this, GWRingtoneSettingActivity.class);
				// The "type" extra tells GWRingtoneSettingActivity which ringtone to edit: 1 for
				// calls, 2 for the sms row, 3 for the other-ringtone row.
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			}
			case R.id.sms_ringtone: {
				Intent intent = new Intent(this, GWRingtoneSettingActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			}

			case R.id.other_ringtone: {
				Intent intent = new Intent(this, GWRingtoneSettingActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			}
			case R.id.showYR: {
				// Joins the bind broadcast address and port from WelcomeJni as "address:port" and
				// only logs the result. This row opens no screen.
				String address=WelcomeJni.getInstance().gwYrGetBindBroadcastAddr()+":"+WelcomeJni.getInstance().gwYrGetBindBroadcastPort();
				LogUtil.logWarning("***wp  adds",address);
				break;
			}
			case R.id.black_list: {
				startActivity(new Intent(this, GWBlackListActivity.class));
				break;
			}
			default: {
				break;
			}
		}
	}
}

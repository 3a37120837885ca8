/*
 * Hosts the app's four-tab main screen and connects the SIP core, the polling service, the XMPP
 * connection and the firmware-upgrade managers. onCreate sends the user back to
 * LinphoneLauncherActivity when LinphoneManager is not instantiated. Otherwise initServices
 * configures the core and registers CoreEventListener, and then tabs, receivers, upgrade
 * callbacks, presenters and two repeating XMPP timers are set up. SIP messages, DTMF and
 * call-state changes arrive through CoreEventListener, while XMPP results arrive as EventBus
 * events on the main thread; both update the device DAOs and show dialogs, toasts or
 * notifications. onDestroy undoes the registrations, cancels the timers and detaches the core
 * listener on a background thread.
 */
package com.zenrevo.welcome.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.request.KeyInfo;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.activity.base.BaseActivity;
import com.zenrevo.welcome.activity.buildhouse.GWBuildingUpnpActivity;
import com.zenrevo.welcome.adaption.bean.DESPairedBean;
import com.zenrevo.welcome.api.OpenSSLJni;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.k.model.BooleanHolder;
import com.zenrevo.welcome.k.model.TwoStringHolder;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.presenter.DeviceDiscoveryPresenter;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.presenter.FirmwareUpgradePresenter;
import com.zenrevo.welcome.presenter.FirmwareUpgradePresenter2;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CertificateUtil;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.DeviceUuidUtil;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LanguageUtil;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.MulticastReceiver;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GlobalUpgradeManager;
import com.zenrevo.welcome.config.HistoryManager;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.config.IPGWCompatibility;
import com.zenrevo.welcome.config.LinphoneMessageEvent;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.UpgradeManager;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.ACUpgradeDAO;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.db.DAOManager;
import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.device.QRConfig;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.model.ConnectionStub;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.model.NetworkPlaceholder;
import com.zenrevo.welcome.model.StringPair;
import com.zenrevo.welcome.receive.SystemLocaleChangeReceiver;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.APPVersionBean;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.zenrevo.welcome.service.ac.AcGlobalMessageHintService;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.LicenseUtil;
import com.zenrevo.welcome.util2.UpgradeResultHelper;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.DeviceBeanHolder;
import com.zenrevo.welcome.xmpp.result.EmptyBeanA;
import com.zenrevo.welcome.xmpp.result.EmptyHolder;
import com.zenrevo.welcome.xmpp.result.EmptyMessage;
import com.zenrevo.welcome.xmpp.result.EmptyPayload;
import com.zenrevo.welcome.xmpp.result.FlagHolder;
import com.zenrevo.welcome.xmpp.result.GetAllErrorEvent;
import com.zenrevo.welcome.xmpp.result.GetAllEvent2;
import com.zenrevo.welcome.xmpp.result.IntHolder;
import com.zenrevo.welcome.xmpp.result.LicenseListResult;
import com.zenrevo.welcome.xmpp.result.MessageActionResult;
import com.zenrevo.welcome.xmpp.result.NameCountPair;
import com.zenrevo.welcome.xmpp.result.PresenceChangedEvent;
import com.zenrevo.welcome.xmpp.result.StringHolder;
import com.zenrevo.welcome.xmpp.result.StubHolder;
import com.zenrevo.welcome.xmpp.result.UserPwdResult;
import com.zenrevo.welcome.xmpp.result.XmppConnectionEvent;
import com.zenrevo.welcome.xmpp.resp.AcGetLicenseResponse;
import com.google.gson.Gson;
import com.lorrovia.sdk.ubform.UbFormManager;
import com.lorrovia.sdk.ubform.InitializationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.BluetoothManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSettings;
import org.linphone.NetworkManager;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.abb.PortalManager;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;
import org.linphone.mediastream.Version;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The tab-change callback recolours the tab highlights. The initialization callback fires after
 * initFeedback hands this activity to UbFormManager.initialize.
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, InitializationListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();

	ImageView tabIconView;
	/**
	 * Launch-intent extra; when true, onCreate offers to re-save the client certificate and key.
	 */
	public static String certModifiedKey = "IS_CERT_MODIF";
	/**
	 * Default-preferences key that records license acceptance, checked together with the version
	 * stored by LicenseUtil.
	 */
	public static String agreeLicenseKey = "IS_AGREE_LICENSE";

	/**
	 * Launch-intent extra read in onStart; a non-empty value is shown in an alarm dialog.
	 */
	public static String notifyKey = "notify";
	/**
	 * Intent extra read by handleIntentMessage; it takes precedence over the plain "content"
	 * extra.
	 */
	public static String gcmContentKey = "gcm_content";
	private SharedPreferences prefs;

	/**
	 * Parallel to ringtoneResIds: entry i is the file name that resource i is copied to, so both
	 * arrays must keep the same length and order. Entry 0 is the default for every ringtone
	 * setting.
	 */
	private static final String[] ringtoneFiles = {
			"ringtone_01_1600.wav",
			"ringtone_02_1600.wav",
			"ringtone_03_1600.wav",
			"ringtone_04_1600.wav",
			"ringtone_05_1600.wav"
	};

	private static final int[] ringtoneResIds = {
			R.raw.ringtone_01_1600,
			R.raw.ringtone_02_1600,
			R.raw.ringtone_03_1600,
			R.raw.ringtone_04_1600,
			R.raw.ringtone_05_1600
	};

	private RemoveDialogReceiver mRemoveDialogReceiver;
	private ConfirmDialog mLevelPushDialog;
	private Dialog mRemoveDialog;
	private SystemLocaleChangeReceiver localeReceiver;
	private NetworkManager networkManager;
	private IntentFilter networkFilter;


	/**
	 * 异常事件防抖
	 */
	private Map<String, Long> mUserExpiredTimes = new HashMap<>();

	/**
	 * Runs once the feedback SDK has initialized. It adds the app version prefix and the strings
	 * "True" or "False" for IP-gateway pairing to the SDK's custom variables, then reports the
	 * main screen.
	 */
	@Override
	public void onLorroviaInitialized() {
		Logger.info(TAG, "onLorroviaInitialized");
		UbFormManager ubFormManager = UbFormManager.instance;

		// The map is changed in place and then passed back through setCustomVariables, so
		// variables that are already set are kept.
		HashMap eventName = ubFormManager.getCustomVariables();
		eventName.put(getString(R.string.ubform_custom_variable_name),getVersionPrefix());
		eventName.put("IP_gateway",IPGWCompatibility.shareInstance().hasPairedWithIPGW() ? "True" : "False");
		Logger.info(TAG, "event:" + eventName);

		ubFormManager.setCustomVariables(eventName);
		ubFormManager.sendEvent(this, getString(R.string.ubform_screen_name));
	}

	/**
	 * A null NetworkInfo counts as disconnected and takes the else branch. On a connection, the
	 * local gateway is reconnected only after both the XMPP binder and the presenter exist; the
	 * event can arrive before either one is ready.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkEvent(NetworkInfoHolder holder) {
		NetworkInfo networkInfo = holder.networkInfo;
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			Logger.info(TAG, "onNetworkEvent mXMPPService=" + xmppBinder + " mACPresenter=" + acPresenter);
			if (xmppBinder != null && acPresenter != null) {
				acPresenter.setRemoteParams(xmppBinder);
				acPresenter.connectToLocalGateway(true);
			}
		} else {
			// Without a connection the DES access points are marked unavailable, so they are not
			// treated as reachable.
			DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
			dao.setAvailableForDesAP(false);
		}
	}

	@Override
	protected void onXmppConnected() {
		super.onXmppConnected();
		loginRemoteIfNeeded();
		acPresenter.setRemoteParams(xmppBinder);
		acPresenter.connectToLocalGateway(false);
		deviceManager.setRemoteParams(
				xmppBinder,
				null,
				ownPortalUuid,
				portalUserName,
				portalUserId,
				PortalManager.getInstance().decryptString(MainActivity.this, friendlyName));
		remoteController.setRemoteParams(xmppBinder);


		// Requests the upgrade list for all devices now that a connection exists.
		desController.getAllUpgrade(xmppBinder);
	}

	/**
	 * Called only from initServices, and only when LinphoneService reports ready. It prepares
	 * certificate files, the portal URL, config parsers and default ringtones.
	 */
	protected void initLinphoneServices() {
		LogUtil.logWarning("onServiceReady BuschJaegerActivity");
		if (Version.sdkAboveOrEqual(11)) {
			BluetoothManager.getInstance().init(); // Requires API 11
		}

		// If the root CA copy fails, the exception is swallowed and startup continues without it.
		try {
			copyRawToFile(R.raw.rootca, "rootca.pem");
		} catch (IOException e) {

		}


		final LinphoneSettings settings = LinphoneSettings.instance();
		settings.getConfig().setString("sip", "client_cert_chain", PortalManager.getClientCertFilename(getFilesDir()));
		settings.getConfig().setString("sip", "client_cert_key", PortalManager.getClientKeyFilename(getFilesDir()));

		HistoryManager.init(getApplicationContext());

		Logger.info(TAG, "init portalmanager MainActivity 2");
        PortalManager.getInstance().init(getFilesDir().getAbsolutePath());
        // The SIP config value wins over the built-in default. An empty string leaves
        // PortalManager's current URL unchanged.
        String portalURL = settings.getConfig().getString("app", "portal_url" ,"https://api.portal.example");
        Logger.info(TAG, "portalURL = " + portalURL);
		if(portalURL.length() > 0) {
			PortalManager.setPortalURL(portalURL);
		}

		// init config parsers
		ConfigParser.init(getApplication());
		LinphoneService.instance().refreshAccounts();

		LinphoneSettings.instance().setServiceEnabled(true);
		LinphoneSettings.instance().setAutoStartEnabled(true);


		Core lc = LinphoneManager.getCoreOrNull();
		if (lc != null) {
			ConfigParser.registerAll(lc);
		}


		// Each ringtone is copied on its own, so one failed copy neither stops the others nor
		// aborts startup.
		for (int i = 0; i < ringtoneFiles.length; ++i) {
			final String fileName = ringtoneFiles[i];
			final int resId = ringtoneResIds[i];
			final String path = getFilesDir().getAbsolutePath() + "/" + fileName;
			try {
				copyRawIfMissing(resId, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Fills in each ringtone setting that has no value yet with the first bundled file. Values
		// the user has set are never overwritten.
		if (settings.getRingtone(null) == null) {
			settings.setRingtone(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + ringtoneFiles[0]);
		}
        final String level_push_button_ringtone = settings.getConfig().getString("app", "level_push_button_ringtone", null);
        if (level_push_button_ringtone == null) {
            settings.getConfig().setString("app", "level_push_button_ringtone", getApplicationContext().getFilesDir().getAbsolutePath() + "/" + ringtoneFiles[0]);
        }

		if (settings.getMessageRingtone(null) == null) {
			settings.setMessageRingtone(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + ringtoneFiles[0]);
		}
	}


	/**
	 * The existence check uses the full path, but copyRawToFile writes only by file name inside
	 * the app's files directory. Callers must therefore pass paths under getFilesDir(), or the
	 * check and the write would refer to different files.
	 */
	private void copyRawIfMissing(int resId, String path) throws IOException {
		final File file = new File(path);
		if (!file.exists()) {
			copyRawToFile(resId, file.getName());
		}
	}

	/**
	 * tabCount must not be larger than tabActivities or tabIcons; onCreate passes
	 * tabActivities.length.
	 */
	private void setupTabs(final int tabCount) {
		for (int tabIndex = 0; tabIndex < tabCount; ++tabIndex) {
			addTab(tabIndex, tabActivities[tabIndex], tabIcons[tabIndex]);
		}
	}

	private void setupTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * The tag is the tab index as a string, and onTabChanged parses it back. Highlight views are
	 * appended in tab order, so tabHighlightViews.get(i) belongs to tab i. After the loop,
	 * tabIconView points at the last tab's icon.
	 */
	public void addTab(int tabIndex, Class activityClass, int iconResId) {
		String tag = String.valueOf(tabIndex);
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
		tabImageViews.add(imageView);
		tabIconView = (ImageView) view.findViewById(R.id.tab_icon);
		tabIconView.setImageResource(iconResId);
		tabHighlightViews.add(tabIconView);
		spec.setIndicator(view);
		spec.setContent(new Intent(getApplicationContext(), activityClass));
		tabHost.addTab(spec);
	}

	/**
	 * MODE_PRIVATE replaces any existing file. Data is copied in chunks of up to 8048 bytes, and
	 * try-with-resources closes both streams even when a read or write throws.
	 */
	private void copyRawToFile(int rawResourceId, String targetFilename) throws IOException {
		try (FileOutputStream lOutputStream = getApplicationContext().openFileOutput(targetFilename, Context.MODE_PRIVATE);
			 InputStream lInputStream = getApplicationContext().getResources().openRawResource(rawResourceId)) {
			int readByte;
			byte[] buff = new byte[8048];
			while ((readByte = lInputStream.read(buff)) != -1) {
				lOutputStream.write(buff, 0, readByte);
			}
			lOutputStream.flush();
		}
	}

	/**
	 * Lets the Wi-Fi stack deliver multicast packets, which local discovery needs. The lock is
	 * held for the activity's lifetime and released in onDestroy.
	 */
	private void acquireMulticastLock() {
		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}

	/**
	 * Holds the activity weakly because LinphoneManager keeps this callback beyond the activity.
	 * Once the activity is collected, rejectCall returns false, so calls are no longer rejected.
	 * onDestroy clears the field.
	 */
	static class SipAuthCallbackHolder implements LinphoneManager.SipAuthCallback {
		WeakReference<MainActivity> activityRef;
		SipAuthCallbackHolder(MainActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public boolean rejectCall(String inUsername) {
			MainActivity activity = activityRef.get();
			if (activity == null) return false;

			return CallUtils.rejectBlacklistedCall(activity.prefs, inUsername);
		}
	}

	/**
	 * Holds the activity through a WeakReference; initServices adds it to the core and onDestroy
	 * removes it.
	 */
	static class CoreEventListener extends CoreListenerStub {
		WeakReference<MainActivity> activityRef;

		CoreEventListener(MainActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {
			Logger.info(TAG, "MainCoreListener回调  -->    接收到的消息");
			Logger.info(TAG, "接收到的消息 ：  \n " + message.getText()+" \n "+ message.getFromAddress().asStringUriOnly());
			if (message.getText() == null) return;
			MainActivity activity = activityRef.get();
			if (activity == null) {
				Logger.info(TAG,"onMessageReceived  -->    拦截1");
				return;
			}

			Core lc = LinphoneManager.getCoreOrNull();
			if (lc == null) {
				Logger.info(TAG,"onMessageReceived  -->    拦截2");
				return;
			}

			LogUtil.logInfo("3tester message received (ignoring):" + message.getText());
			EventBus.getDefault().post(new LinphoneMessageEvent(message.getText()));


			// Only "levelpush" and "ListChanged" are acted on; other cmd values are ignored. A
			// missing "cmd" throws JSONException, which is caught, so the global upgrade manager
			// still sees the message.
			if (GatewayCommander.getInstance().parseSipMsg(message.getText()) == 1) {
				try {
					JSONObject object = new JSONObject(message.getText());
					String cmd = object.getString("cmd");
					switch (cmd) {
						case "levelpush":
							activity.showLevelPushForDomain(message.getFromAddress().getDomain());
							break;
						case "ListChanged":
							PollService.instance().forcePoll();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				GlobalUpgradeManager.getInstance().onRecvSipMessage(message.getText(), message.getFromAddress().asStringUriOnly());

			} else {


				// The exact text "8" raises the level-push alert. Text such as "c:42" stores the
				// number after the colon: indexOf gives 1, substring(2) is "42", and pendingValue
				// becomes 42.
				if (message.getText().equals("8")) {
					activity.showLevelPushForDomain(message.getFromAddress().getDomain());
				}

				if (message.getText().startsWith("c:")) {
					final String receivedText = message.getText();
					final int pos = receivedText.indexOf(":");
					if (pos > 0) {
						activity.pendingValue = Integer.parseInt(receivedText.substring(pos + 1));
					}
				}
			}


			Logger.info(TAG, "onMessageReceived  -->    有过来");
			//升级消息处理
			ConfigParser configParser = ConfigParser.findByDomain(message.getFromAddress().getDomain());
			UpgradeManager.getInstance().onRecvSipMessage(configParser, message.getText());
		}

		@Override
		public void onDtmfReceived(Core lc, Call call, int dtmf) {
			Logger.info(TAG, "MainCoreListener回调  -->    onDtmfReceived");

			MainActivity activity = activityRef.get();
			if (activity == null) return;

			LogUtil.logWarning("***tester message DTMF received:" + dtmf);
			if (dtmf == 56) {
				activity.showLevelPushForDomain(call.getRemoteAddress().getDomain());
			}
		}

		@Override
		public void onRegistrationStateChanged (Core lc, ProxyConfig proxy, RegistrationState state, String message){
			Logger.info(TAG, "MainCoreListener回调  -->    注册状态改变了");

			LogUtil.logWarning("MainActivity ***onRegistrationStateChanged:" + message);
			ConfigParser.onRegistrationStateChanged(LinphoneManager.getCore(), proxy, state, message);
		}

		@Override
		public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
			Logger.info(TAG, "MainCoreListener回调  -->    呼叫状态改变 ");

			MainActivity activity = activityRef.get();
			if (activity == null) {
				Logger.info(TAG, "MainCoreListener拦截   activity == null");
				return;
			}

			if (lc == null) {
                Logger.info(TAG, "MainCoreListener拦截   lc == null");
            } else {
            	if (LinphoneManager.getInstance().interceptCallState(lc, call, state)) {
            		return;
				}

            	if (LinphoneManager.getInstance().handleCallState(TAG, lc, call, state)) {
            		return;
				}

                if (state == Call.State.IncomingEarlyMedia || state == Call.State.IncomingReceived) {
                    // An incoming state without a current call returns before gateway selection
                    // and before the surveillance screen is opened.
                    Call currentCall = lc.getCurrentCall();
                    if (currentCall == null) {
                        return;
                    }
                    try {
                        String domain = lc.getCurrentCall().getRemoteAddress().getDomain();

                        // A literal IP domain selects the GlobalIP gateway by address, and any
                        // other domain selects by SIP domain, so later requests go to the gateway
                        // that is calling. Any exception here is ignored.
                        if (CommonUtils.isIpAddress(domain)) {
                            GatewaySelector.selectGlobalIp(domain);
                        } else {
                            GatewaySelector.selectBySipDomain(domain);
                        }
                    } catch (Exception ex) {
                    }
                } else if (state == Call.State.Error) {
					Reason r = call.getErrorInfo().getReason();
					LogUtil.logError("call error " + call.getErrorInfo().getReason().toString());
					// No active network (type -1) takes precedence over the call's reason. After
					// that, the five unreachable reasons share one message, Busy and
					// PaymentRequired have their own, and any other reason shows nothing.
					if (NetworkUtils.getActiveNetworkType(MyApp.appContext) == -1) {
						ToastUtils.showToast(R.string.alert_no_internet);
					} else if (r.equals(Reason.NoResponse)
							|| r.equals(Reason.Forbidden)
							|| r.equals(Reason.NotAnswered)
							|| r.equals(Reason.NotFound)
							|| r.equals(Reason.IOError)) {
						final String message2 = activity.getString(R.string.alert_door_unavailable);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(message2);
							}
						});
					} else if (r.equals(Reason.Busy)) {
						final String message2 = MyApp.appContext.getString(R.string.alert_door_busy);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(message2);
							}
						});
					} else if (r.equals(Reason.PaymentRequired)) {
						//付款要求错误
						final String message2 = MyApp.appContext.getString(R.string.alert_notice_verification_does_not_police_area);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(message2);
							}
						});
					}
				}
			}

			// Checked after error handling but before the video screen; a true result ends
			// processing, so a blocked call never opens the surveillance screen.
			if (CallUtils.rejectBlacklistedIncomingCall(activity.prefs)) {
				LogUtil.logInfo("call have blocked");
				return;
			}

			// Any active, outgoing or incoming state tries to open the surveillance screen;
			// startVideoActivity itself ignores repeats while inSurveillance is set.
			if (CallUtils.isActiveState(state) || CallUtils.isOutgoingState(state)
					|| CallUtils.isIncomingEarlyMediaState(state) || CallUtils.isIncomingReceivedState(state)) {
				LogUtil.logInfo(TAG, "startVideoActivity 239");
				activity.startVideoActivity(state);
			} else if (CallUtils.isCallEnded()) {
				// Clearing the flag when the call ends lets the next call open the surveillance
				// screen again.
				LinphoneService.inSurveillance = false;
			}

			LogUtil.logInfo(TAG, "oem: Call state changed "+state.toString());
		}
	}

	/**
	 * Only the "action_level_call" action is handled. Its "extra_content" text is shown directly
	 * and no ringtone is started, unlike showLevelPushForDomain. initServices and onNewIntent call
	 * it.
	 */
	private void handleActionIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.equals("action_level_call")) {
			final String ringtoneText = intent.getStringExtra("extra_content");
			showLevelPushAlert(ringtoneText);
		}
	}

	/**
	 * Starts the level-push ringtone, then picks the alert text. An IP domain uses the first
	 * GlobalIP config whose proxy state prints as "LOCAL". Any other domain uses the config found
	 * for that domain. If neither yields text, a string resource is used. The dialog is posted to
	 * the UI thread so that callers off that thread can use this method.
	 */
	private void showLevelPushForDomain(String domain) {
		LinphoneManager.getInstance().startLevelPushRingtone();
		String ringtoneText = null;
		if (CommonUtils.isIpAddress(domain)) {
			for (ConfigParser conf : ConfigParser.all()) {
				if ("GlobalIP".equals(conf.getSystemType())) {
					if (conf.getProxyConState().toString().equals("LOCAL")) {
						ringtoneText = conf.getLevelPushbutton();
						break;
					}
				}
			}
		} else {
			final ConfigParser parser = ConfigParser.findByDomain(domain);
			ringtoneText = parser.getLevelPushbutton();
		}

		if (ringtoneText == null) {
			ringtoneText = getString(ResourceUtil.getStringId("level_push_button_ringtone_settings"));
		}
		final String msg = ringtoneText;
		LogUtil.logWarning("tester message show AlertDialog, buschJaegerActivity");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLevelPushAlert(msg);
			}
		});
	}

	/**
	 * The receiver is kept in a field so unregisterLocaleReceiver can remove it in onDestroy.
	 */
	private void registerLocaleReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		localeReceiver = new SystemLocaleChangeReceiver();
		registerReceiver(localeReceiver, filter);
	}

	/**
	 * Used by onStart for the notify extra; the dialog has only an OK button with no action
	 * attached.
	 */
	public void showAlarmDialog (String message) {
		ConfirmDialog dialog = new ConfirmDialog(this, message , R.string.key_dialog_ok, null, true);
		dialog.show();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Suppresses the OTA dialog after it has been shown once for this activity instance and while
	 * it is still on screen. The third check shifts the "upgrade_notshowtime" preference (0 when
	 * unset) by one month with CommonUtils.addMonths; if isNotAfterNow returns true for that time,
	 * the dialog is suppressed.
	 */
	private boolean shouldShowOtaDialog() {
		if (otaDialogShown) {
			Logger.info(TAG, "hasShowNewOTAVerDialog " + "升级为true");
			return false;
		} else if (otaDialog != null && otaDialog.isShowing()) {
			Logger.info(TAG, "hasShowNewOTAVerDialog " + "不为null " + " 同时 正在显示");
			return false;
		} else {
			final long nowTime = CommonUtils.addMonths(PreferenceManager.getDefaultSharedPreferences(this).getLong("upgrade_notshowtime", 0), 1);
			if (CommonUtils.isNotAfterNow(nowTime)) {
				Logger.info(TAG, "hasShowNewOTAVerDialog " + " 设置了一个月不再提示");
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Four sources can trigger this: the IP-gateway and global upgrade callbacks, the CCTV flag
	 * and the access-control upgrade list. They share one dialog. Its button opens
	 * GWSelectOTATypeActivity with the three boolean fields as they are at click time, so a flag
	 * set after the dialog appears is still passed. hasAcUpgrade is not passed.
	 */
	public void showNewOtaDialog() {
		final String TAG1 = TAG;
		Logger.info(TAG1, "进来 showNewOTAVersionDialog 的方法了");
		if (!shouldShowOtaDialog()) {
			return;
		}
		Logger.info(TAG1, "DES 新版提示框...");
		otaDialog = new UpgradeDialog(this, MyApp.appContext.getString(R.string.ota_prompt_update_select_upgrade),
				R.string.key_dialog_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				final Intent intent = new Intent(MainActivity.this, GWSelectOTATypeActivity.class);
				intent.putExtra("global", globalNeedUpgrade);
				intent.putExtra("ipgw", ipgwNeedUpgrade);
				intent.putExtra("cctv", cctvNeedUpdate);
				startActivity(intent);
			}
		}, true, false);

		otaDialog.show();
		// Set right after show(), so shouldShowOtaDialog blocks every later request for the life
		// of this activity.
		otaDialogShown = true;
	}

	private UpgradeDialog otaDialog;
	private boolean otaDialogShown;

	/**
	 * The Linphone check must come first: without an instantiated manager, the activity finishes
	 * and relaunches through LinphoneLauncherActivity with the same intent extras. Later steps
	 * rely on this order. setupTabHost runs before setupTabs. loadLoginInfo fills the identity
	 * fields that onXmppConnected uses. The presenters exist before the XMPP timers, which use
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAppOnForeground = true;
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d(TAG, "locale language " + language);
		setContentView(R.layout.activity_mainbuschjaeger);
		// Resets shared UI flags that may still be set from an earlier run of the activity.
		DialogHelper.loadingShowing = false;
		LoginPrefs.putValue("qrIsShow", Boolean.FALSE);
		boolean isLinphoneInitialized = LinphoneManager.isInstanciated();
		Logger.info(TAG, "LinphoneManager.isInstanciated():" + isLinphoneInitialized);
		if (!isLinphoneInitialized) {
			finish();
			startActivity(getIntent().setClass(this, LinphoneLauncherActivity.class));
			return;
		}

		final Intent intent = getIntent();
		initServices(intent);
		bindRoosterService();
		checkAppVersion();
		handleXmppDialogIntent(intent);


		CallUtils.enableMenuKey(this);

		setupTabHost();
		loadLoginInfo();
		setupTabs(tabActivities.length);

		initFeedback();

		acquireMulticastLock();

		mActionReceiver = new ActionReceiver();
		// 291 is the request code that onActivityResult checks to report the overlay permission
		// result.
		checkOverlayPermission(291);

		mRemoveDialogReceiver = new RemoveDialogReceiver();
		// A local broadcast with this action opens the account-removal dialog; onDestroy
		// unregisters the receiver.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(mRemoveDialogReceiver, new IntentFilter("com.zenrevo.welcome.SHOW_REMOVE_DIALOG"));

		// Of these callbacks, only onShowUpgraderesult and onNeedUpgrade act; the others only log.
		// The instance is kept in a field so onDestroy can remove the same object.
		this.upgradeCallback = new UpgradeManager.OnShowCallback() {
            @Override
            public void onShowUpgraderesult(ConfigParser parser, int ota, ArrayList<UpgradeManager.IPGWUpgradeStatus> ipgwDeviceList) {
                Logger.info(TAG, "升级  onShowUpgraderesult ");
                UpgradeResultHelper.showUpgradeResult(MainActivity.this, parser, ota);
            }

            @Override
            public void onShowNewVersionDialog(ConfigParser parser, String version, DialogInterface.OnClickListener listener) {
                Logger.info(TAG, "升级  IPGetway 新版本提示框1 ");
            }

            @Override
            public void onShowStartUpgrade(UpgradeManager.IPGWUpgradeStatus status) {
                Logger.info(TAG, "升级  在显示升级状态 ");

            }

            @Override
            public void onUpdatenotifyTimeout(List<UpgradeManager.IPGWUpgradeStatus> ipgwDeviceList) {
                Logger.info(TAG, "升级  onUpdatenotifyTimeout" + ipgwDeviceList);
            }

            @Override
            public void onUpdateresultTimeout(List<UpgradeManager.IPGWUpgradeStatus> ipgwDeviceList) {
                Logger.info(TAG, "升级   onUpdateresultTimeout ");
            }

            @Override
            public void onUpdatenotify(List<UpgradeManager.IPGWUpgradeStatus> ipgwDeviceList) {
                Logger.info(TAG, "升级  onUpdatenotify ");
            }

            @Override
            public void onNeedUpgrade(boolean canUpgrade) {
                Logger.info(TAG, "升级  onNeedUpgrade isIpgwNeedUpdate " + canUpgrade);
                // The flag is kept so the OTA dialog's button can pass it on as the "ipgw" extra.
                ipgwNeedUpgrade = canUpgrade;
                //有需要升级的固件,弹出提示框
                if (ipgwNeedUpgrade)
                    showNewOtaDialog();
            }
        };

        UpgradeManager.getInstance().addOnShowCallback(upgradeCallback);

		// Only onNeedUpgrade acts, by setting globalNeedUpgrade and possibly raising the OTA
		// dialog; the other methods do nothing.
		globalUpgradeCallback = new GlobalUpgradeManager.OnShowCallback() {
            @Override
            public void onShowNewVerDialog() {

            }

            @Override
            public void onDownloadprogress(OTADeviceBean otaDeviceBean, int progress) {

            }

            @Override
            public void onNeedUpgrade(boolean canUpgrade) {
                globalNeedUpgrade = canUpgrade;
                if (globalNeedUpgrade)
                    showNewOtaDialog();
                Logger.info(TAG, "onNeedUpgrade isGlobalNeedUpdate " + canUpgrade);
            }

            @Override
            public void onUpdatelist(List<OTADeviceBean> updateList) {

            }

            @Override
            public void onStartupdatenow(OTADeviceBean otaDeviceBean, String url, String md5) {

            }

            @Override
            public void onReportfailed(String code, String updateid) {

            }

            @Override
            public void onReportdone(String code, String updateid, String result) {

            }

            @Override
            public void onSenddetail(String code, String updateid) {

            }

            @Override
            public void onStartdownloadnow(OTADeviceBean otaDeviceBean) {

            }

            @Override
            public void startGetProgress(OTADeviceBean otaDeviceBean) {

            }

            @Override
            public void onUpdatelistTimeout() {

            }
        };

        GlobalUpgradeManager.getInstance().addOnShowCallback(globalUpgradeCallback);

		// When the launch intent reports a modified certificate, the OK button re-saves the client
		// certificate and key on the thread pool, which keeps the file work off the UI thread.
		if (intent.getBooleanExtra(certModifiedKey, false)) {
            DialogHelper.showMessage(this, "cert was modified", R.string.key_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
					ThreadPoolManager.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							CertificateUtil.saveClientCertAndKey(MainActivity.this);
						}
					});
				}
            });
        }

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
		boolean isAgree = p.getBoolean(agreeLicenseKey, false);
		String licenseVersion = LicenseUtil.getLicenseAgreeVersion(this);
		final String currentVersion = LicenseUtil.getAppVersion(this);

		// Shown when the license was never accepted or was accepted for another app version; the
		// version comparison ignores case. For example, acceptance stored for "2.1.0" while
		// "2.2.0" is running shows the dialog again. Accepting stores both the flag and the
		// current version. The other button finishes the activity. The dialog cannot be cancelled.
		if (!isAgree || !licenseVersion.equalsIgnoreCase(currentVersion)) {
			final UpgradeDialog dialog = new UpgradeDialog(this, getString(R.string.license_usage_leagal_text), R.string.key_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					p.edit().putBoolean(agreeLicenseKey, true).commit();
					LicenseUtil.setLicenseAgreeVersion(MainActivity.this, currentVersion);
					UbFormManager.instance.sendEvent(getApplicationContext(), getString(R.string.ubform_usage_policy_screen));
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					MainActivity.this.finish();
				}
			}, false, true, false, true, false);

			dialog.setCancelable(false);
			dialog.show();
		}

		String model = android.os.Build.DEVICE + " model:" + android.os.Build.MODEL;
		Logger.info("builddevice", model);

		// Receivers and the EventBus registration come before the presenters and timers.
		// Everything registered here is released in onDestroy.
		registerNetworkReceiver();
		registerLocaleReceiver();
		EventBus.getDefault().register(this);
		desController = new FirmwareUpgradePresenter(this, null);
		acPresenter = new DeviceDiscoveryPresenter(null, this);
		deviceManager = DeviceListManager.getInstance(this);
		deviceManager.onCreate();
		remoteController = new FirmwareUpgradePresenter2(this, null);
		// Local gateways are checked every 20 s and the remote login every 10 s. Both tasks are
		// cancelled in onDestroy.
		startLocalXmppTimer();
		startRemoteXmppTimer();
		handleIntentMessage(getIntent());
		showBackgroundRunHint();
		cleanUpTempFiles();
		checkStoragePermission();
	}

	private FirmwareUpgradePresenter desController;
	private FirmwareUpgradePresenter2 remoteController;
	private DeviceDiscoveryPresenter acPresenter;
	private WifiManager.MulticastLock multicastLock;

	private String notificationName;

	private DeviceListManager deviceManager;
	private boolean hasAcUpgrade;
	private boolean cctvNeedUpdate;
	private boolean remoteAuthenticatedHandled;
	private ConfirmDialog revokeDialog;

	/**
	 * Deletes the whole image history directory each time the activity is created; nothing happens
	 * if it does not exist.
	 */
	private void cleanUpTempFiles() {
		final String path = FileUtils2.getImageHistoryPath(this);
		File file = new File(path);
		if (!file.exists()) return;
		FileUtils2.deleteRecursively(new File(path));
	}

	/**
	 * On API 23 and later without read-storage permission, an explanation dialog asks for it with
	 * request code 1, and the certificate check runs later in onRequestPermissionsResult.
	 * Otherwise the check runs at once.
	 */
	private void checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				DialogHelper.showMessage(this, getString(R.string.alarm_request_permission_msg),
						R.string.key_dialog_ok, (dialog, which) -> requestStoragePermission(dialog, which));
				return;
			}
		}
		checkCertificates();
	}

	/**
	 * Passing this as the listener is what later triggers onLorroviaInitialized; debug output is
	 * turned off.
	 */
	private void initFeedback() {
		String appId = getString(R.string.lorrovia_app_id);
		Logger.info(TAG, "initFeedback, appid = " + appId);
		UbFormManager feedbackManager = UbFormManager.instance;
		feedbackManager.initialize(getApplicationContext(), appId, null, this);
		feedbackManager.setDebugEnabled(false);
		feedbackManager.setDebuggable(false);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void requestStoragePermission(DialogInterface dialog, int which) {
		requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
	}

	/**
	 * The portal user name is the SIP user name with the GRUU and the one character before it cut
	 * off the end. For example, "alice_XYZ" with GRUU "XYZ" gives substring(0, 9 - 3 - 1) =
	 * "alice". A user name that is not longer than the GRUU plus one leaves it empty, and then
	 * portalUserId also stays empty.
	 */
	protected void loadLoginInfo() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		friendlyName = prefs.getString("friendly_name", "");
		ownPortalUuid = prefs.getString("own_portal_uuid", "");

		String uuid = PortalManager.getInstance().getGruu();
		String username = prefs.getString("sip_username", "");
		portalUserName = "";
		if (username != null && uuid != null && username.length() > uuid.length() + 1) {
			portalUserName = username.substring(0, username.length() - uuid.length() - 1);
		}
		Logger.info(TAG, "Login portal user name: " + portalUserName);

		portalUserId = "";
		if(!TextUtils.isEmpty(portalUserName)){
			portalUserId = DeviceUuidUtil.getDeviceUuid(this);
		}
	}

	private ActionReceiver mActionReceiver;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPushMessageEvent(StubHolder msg) {
		// 得到ACTIVITY_SERVICE服务的实例对象
		ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = mActivityManager.getRunningAppProcesses();
		if (appProcessInfos == null) {
			Logger.info("aaa", "isRunning=后台" + "86");
		}
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			if (appProcessInfo.processName.equals(packageName)){
				if (appProcessInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					Logger.info(TAG, "设备运行在前台..");

					msg.getLabel();
					throw new NullPointerException();
				}
			}
		}

	}

	/**
	 * Stores the new gateway credentials on the entry with the same serial number; an unknown
	 * serial skips the update. Either way, the local gateway connection is retried with reconnect
	 * set to true.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceivUserPwdEvent(UserPwdResult result) {
		Logger.info(TAG, "receive onReceiveUpgradeEvent");
		String pwd = result.result.getData().getPassword();
		String userName = result.result.getData().getUsername();
		DeviceBean bean = ACGatewayDAO.getDeviceBySerialNo(result.result.getSerialnumber());
		if (bean != null) {
			bean.setUserName(userName);
			bean.setUserPassword(pwd);
			ACGatewayDAO.addDevice(bean);
		}
		Logger.info(TAG, "receive onReceiveUpgradeEvent" + " mACPresenter" + ":" + acPresenter);
		if (acPresenter != null) {

			acPresenter.connectToLocalGateway(true);
		}
	}


	/**
	 * The flag reflects whether ACUpgradeDAO holds any entries; a non-empty list raises the shared
	 * OTA dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveACUpgradeListEvent(EmptyBeanA event) {
		this.hasAcUpgrade = !ACUpgradeDAO.loadAll().isEmpty();
		if (hasAcUpgrade) {
			showNewOtaDialog();
		}
	}

	/**
	 * Only result 301 is acted on, and only for a discovered device whose getIsPair() is 2; that
	 * device is marked unavailable in the device list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveGetAllErrorEvent(GetAllErrorEvent event) {
		Logger.info(TAG, "onReceiveGetAllErrorEvent wipapSn:" + event.serialNo + " result:" + event.result);
		if (event.result == 301) {
			DiscoveryDeviceEntity deviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(event.serialNo);
			if (deviceEntity != null && deviceEntity.getIsPair() == 2) {
				DeviceBean deviceBean = deviceEntity.toDeviceBean();
				deviceManager.setDeviceAvailable(deviceBean.getSerialno(), false);
			}
		}
	}

	/**
	 * Time of the last license toast, used to drop repeats within 2 s.
	 */
	private long lastLicenseToastTime;

	/**
	 * Drops events that arrive less than 2000 ms after the last toast. For example, events at 1000
	 * ms and 2500 ms show one toast. Value 5 selects the "try again later" message; every other
	 * value shows the license-expired message.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public  void onReceiveLicenseEvent(IntHolder intHolder) {
		Logger.info(TAG, "onReceiveLicenseEvent result:" + intHolder.value);
		final long timeNow = System.currentTimeMillis();
		if (timeNow - lastLicenseToastTime < 2000) {
			return;
		}
		lastLicenseToastTime = timeNow;

		if (intHolder.value != 5) {
			ToastUtils.showToast(getString(R.string.make_sure_license_expired));
		} else {
			ToastUtils.showToast(getString(R.string.ac_license_expired_please_try_again_later));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveLockCountdownEvent(EmptyPayload event) {
		AcGlobalMessageHintService.showLockCountdown(this);
	}

	/**
	 * With no binder, messages ending in "wipap" are dropped and others become background
	 * notifications. With a binder, "remote" means a paired DES access point exists and the server
	 * host is connected, and "local" means a stored gateway exists and its IP is connected. For
	 * "action": remote only gives a background notification; local only gives a notification in
	 * the background or a dialog in the foreground; both drop wipap messages; neither shows
	 * nothing. For "upgrade": a background notification, or a foreground dialog when local only.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMessageActionEvent(MessageActionResult result) {

		boolean isWipap = result.message.endsWith("wipap");
		boolean appIsBackground = !MyApp.isForeground;
		String msgTitle =  result.action.getMessage();
		String msgContent = result.action.getData().getContent();

		if (xmppBinder == null) {
			if (isWipap) return;
			if(appIsBackground)
				AcGlobalMessageHintService.showNotification(this, msgTitle, msgContent);
			return;
		}
		final String wipapSN = result.action.getWipapsn();

		DiscoveryDeviceEntity pairedDevice = null;
		DeviceBean unpaired = null;
		if (!TextUtils.isEmpty(wipapSN)) {
			DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
			pairedDevice = dao.getPairedDeviceBySn(wipapSN);
			unpaired = ACGatewayDAO.getDeviceBySerialNo(wipapSN);
		}

		final boolean isRemotePaired = (pairedDevice != null) && xmppBinder.isConnected(GatewaySelector.serverHost);
		final boolean isLocalPaired = (unpaired != null) && xmppBinder.isConnected(unpaired.getIp());
		if (result.code.equals("action")) {
			if (isRemotePaired && !isLocalPaired) {
				if(appIsBackground)
					AcGlobalMessageHintService.showNotification(this, msgTitle, msgContent);
			} else if (!isRemotePaired && isLocalPaired) {
				if (appIsBackground) {
					AcGlobalMessageHintService.showNotification(this, msgTitle, msgContent);
				} else  {
					AcGlobalMessageHintService.showDialog(this, msgTitle, msgContent);
				}
			} else if (isRemotePaired && isLocalPaired) {
				if (isWipap) return;
				if (appIsBackground)
					AcGlobalMessageHintService.showNotification(this, msgTitle, msgContent);
			}
		} else if (result.code.equals("upgrade")) {
			if (appIsBackground)
				AcGlobalMessageHintService.showNotification(this, msgTitle, msgContent);
			if (!isRemotePaired && isLocalPaired && !appIsBackground)
				AcGlobalMessageHintService.showDialog(this, msgTitle, msgContent);
		}
	}

	/**
	 * A device that is still paired is reconnected through its IP. Otherwise it is unbound and a
	 * deletion dialog is shown. handleLocalXmppPasswordError also posts this event for stored but
	 * unpaired gateways.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMessageDeviceChangeEvent(DeviceBeanHolder event) {
		final DeviceBean device = event.device;
		DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
		if (dao.getPairedDeviceBySn(device.getSerialno()) != null) {
			if (xmppBinder != null) {
				xmppBinder.reconnect(device.getIp());
			}
		}else {
			deviceManager.unbindDevice(device);
			Activity currentActivity = ActivityUtil.getCurrentActivity();
			// The dialog goes to the front activity, except over the door and temporary-user
			// screens, where it is shown on this activity instead; several handlers below follow
			// the same rule.
			if (currentActivity instanceof GWACDeviceTypeDoorActivity ||
					currentActivity instanceof ACTemporaryUserActivity) {
				currentActivity = MainActivity.this;
			}
			DialogHelper.showFullDialog(currentActivity, getResources().getString(R.string.alert_alert), String.format(getString(R.string.ac_device_has_been_deleted_please_scan_gateway_to_pair), device.getName()), R.string.key_dialog_ok, null, true, null, false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMessageLockModeEvent(EmptyHolder event) {
		AcGlobalMessageHintService.showLockModeMessage(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMessageLockEvent(FlagHolder event) {
		AcGlobalMessageHintService.showLockMessage(this, event.enabled);
	}

	/**
	 * Shares a name with the EmptyHolder handler, but EventBus dispatches on parameter type, so
	 * this overload receives only NameCountPair events. It updates the stored lock-mode count.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMessageLockModeEvent(NameCountPair event) {
		ACDeviceDAO dao = ACDeviceDAO.getInstance();
		dao.updateLockMode(event.name, event.count);
	}

	/**
	 * Needs the binder. When the server is an IP address, nothing is done while
	 * GWBuildingUpnpActivity is in front. Otherwise nothing is done when the stored gateway with
	 * this serial is connected locally. In all other cases the firmware list is queried through
	 * the remote presenter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveGetAllEvent(GetAllEvent2 event) {
		Logger.info(TAG, "onReceiveGetAllEvent wipSN：" + event.serialNumber);
		if (xmppBinder != null) {
			if (CommonUtils.isIpAddress(event.server)) {
				if (ActivityUtil.getCurrentActivity() instanceof GWBuildingUpnpActivity) {
					return;
				}
			} else {
				final DeviceBean device = ACGatewayDAO.getDeviceBySerialNo(event.serialNumber);
				if (device != null && xmppBinder.isConnected(device.getIp())) {
					return;
				}
			}
			remoteController.queryFirmwareList(event.serialNumber);
		}
	}

	/**
	 * Ignored while GWBuildingUpnpActivity is in front. Repeats for the same serial within 5000 ms
	 * are dropped; for example, a second event 3 s after the first does nothing. The time is
	 * stored before unbinding, so the check holds even while the first event is still being
	 * handled. A paired discovery entry (isPair 2) is unbound in preference to the stored gateway.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveUserOutOfDateEvent(StringHolder event) {
		Activity currentActivity = ActivityUtil.getCurrentActivity();
		if (currentActivity instanceof GWBuildingUpnpActivity) return;

		final String TAG1 = TAG;

		Logger.info(TAG1, "onReceiveUserExpiredEvent");
		final long nowTime = System.currentTimeMillis();
		final Long lastTime = mUserExpiredTimes.get(event.value);
		if (lastTime != null && nowTime - lastTime < 5000) {
			return;
		}
		mUserExpiredTimes.put(event.value, nowTime);

		final DeviceBean device = ACGatewayDAO.getDeviceBySerialNo(event.value);
		DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
		final DiscoveryDeviceEntity deviceEntity = dao.getDiscoveryDeviceSerialNo(event.value);
		if (deviceEntity != null && deviceEntity.getIsPair() == 2) {
			DeviceBean deviceBean = deviceEntity.toDeviceBean();
			deviceBean.getName();
			deviceManager.unbindDevice(deviceBean);
		} else if (device != null) {
			device.getName();
			deviceManager.unbindDevice(device);
		}
		
		// The device is still unbound while the pairing screen is in front, but no dialog is shown
		// there.
		if (currentActivity instanceof GWPairACActivity) return;
		if (currentActivity instanceof GWACDeviceTypeDoorActivity ||
				currentActivity instanceof ACTemporaryUserActivity) {
			currentActivity = MainActivity.this;
		}
		Logger.info(TAG1, "onReceiveUserExpiredEvent mUserExpiredDialog show()");

        DialogHelper.showConfirm(currentActivity, getString(R.string.alert_ac_change_password_unpair),null);
	}

	/**
	 * The sticky event is removed before the dialog is shown, so it is not delivered again when a
	 * subscriber registers later.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(StringPair event) {
		EventBus.getDefault().removeStickyEvent(event);
		DialogHelper.showConfirmWithTitle(this, event.first, event.second, null);
	}

	/**
	 * Only status 0 presences act, chosen by JID suffix. For "sunell", the upgrade query for that
	 * serial is sent. For "wipap", GetAll is sent if the device is paired (isPair 2). For "DES" or
	 * "des", the device is recorded as paired in QRConfig for every config with the same gateway
	 * UUID.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceivePresenceChangedEvent(PresenceChangedEvent event) {
		if (event.jid.endsWith("sunell") && event.presence.getStatus() == 0) {
			Logger.info(TAG, "onReceivePresenceChangedEvent sunnel");
			if (xmppBinder != null) {
				DiscoveryDeviceEntity data = event.presence.getData();
				desController.getUpgradeForOneDevice(data.getSerialno(), xmppBinder);
			}
		}
		if (event.jid.endsWith("wipap") && event.presence.getStatus() == 0) {
			DiscoveryDeviceEntity data = event.presence.getData();
			DiscoveryDeviceEntity deviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid(data.getUuid());
			if (deviceEntity != null && deviceEntity.getIsPair() == 2) {
				RequestBuilder.sendGetAll(xmppBinder, deviceEntity.getJid(), GatewaySelector.serverHost, false);
			}
		}
		if ((event.jid.endsWith("DES") || event.jid.endsWith("des")) && event.presence.getStatus() == 0) {
			DiscoveryDeviceEntity data = event.presence.getData();
			for (ConfigParser parser : ConfigParser.all()) {
				if (parser.getGatewayUuid().equals(data.getUuid())) {
					Logger.info(TAG, "isLine and isPaired jid==>" + event.jid + "," + new Gson().toJson(event.presence.getData()));
					QRConfig.putDesDevice(data.getUuid(),
							new DESPairedBean(data.getJid(), data.getUuid(), data.getName(), true));
				}
			}
		}
	}

	/**
	 * The first "uiauthenticated" event from the remote server host requests licenses for all
	 * paired DES access points; remoteAuthenticatedHandled limits this to once per activity
	 * instance. Password errors are checked on every event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onXMPPConnectionEvent(XmppConnectionEvent event) {
		Logger.info(TAG, "onXMPPConnectionEvent server=" + event.server + " event=" + event.type);
		if (GatewaySelector.serverHost.equals(event.server) && "com.zenrevo.welcome.uiauthenticated".equals(event.type)
				&& !remoteAuthenticatedHandled) {
			remoteAuthenticatedHandled = true;
			for (DiscoveryDeviceEntity entity : new DiscoveryDeviceDAO().getDesAPPairedDevice()) {
				RequestBuilder.getLicense(xmppBinder, entity.getSerialno(), entity.getJid(), null);
			}
		}
		handleLocalXmppPasswordError(event);
	}

	/**
	 * Only "not-authorized" from an IP-address server is handled, and never while
	 * GWBuildingUpnpActivity is in front. For a paired gateway, the user credentials are requested
	 * through the remote server host, using the key info stored for its serial. An unpaired stored
	 * gateway is sent to onReceiveMessageDeviceChangeEvent, which unbinds it.
	 */
	private void handleLocalXmppPasswordError(XmppConnectionEvent event) {
		if ("com.zenrevo.welcome.not-authorized".equals(event.type) && CommonUtils.isIpAddress(event.server)) {
			if (ActivityUtil.getCurrentActivity() instanceof GWBuildingUpnpActivity) {
				Logger.info(TAG, "localXmppForPwdError, currentActivity instanceof GWBuildingUpnpActivity");
				return;
			}
			DeviceBean deviceByIp = ACGatewayDAO.getDeviceByIp(event.server);
			if (deviceByIp != null) {
				DiscoveryDeviceEntity pairedDevice = new DiscoveryDeviceDAO()
						.getPairedDeviceBySn(deviceByIp.getSerialno());
				if (pairedDevice != null) {
					if (xmppBinder == null) {
						Logger.error(TAG, "localXmppForPwdError, service is null");
						return;
					}
					String jid = pairedDevice.getJid();
					KeyInfo keyInfo = xmppBinder.getKeyInfo(pairedDevice.getSerialno());
					if (keyInfo == null) {
						Logger.error(TAG, "localXmppForPwdError, keyInfo is null");
						return;
					}
					String[] args = RequestBuilder.getUserPasswordArgs(jid, pairedDevice.getLocalAccount(), keyInfo.keyValue);
					xmppBinder.sendIQMessage(jid, "CommonInterface.sendStringRequest", args, GatewaySelector.serverHost);
				} else {
					EventBus.getDefault().post(new DeviceBeanHolder(deviceByIp));
				}
			}
		}
	}

	/**
	 * The screen broadcast is handled on a background thread. It passes the action as a local
	 * value, so a later broadcast cannot replace it.
	 */
	private class ActionReceiver extends BroadcastReceiver {

		private String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = lastAction = intent.getAction();
			ThreadPoolManager.runOnBackground(new Runnable() {
				@Override
				public void run() {
					handleScreenBroadcast(action);
				}
			});
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.logInfo("MainActivity onRestoreInstanceState()");
	}

	/**
	 * The screen receiver is registered here and unregistered in onStop, so the two calls stay
	 * paired. onNewIntent never calls setIntent, so getIntent() still returns the launch intent,
	 * and a notify extra is shown again on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mActionReceiver, filter);

		notificationName = getIntent().getStringExtra(notifyKey);
		Logger.info(TAG,"报警通知名称 = " + notificationName);
		if (!TextUtils.isEmpty(notificationName)) {
			showAlarmDialog(notificationName);
		}
		acPresenter.onStart();
	}

	/**
	 * Runs on a background thread because resumeCallState can start the SIP service and sleep for
	 * 1200 ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ThreadPoolManager.runOnBackground(new Runnable() {
			@Override
			public void run() {
				resumeCallState();
			}
		});
	}

	/**
	 * Only USER_PRESENT acts: after an unlock, a call in progress reopens the surveillance screen.
	 * Screen on and off are only logged.
	 */
	private void handleScreenBroadcast(String action) {
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			LogUtil.logInfo("ScreenBroadcast SCREEN_ON");
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			LogUtil.logInfo("ScreenBroadcast SCREEN_OFF");
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			LogUtil.logInfo("ScreenBroadcast USER_PRESENT");
			Call.State state = CallUtils.getCurrentCallState();
			//只考虑呼入呼出的情况
			if (CallUtils.isActiveState(state) || CallUtils.isOutgoingState(state) ||
					CallUtils.isIncomingEarlyMediaState(state) || CallUtils.isIncomingReceivedState(state)) {
				Logger.info(TAG, "startVideoActivity 506");
				startVideoActivity(state);
			}
		}
	}

	/**
	 * Starts LinphoneService if needed and, on devices where isPhoneDevice() is false, waits 1.2 s
	 * for it. If there is still no core, the method returns. Otherwise it clears missed calls,
	 * marks the activity visible and re-registers the configs when some proxy is disconnected. A
	 * call in progress then reopens the surveillance screen.
	 */
	private void resumeCallState() {
		if (!LinphoneService.isReady()) {
			LogUtil.logInfo("linphoneservice start by MainActivity");
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
			try {
				if (!isPhoneDevice()) {
					Thread.sleep(1200);
				}
			} catch (Exception e) {
				Logger.info(TAG, "dolinphoneStart with not ready1");
			}
		}

		Core core = LinphoneManager.getCoreOrNull();
		if (core == null) {
			return;
		}

		core.resetMissedCallsCount();
		LinphoneManager.getInstance().setActivityVisible(true);

		if (ConfigParser.isSomeProxyNotConnect(core)) {
			LogUtil.logWarning("tester isSomeProxyNotConnect true");
			ConfigParser.updateConfigsRegistrationStateInCore(core, false);
		}

		Call.State state = CallUtils.getCallState(core);
		if (CallUtils.isActiveState(state) || CallUtils.isOutgoingState(state) ||
				CallUtils.isIncomingEarlyMediaState(state) || CallUtils.isIncomingReceivedState(state)) {
			Logger.info(TAG, "startVideoActivity 514");
			startVideoActivity(state);
		}
	}

	/**
	 * Does nothing while the surveillance screen is already open or the app is not in the
	 * foreground. The state is passed as its integer form in the "event" extra. inSurveillance is
	 * set after the launch and cleared by the listener when the call ends.
	 */
	private void startVideoActivity(Call.State state) {
		LogUtil.logInfo("Start video, is in surveillance: " + LinphoneService.inSurveillance);
		if (LinphoneService.inSurveillance) {
			Logger.info(TAG, "SurveillanceActivityVisible");
			return;
		}
		if (!LinphoneService.isForeground(this)) {
			LogUtil.logWarning("background");
			return;
		}
		LogUtil.logWarning("foreground");
		LogUtil.logInfo(TAG, " pid =" + android.os.Process.myPid());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		if (state != null) {
			intent.putExtra("event", state.toInt());
		}
		intent.setClass(this, GWDesSurveillantActivity.class);
		LogUtil.logWarning("@@@come in surceillant form MainActivity");
		startActivity(intent);
		LinphoneService.inSurveillance = true;
	}

	/**
	 * Runs at most once per calendar day: the formatted date is compared with the one stored under
	 * "app_upgrade_request_time". The date is stored only after a response has been parsed and a
	 * version name read; network errors store nothing, so the check runs again on the next launch.
	 */
	private void checkAppVersion() {
		Logger.info(TAG, "checkAPPVersion");
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
		String time = prfs.getString("app_upgrade_request_time", "");
		String dateString = CommonUtils.formatTimestampDate(System.currentTimeMillis());
		if (dateString.equals(time)) {
			Logger.info(TAG, "same day return");
			return;
		}


		RequestParams params = new RequestParams(LoginPrefs.getString("key_app_upgrade_url", "https://update.portal.example/updates/GlobalIP/App/welcome_android_upgrade.json"));
		x.http().get(params,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Logger.info(TAG, "checkAPPVersion return " + result);
						Gson gson = new Gson();
						final APPVersionBean appVersionBean = gson.fromJson(result, APPVersionBean.class);
						if (appVersionBean.getVersions().size() == 0) {
							Logger.error(TAG, "getVersions size = 0");
							return;
						}
						// Compares the first three dot-separated numbers. For example, server
						// version "2.3.1" and installed version "2.3.0_beta" (prefix "2.3.0") tie
						// on the first two and 1 > 0 decides, so the dialog is shown. An older or
						// equal version only logs.
						String str1[] = ((APPVersionBean.VersionsBean) appVersionBean.getVersions().get(0)).getVersion().split("\\.");
						int newVersion[] = new int [str1.length];
						for (int i = 0; i < str1.length; ++i)
							newVersion[i] = Integer.parseInt(str1[i]);

						final String versionName = getVersionName();
						if (TextUtils.isEmpty(versionName)) {
							Logger.error(TAG, "getVersionName return null");
							return;
						}

						String dateString = CommonUtils.formatTimestampDate(System.currentTimeMillis());
						SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
						prfs.edit().putString("app_upgrade_request_time", dateString).commit();

						Logger.info(TAG, "getVersionName " + versionName);
						String str2[] = getVersionPrefix().split("\\.");
						int oldVersion[] = new int [str2.length];
						for (int i = 0; i < str2.length; ++i)
							oldVersion[i] = Integer.parseInt(str2[i]);

						if (newVersion[0] > oldVersion[0])  {
							Logger.info(TAG, "0 new");
							showNewAppVersionDialog(appVersionBean);
						}
						else if (newVersion[0] == oldVersion[0] && newVersion[1] > oldVersion[1]) {
							Logger.info(TAG, "1 new");
							showNewAppVersionDialog(appVersionBean);
						}
						else if (newVersion[0] == oldVersion[0] && newVersion[1] == oldVersion[1] &&
								newVersion[2] > oldVersion[2]) {
							Logger.info(TAG, "2 new");
							showNewAppVersionDialog(appVersionBean);
						} else {
							Logger.info(TAG, "no new");
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Returns "" when the package info cannot be found.
	 */
	private String getVersionName() {
		PackageManager manager = getPackageManager();
		String name = "";
		try {
			name = manager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * The text lists device, version, update date and a description chosen by language: "zh" and
	 * "de" have their own, and every other language uses English. OK tries the market: URI first
	 * and otherwise the download URL from the response; a missing store app shows a toast.
	 */
	private void showNewAppVersionDialog(APPVersionBean appVersionBean) {
		Logger.info(TAG, "showAPPNewVerDialog");
		final APPVersionBean.VersionsBean versionsBean = (APPVersionBean.VersionsBean) appVersionBean.getVersions().get(0);
		StringBuilder builder = new StringBuilder();
		builder.append(appVersionBean.getDevice());
		builder.append(" ");
		builder.append(versionsBean.getVersion());
		builder.append("\n");
		builder.append(appVersionBean.getUpdatedate());
		builder.append("\n");

		String language = LanguageUtil.getLanguage();
		switch (language) {
			case "zh":
				builder.append(versionsBean.getDecription().getCn());
				break;
			case "de":
				builder.append(versionsBean.getDecription().getDe());
				break;
			default:
				builder.append(versionsBean.getDecription().getEn());
				break;
		}

		DialogHelper.showMessage(this, builder.toString(), R.string.key_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					if (intent.resolveActivity(getPackageManager()) != null) {
						intent.setData(Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					} else {
						intent.setData(Uri.parse(versionsBean.getDownloadurl().getGoogleplay()));
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				} catch (ActivityNotFoundException e) {
					ToastUtils.showToast("Market not found");
				}
			}
		});
	}

	/**
	 * Shown once per installation; the flag is stored before the dialog appears, so dismissing it
	 * in any way counts.
	 */
	private void showBackgroundRunHint() {
		if (!LoginPrefs.getBoolean("key_show_background_run", false)) {
			LoginPrefs.putValue("key_show_background_run", Boolean.TRUE);
			DialogHelper.showConfirm(this, getString(R.string.key_keepalive_alert), null);
		}
	}

	/**
	 * The removed user's name is inserted into the message; door and temporary-user screens hand
	 * the dialog to this activity.
	 */
	private void showAcMessage(String username) {
		Activity currentActivity = ActivityUtil.getCurrentActivity();
		if (currentActivity instanceof GWACDeviceTypeDoorActivity ||
				currentActivity instanceof ACTemporaryUserActivity) {
			currentActivity = MainActivity.this;
		}
		DialogHelper.showConfirm(currentActivity, String.format(getString(R.string.ac_msg_remove_off_from_other_app), username), null);
	}

	/**
	 * Returns true only when the permission dialog was shown. type becomes the request code for
	 * the settings screen, and onActivityResult reports the result for 291.
	 */
	@SuppressLint("NewApi")
	public boolean checkOverlayPermission(int type) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.permission_alert_window),
					R.string.key_dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent overlay = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
										+ MainActivity.this.getPackageName()));
							}
							MainActivity.this.startActivityForResult(overlay, type);
						}
					},
					true);
			dialog.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Updates the CCTV flag that the OTA dialog passes on, and raises the dialog when the flag is
	 * true.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCCTVNeedUpdateEvent(BooleanHolder event) {
		this.cctvNeedUpdate = event.value;
		if (this.cctvNeedUpdate)
			showNewOtaDialog();
	}

	/**
	 * Takes the first license whose sub contains the remote-license URN. The loading view is shown
	 * when there is no such license or CommonUtils.isNotAfterNow is false for its exp, and
	 * isNotAfterNow is also false for the "LicenseDialog" timestamp (0 when unset).
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetAcLicenseList(LicenseListResult result) {
		final List<AcGetLicenseResponse> licensesList = result.result.getData();
		Iterator<AcGetLicenseResponse> iterator = null;
		AcGetLicenseResponse licenseInfo = null;
		if (licensesList != null && !licensesList.isEmpty())
			iterator = licensesList.iterator();
		while (iterator != null && iterator.hasNext()) {
			AcGetLicenseResponse license = iterator.next();
			if (!TextUtils.isEmpty(license.getSub()) && license.getSub().contains("urn:X-COM-ABB-ISPF-LICENSE:remote")) {
				licenseInfo = license;
				break;
			}
		}

		if ((licenseInfo == null || !CommonUtils.isNotAfterNow(licenseInfo.getExp())) &&
				!CommonUtils.isNotAfterNow(LoginPrefs.getLong("LicenseDialog", 0))) {
			DialogHelper.showLoading(ActivityUtil.getCurrentActivity());
		}
	}

	/**
	 * Disabled and inactive shows the removal message with event.secondary as the name. Enabled
	 * and visible shows the discovery dialog, except in the network-settings and pairing screens.
	 * Other flag combinations do nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onACPairedOrUnpairEvent(AccessParams event) {

		if (!event.enabled && !event.active) {
			showAcMessage(event.secondary);
			return;
		}

		if (event.enabled && event.visible) {
			Activity currentActivity = ActivityUtil.getCurrentActivity();
			if (currentActivity instanceof GWACNetworkSettingsActivity) return;
			if (currentActivity instanceof GWPairACActivity) return;
			DialogHelper.showConfirm(currentActivity, getString(R.string.ac_new_device_has_been_discovered), null);
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.logInfo("MainActivity onPause()");
	}

	/**
	 * Mirrors onStart: removes the screen receiver registered there and stops the presenter
	 * started there.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mActionReceiver != null) {
			unregisterReceiver(mActionReceiver);
		}
		acPresenter.onStop();
		LogUtil.logInfo("MainActivity onStop()");
	}

	/**
	 * Acts only when the client certificate exists but the P12 file does not. It then builds the
	 * P12 from the certificate and key through OpenSSLJni and saves the client certificate and key
	 * again.
	 */
	private void checkCertificates() {
		boolean fileIsExists = com.zenrevo.welcome.util2.FileUtils2.fileExists(PortalManager.getClientP12Filename(getFilesDir()));
		boolean hasLogin = com.zenrevo.welcome.util2.FileUtils2.fileExists(PortalManager.getClientCertFilename(getFilesDir()));
		String TAG1 = TAG;
		Logger.info(TAG1, "P12 fileIsExists = " + fileIsExists + ", hasLogin = " + hasLogin);

        if (!fileIsExists && hasLogin) {
			OpenSSLJni openSSLJni = new OpenSSLJni();
			boolean isSuccess = openSSLJni.createDB(PortalManager.getClientCertFilename(getFilesDir()),
					PortalManager.getClientKeyFilename(getFilesDir()),
					PortalManager.getClientP12Filename(getFilesDir()), "P12_PASSWORD");
			Logger.info(TAG1, "createDB isSuccess:" + isSuccess);
			CertificateUtil.saveClientCertAndKey(this);
		}
	}

	/**
	 * Tab IDs are the index strings made by addTab. The chosen tab's highlight gets the blue
	 * background and every other tab gets the default one.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Integer index = Integer.valueOf(tabId);
		Logger.info(TAG, "onTabChanged index=" + index);

		for (int i = 0; i < tabHighlightViews.size(); ++i) {
			if (i == Integer.valueOf(tabId)) {
				tabHighlightViews.get(index).setBackgroundResource(R.drawable.highlight_background_blue);
			} else {
				tabHighlightViews.get(i).setBackgroundResource(R.drawable.highlight_backgroung);
			}
		}
	}

	/**
	 * Parallel to tabIcons: index i gives the tab's activity and icon, and i is also the tab's
	 * tag.
	 */
	private final Class[] tabActivities = {
			HomeActivity.class,
			FavoritesActivity.class,
			SurveillanceActivity.class,
			AccessControlActivity.class
	};

	private final int[] tabIcons = {
			R.drawable.home_selector,
			R.drawable.favorite_selector,
			R.drawable.surveillance_selector,
			R.drawable.access_control_selector
	};

	private TabHost tabHost;
	private String friendlyName;
	private String ownPortalUuid;
	private String portalUserName;
	private String portalUserId;
	/**
	 * volatile because the local XMPP timer reads it on a pool thread while the EventBus handlers
	 * write it on the main thread.
	 */
	private volatile boolean isAppOnForeground;
	/**
	 * Last number received in a "c:" SIP text message.
	 */
	private int pendingValue;

	private final ArrayList<ImageView> tabImageViews = new ArrayList<>();
	private final ArrayList<ImageView> tabHighlightViews = new ArrayList<>();
	private UpgradeManager.OnShowCallback  upgradeCallback;

	private GlobalUpgradeManager.OnShowCallback globalUpgradeCallback;
	private boolean  ipgwNeedUpgrade;

	private boolean globalNeedUpgrade;

	/**
	 * Handles of the two repeating XMPP tasks, kept so onDestroy can cancel them.
	 */
	private ScheduledFuture<?> localXmppTask;
	private ScheduledFuture<?> remoteXmppTask;


	/**
	 * Prepares the SIP side before any UI exists. If the poll service is not running, it is
	 * started; if it is, every GlobalIP config is asked to refresh its list and the poll timer
	 * restarts. Audio follows the wired headset. Certificate paths and the portal URL are written
	 * to the config, video capture is turned off, and the core listener and auth callback are
	 * installed. Device info is sent only for a signed-in SIP user. Finally, pending action
	 * intents and old favourite data are processed.
	 */
	private void initServices(Intent intent) {
		if (LinphoneService.isReady()) {
			initLinphoneServices();
		}

		Core core = LinphoneManager.getCoreOrNull();

		if (!PollService.isReady()) {

			LogUtil.logInfo("Start poll service before");
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, PollService.class));

			LogUtil.logInfo("Started poll service");
		} else {
			List<ConfigParser> list = ConfigParser.all();
			if (core != null) {
				for (ConfigParser p : list) {
					if ("GlobalIP".equals(p.getSystemType())) {
						GatewayCommander.getInstance().sendGlobalipRefreshList(core.getNativePtr(), p.getlocalid(), p.getSipDomain());
					}
				}
			}
			PollService.instance().startPollTimer();
		}

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		audioManager.setMicrophoneMute(false);
		if (audioManager.isWiredHeadsetOn()) {
			LogUtil.logWarning("tester isWireHeadset true");
			LinphoneManager.getInstance().onHeadsetPlugged();
		} else {
			LogUtil.logWarning("tester isWireHeadset false");
			LinphoneManager.getInstance().onHeadsetUnplugged();
		}

		if (core != null) {
			LogUtil.logInfo("test createAllConfigsInCore MainActivity");
			ConfigParser.createAllConfigsInCore(core);
		}

		final LinphoneSettings settings = LinphoneSettings.instance();
		settings.getConfig().setString("sip", "client_cert_chain", PortalManager.getClientCertFilename(getFilesDir()));
		settings.getConfig().setString("sip", "client_cert_key", PortalManager.getClientKeyFilename(getFilesDir()));

		Logger.info(TAG,"init portalmanager Mainactivity 1");
		PortalManager.getInstance().init(getFilesDir().getAbsolutePath());
		PortalManager.setPortalURL(PortalManager.getPortalURL());

		LinphoneSettings.instance().getConfig().setString("app", "portal_url" , PortalManager.getPortalURL());

		ConfigParser.init(getApplication());
		LinphoneService.instance().refreshAccounts();

		LinphoneSettings.instance().setServiceEnabled(true);
		LinphoneSettings.instance().setAutoStartEnabled(true);

		ConfigParser.registerAll(core);

		if (core != null) {
			//关闭视频采集功能
			core.enableVideoCapture(false);
			core.enableVideoPreview(false);
			// Enables only video payloads whose MIME type is exactly "H264" and disables every
			// other one.
			for (PayloadType pt : core.getVideoPayloadTypes()) {
				pt.enable(pt.getMimeType().equals("H264"));
			}
		}

		// Must be installed before calls arrive; onDestroy clears it on the background thread.
		LinphoneManager.getInstance().sipAuthCallback = new SipAuthCallbackHolder(this);

		coreListener = new CoreEventListener(this);

		LinphoneService.instance().refreshState();

		if (core != null) {
			core.resetMissedCallsCount();
			core.addListener(coreListener);

		}

		String sipUserName = prefs.getString("sip_username", "");
		if (!TextUtils.isEmpty(sipUserName)) {
			sendDeviceInfo(this.getApplication());
		}

		UpgradeManager.getInstance().loadAllIPGWs();

		handleActionIntent(intent);

		migrateDesData();
	}

	/**
	 * 把旧版本的DES收藏数据迁移到新数据库
	 */
	private void migrateDesData() {
		final String MIGRATE_DATA_FOR_DES = "migrateCollectDataForDES";

		Logger.info(MIGRATE_DATA_FOR_DES,"开始迁移");

		// Runs only when IPGWCompatibility reports an upgrade from an old version. Each old
		// favourite UUID that matches an AdapterDev is added to DESDeviceDAO and removed from the
		// set, and the rest is saved back. For example, old set {A, B} with device A present
		// leaves {B}. A UUID is removed even if addDevice throws.
		if (!IPGWCompatibility.shareInstance().isOldVersionUpgradedVersion()) {
			return;
		}

		Set<String> collectSet = CallUtils.getFavoriteUuids(prefs);
		Logger.info(MIGRATE_DATA_FOR_DES,"旧数据：" + (collectSet==null?"null":collectSet.toString()));

		if (collectSet == null  || collectSet.isEmpty()) {
			return;
		}

		Set<String> modifiedSet = new HashSet<>(collectSet);
		List<IDevice> nowDESList = ConfigParser.getAllDevices();

		Logger.info(MIGRATE_DATA_FOR_DES,"已配对的DES：" + nowDESList.size() + "---" + nowDESList.toString());

		for (String oldUUID: collectSet) {
			for (IDevice des: nowDESList) {
				if (des.getDevUuid().equals(oldUUID) && des instanceof AdapterDev) {
					Logger.info(MIGRATE_DATA_FOR_DES,"检测到数据迁移：" + oldUUID);
					try{
						DESDeviceDAO.getInstance().addDevice((AdapterDev) des);
					} catch (Exception e) {
						e.printStackTrace();
					}
					modifiedSet.remove(oldUUID);
					break;
				}
			}
		}
		Logger.info(MIGRATE_DATA_FOR_DES,"还剩：" + modifiedSet.size() + "条数据未迁移，分别是：" + modifiedSet.toString());
		CallUtils.saveFavoriteUuids(prefs, modifiedSet);
	}


	private CoreListenerStub coreListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Does nothing without a core. The "software-version" value is "Android_" plus a brand chosen
	 * by package name and the version name. Chinese accounts switch the push ID, sender ID and
	 * pn-type to the alternate push service. The portal's answer, error or timeout is only logged.
	 */
	public void sendDeviceInfo(Context context) {
		final Core core = LinphoneManager.getCoreOrNull();
		if (core == null) return ;

		try {
			final String packageName = context.getPackageName();
			final String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
			String brand = "OEM";
			if (packageName.equals("com.zenrevo.welcome")) {
				brand = "ACME";
			}
			String project = brand + "_" + versionName;
			String sendId = getString(R.string.sender_id);
			String pushId = LinphoneSettings.instance().getPushId();
			String pn = "google";
			if (PortalManager.getInstance().isChineseAccount()) {
				pushId = LinphoneSettings.instance().getGetuiPushId();
				sendId = LinphoneSettings.instance().getGetuiSenderId();
				pn = "getui";
			}
		    String json = String.format("{ \"software-version\": \"Android_%s\", \"push-id\": \"%s\", \"sender-id\": \"%s\", \"pn-type\":\"%s\"}", project, pushId, sendId, pn);
			AbbRequest request = AbbRequestFactory.createDeviceInfo(json);
			PortalManager.getInstance().sendRequest(request, new AbbResponseListenerEx() {
				@Override
				public void onOK(AbbResponse response) {
                    if (response == null) {
						Logger.error(TAG, "onResponse null");
                        return;
                    }

                    final int resultCode = response.getCode();
					Logger.error(TAG, "deviceinfo:onResponse " + resultCode + " msg:" + response.getMessage());
				}

				@Override
				public void onError(AbbRequest abbRequest) {
					Logger.error(TAG, "deviceinfo::onError");
				}

				@Override
				public void onTimeout(AbbRequest abbRequest) {
					Logger.error(TAG, "deviceinfo::onTimeout");
				}
			});

		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns the version name up to the first underscore; for example, "3.2.1_release" gives
	 * "3.2.1". A name without an underscore is returned whole.
	 */
	public String getVersionPrefix() {
		String rst = getVersionName();
		String[] split = rst.split("_");
	    if(split != null){
	    	if(split.length > 0){
	    		rst = split[0];
			}
		}
	    return rst;
	}

	/**
	 * Only RESULT_OK is handled, except for 291, where the current overlay permission is reported
	 * in a toast whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != Activity.RESULT_OK && requestCode != 291) return;

		if (requestCode == 291) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					ToastUtils.showToast(R.string.permission_alert_window_denied);
				} else {
					ToastUtils.showToast(R.string.permission_alert_window_allowed);
				}
			}
		}
	}

	/**
	 * Request code 1 comes from requestStoragePermission. The certificate check runs whether or
	 * not the permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			checkCertificates();
		}
	}


    /**
     * Only one alert is shown at a time; a second request while it is open is dropped, and the
     * ringtone already started keeps playing. OK stops the ringtone on a background thread.
     * Touches outside the dialog do not close it.
     */
    private void showLevelPushAlert(String ringtoneText) {

	    if (mLevelPushDialog != null && mLevelPushDialog.isShowing()) return;

        mLevelPushDialog = new ConfirmDialog(this, getResources().getString(R.string.alert_alert), ringtoneText, R.string.key_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        LinphoneManager.getInstance().stopLevelPushRingtone();
                        LogUtil.logWarning("tester message hide AlertDialog, buschJaegerActivity");
                    }
                });
            }
        }, true, null, false);
        mLevelPushDialog.setCanceledOnTouchOutside(false);
        mLevelPushDialog.show();
    }

	/**
	 * Turns the XMPP_SHOW_DIALOG action into a notification using the title and content extras.
	 */
	private void handleXmppDialogIntent(Intent intent) {

		if (intent == null)
			return;

		if ("com.zenrevo.welcome.ac.action.XMPP_SHOW_DIALOG".equals(intent.getAction())) {
			final String title = intent.getStringExtra("com.zenrevo.welcome.ac.extra.TITLE");
			final String content = intent.getStringExtra("com.zenrevo.welcome.ac.extra.CONTENT");
			AcGlobalMessageHintService.showNotification(this, title, content);
		}
	}


	/**
	 * Skips XMPP_SHOW_DIALOG intents, which handleXmppDialogIntent already shows. Otherwise the
	 * gcm_content extra is preferred over "content", and nothing is shown when both are empty.
	 */
	private void handleIntentMessage(Intent intent) {

		if (intent == null)
			return ;

		if ("com.zenrevo.welcome.ac.action.XMPP_SHOW_DIALOG".equals(intent.getAction())) {
			return;
		}

		String notice = intent.getStringExtra(gcmContentKey);
		String content = intent.getStringExtra("content");
		String text = TextUtils.isEmpty(notice) ? content : notice;
		if (TextUtils.isEmpty(text)) {
			return;
		}
		DialogHelper.showConfirm(this, text, null);
	}

	/**
	 * Login info is reloaded before the new intent is handled, in case the identity stored in
	 * preferences has changed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info(TAG, "onNewIntent()");
		loadLoginInfo();
		if (intent  == null) return;
		handleActionIntent(intent);
		handleIntentMessage(intent);
		handleXmppDialogIntent(intent);
	}

	/**
	 * Only one revoke dialog is shown at a time. holder.second is the device UUID, used to look up
	 * the name shown in front of the message; an unknown device gives an empty prefix. OK sends
	 * the pair result for that UUID and holder.first; the second button does nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShowHasBeenRevokeEvent(TwoStringHolder holder) {
		Logger.info(TAG, "ShowHasBeenRevokeEvent onGranted");
		if (revokeDialog != null && revokeDialog.isShowing()) {
			return;
		}
		final DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
		final DiscoveryDeviceEntity discoveryDeviceEntity = dao.getDiscoveryDeviceByUuid(holder.second);
		String content = "";
		if (discoveryDeviceEntity != null) {
			final String name = discoveryDeviceEntity.getName();
			content = name;
		}
		revokeDialog = new ConfirmDialog(ActivityUtil.getCurrentActivity(),
				getString(R.string.alert_alert),
				content + getString(R.string.key_cctv_bind_diss_refused),
				R.string.key_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						final CCTVDeviceManager mgr = CCTVDeviceManager.getInstance();
						mgr.postPairResult(holder.second, holder.first);
					}
				},
				true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				false);
		Logger.info(TAG, "ShowHasBeenRevokeEvent show");
		revokeDialog.show();
		Logger.info(TAG, "弹出 绑定关系己解除");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Marks the app as in the foreground, which lets the local XMPP timer act again, and reloads
	 * the access-control devices once a binder exists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAppForegroundEvent(ConnectionStub connectionStub) {
		isAppOnForeground = true;

		Logger.info(TAG, "onAppForegroundEvent mXMPPService=" + xmppBinder);
		if (xmppBinder != null) {
			acPresenter.setRemoteParams(xmppBinder);
			acPresenter.loadAccessControlDevices(true);
		}

	}

	/**
	 * Clearing the flag makes the local XMPP timer skip its checks until the foreground event
	 * arrives.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAppBackgroundEvent(NetworkPlaceholder placeholder) {
		isAppOnForeground = false;
	}

	/**
	 * Receives only the local broadcast registered in onCreate and opens the account-removal
	 * dialog.
	 */
	private class RemoveDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.zenrevo.welcome.SHOW_REMOVE_DIALOG".equals(action)) {
				showRemoveDialog();
			}
		}
	}


	/**
	 * The receiver is stored so onDestroy can unregister it and clear the field.
	 */
	private void registerNetworkReceiver() {
		networkManager = new NetworkManager();
		networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkManager, networkFilter);
	}

	/**
	 * Reverses onCreate: device list, EventBus, timers, multicast lock, receivers and upgrade
	 * callbacks. The same callback objects are removed before UpgradeManager's instance is
	 * destroyed. On a background thread, the core loses the auth callback and listener and all
	 * calls are ended. super.onDestroy runs last.
	 */
	@Override
	protected void onDestroy() {
		if (deviceManager != null) {
			deviceManager.onDestroy();
		}
		EventBus.getDefault().unregister(this);
		tabHost = null;
		Logger.info(TAG, "MainActivity onDestroy()");

		// Clears the shared running flag of MulticastReceiver.
		MulticastReceiver.running = false;

		if (localXmppTask != null) {
			// cancel(false) does not interrupt a run already under way; the destroyed check at the
			// start of each task covers that case.
			localXmppTask.cancel(false);
		}
		if (remoteXmppTask != null) {
			remoteXmppTask.cancel(false);
		}

		if (multicastLock != null) {
			multicastLock.release();
		}

		if (mRemoveDialogReceiver != null) {
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemoveDialogReceiver);
			mRemoveDialogReceiver = null;
		}

		UpgradeManager.getInstance().removeOnShowCallback(upgradeCallback);
		GlobalUpgradeManager.getInstance().removeOnShowCallback(globalUpgradeCallback);



		LogUtil.logInfo("MainActivity onDestroy()");

		if (networkManager != null) {
			unregisterReceiver(networkManager);
			networkManager = null;
		}

		UpgradeManager.destroyInstance();
		GlobalUpgradeManager.getInstance().clearHasRead();

		ThreadPoolManager.runOnBackground(new Runnable() {
			@Override
			public void run() {
				Core c = LinphoneManager.getCoreOrNull();
				if ((null != c)) {
					LinphoneManager.getInstance().sipAuthCallback = null;
					c.removeListener(coreListener);
					c.terminateAllCalls();
				}
			}
		});
		final CCTVDeviceManager deviceManager = CCTVDeviceManager.getInstance();
		deviceManager.cancelSearch();

		unregisterLocaleReceiver();
		QRConfig.clearDesDevices();

		super.onDestroy();
	}

	/**
	 * localeReceiver is null when registration never happened, so there is nothing to remove.
	 */
	private void unregisterLocaleReceiver() {
		if (localeReceiver == null) return;
		unregisterReceiver(localeReceiver);
	}

	/**
	 * Records "IsShowOnce" for a logged-in user, then shows at most one removal dialog. OK resets
	 * the login preferences on a background thread right away, whatever the answer, and sends the
	 * revoke request. On success, devices are unbound, the SIP identity is cleared, the app config
	 * is reset, the remote XMPP link and portal channels are stopped, and login info is reloaded
	 * empty. Errors and timeouts each show their own toast.
	 */
	private void showRemoveDialog() {

		SharedPreferences loginInfoPre = getSharedPreferences("LOGININFO", 0);
		boolean isLoggedIn = loginInfoPre.getBoolean("IsLogin", false);
		boolean isShowOnce = loginInfoPre.getBoolean("IsShowOnce", false);
		if (isLoggedIn && !isShowOnce)
			loginInfoPre.edit().putBoolean("IsShowOnce", true).apply();

		if (mRemoveDialog != null && mRemoveDialog.isShowing()) return;

		mRemoveDialog = new ConfirmDialog(this, getString(R.string.alert_alert), getString(R.string.delete_account_tips), R.string.key_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				ThreadPoolManager.runOnBackground(new Runnable() {
					@Override
					public void run() {
						SharedPreferences context = getSharedPreferences("LOGININFO", 0);
						context.edit().putBoolean("IsLogin", false).putBoolean("IsShowOnce", false).putBoolean("skiplogin", true).apply();
						LinphoneSettings.instance().getConfig().setBool("app", "setting_ring_repeat", true);
						getSharedPreferences("current_pair_gataway_uuid", 0).edit().clear().apply();
					}
				});

				CallUtils.sendPortalRequestAsync(AbbRequestFactory.createRevokeRequest(), new AbbResponseListenerEx() {
					void showFailureToast() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(R.string.key_unpair_failed);
							}
						});
					}

					@Override
					public void onOK(AbbResponse response) {
						syncPairedDevices();

						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
						String portalGruuString = PortalManager.getInstance().getGruu();
						sp.edit().putString("sip_username", "").apply();
						sp.edit().putString("friendly_name", "").apply();
						sp.edit().putString("own_portal_uuid", "").apply();
						sp.edit().putBoolean("delete_from_portal", true).apply();
						ConfigParser.resetApplication(getFilesDir(), MainActivity.this, false);
						final Intent intent = new Intent("disconnect_remote").setClass(MainActivity.this, RoosterConnectionService.class);
						startService(intent);
						PortalManager.getInstance().forceStopAllChannels();

						// On the pool, every paired CCTV entry whose serial matches a local CCTV
						// device UUID is marked unpaired. Then the DAOs are cleared and an
						// EmptyMessage is posted to announce the reset.
						ThreadPoolManager.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								final DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
								final List<DiscoveryDeviceEntity> devices = dao.getCCTVPairedDevice();
								final List<CCTVDevicesEntity> localCctvs = CCTVDeviceManager.getInstance().getLocalDevices();
								for (DiscoveryDeviceEntity device : devices) {
									for (CCTVDevicesEntity deviceEntity : localCctvs) {
										if (deviceEntity.getDevUuid().equals(device.getSerialno())) {
											deviceEntity.setIsPair(0);
											new CCTVSDKDeviceDAO().update(deviceEntity);
										}
									}
								}

								DAOManager.clear(false);

								EventBus.getDefault().post(new EmptyMessage());
							}
						});

						loadLoginInfo();
					}

					@Override
					public void onError(AbbRequest abbRequest) {
						showFailureToast();
					}

					@Override
					public void onTimeout(AbbRequest abbRequest) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(R.string.unbind_before_relogin_timeout);
							}
						});
					}
				});
			}
		}, true, null, false);
		mRemoveDialog.setCanceledOnTouchOutside(false);
		mRemoveDialog.show();
	}

	/**
	 * First force-unbinds every paired DES access point and collects their serials. Then every
	 * stored local gateway with one of those serials is unbound normally, so both records of a
	 * device are removed.
	 */
	private void syncPairedDevices() {
		final DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
		final List<DiscoveryDeviceEntity> desPairedDevices = dao.getDesAPPairedDevice();
		final List<String> wipapIDs = new ArrayList<>();
		for (DiscoveryDeviceEntity entity : desPairedDevices) {
			deviceManager.forceUnbindDevice(entity.toDeviceBean());
			wipapIDs.add(entity.getSerialno());
		}

		final List<DeviceBean> localWipapDevices = ACGatewayDAO.getDeviceList();
		for (DeviceBean device : localWipapDevices) {
			if (wipapIDs.contains(device.getSerialno())) {
				deviceManager.unbindDevice(device);
			}
		}
	}

	/**
	 * The first run is after 20 s, then every 20 s. The task is cancelled in onDestroy, and the
	 * destroyed check turns any run already under way into a no-op. It is also skipped in
	 * GWBuildingUpnpActivity, in the background and without a Wi-Fi IP.
	 */
	private void startLocalXmppTimer() {
		final ScheduledExecutorService scheduledExecutorService = ThreadPoolManager.getInstance().getScheduledExecutor();
		localXmppTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (destroyed) return;
				Activity activity = ActivityUtil.getCurrentActivity();
				if (activity instanceof GWBuildingUpnpActivity) {
					Logger.info(TAG, "startLocalXmppTimer, currentActivity instanceof GWBuildingUpnpActivity");
					return;
				}

				try {
					// Read on the scheduler thread; the volatile field makes changes from the main
					// thread visible here.
					if (!isAppOnForeground)
						return;
					final String wifiIP = NetworkUtils.getWifiIpAddress(MainActivity.this);
					Logger.info(TAG, "startLocalXmppTimer ---wifiIp:" + wifiIP);
					if (TextUtils.isEmpty(wifiIP))
						return;
					// reconnect once as soon as any local gateway is found disconnected
					for(DeviceBean entity : ACGatewayDAO.getDeviceList()) {
						boolean isConnected = xmppBinder.isConnected(entity.getIp());
						Logger.info(TAG, "startLocalXmppTimer ---isConnected:" + isConnected);
						if (!isConnected) {
							acPresenter.connectToLocalGateway(true);
							break;
						}
					}
				} catch (Exception e) {e.printStackTrace();}

			}
		}, 20, 20, TimeUnit.SECONDS);
	}

	/**
	 * The first run is after 10 s and then every 10 s. Exceptions are caught inside the run,
	 * because a run that throws would stop scheduleAtFixedRate from running the task again.
	 */
	private void startRemoteXmppTimer() {

		final ScheduledExecutorService scheduledExecutorService = ThreadPoolManager.getInstance().getScheduledExecutor();
		remoteXmppTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (destroyed) return;
				try {
					loginRemoteIfNeeded();
				} catch (Exception e) {e.printStackTrace();}

			}
		}, 10, 10, TimeUnit.SECONDS);
	}

	/**
	 * Acts only when the "isWelcomeIp" preference is set, the binder exists, a SIP user name is
	 * stored and the server host is not connected. The login then starts with empty JID and
	 * password for the server host. onXmppConnected and the 10 s timer both call it.
	 */
	private void loginRemoteIfNeeded() {
		if (!LoginPrefs.getBoolean("isWelcomeIp", false)) return;

		if (xmppBinder == null) {
			Logger.info(TAG, "loginXMPPRemoteConnect, but xmppService is null");
			return;
		}
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}

		final String username = prefs.getString("sip_username", "");
		boolean isConnected = xmppBinder.isConnected(GatewaySelector.serverHost);
		Logger.info(TAG, "loginXMPPRemoteConnect username:" + username + " isConnected:" + isConnected);
		if (!TextUtils.isEmpty(username) && !isConnected) {
			loginXmpp("", "", GatewaySelector.serverHost);
		}
	}

	/**
	 * Sends the login request to RoosterConnectionService as a "login" action with jid, password
	 * and host extras.
	 */
	private void loginXmpp(String username, String password, String host) {
		Logger.info(TAG, "saveCredentialsAndLogin() called. host=" + host + " jid=" + username);
		Intent intent = new Intent(this, RoosterConnectionService.class);
		intent.setAction("login");
		intent.putExtra("jid", username);
		intent.putExtra("password", password);
		intent.putExtra("host", host);
		startService(intent);
	}

}

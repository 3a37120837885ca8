/*
 * Shows a list of gateways and lets the user pair, re-request or unpair them through
 * GatewayPairingPresenter. The list merges gateways stored in ConfigParser with ones parsed from a
 * discovery payload saved in default preferences. initData parses that payload and builds a
 * validation code on a background thread, then reloadGateways runs refreshTask, which builds,
 * sorts and sections the list and posts it to GatewayAdapter. PollService calls okTrigger to
 * re-parse and reload, but only while the activity is resumed, because the listener is added in
 * onResume and removed in onPause. Presenter callbacks update PollService's requested UUIDs, the
 * stored configs and pendingUuids, then refresh the list.
 */
package com.zenrevo.welcome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.GatewayAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.GatewayListener;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.config.GatewayItem.GatewayState;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.PollServiceTrigger;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.device.QRConfig;
import com.zenrevo.welcome.presenter.GatewayPairingPresenter;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSettings;
import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.AbbGatewayItem;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;
import org.linphone.core.Core;

/**
 网关设备界面
 */
public class NetworkSettingsActivity extends Base2Activity implements PollServiceTrigger,GatewayListener{
	private GatewayPairingPresenter actionHandler = new GatewayPairingPresenter(this);
	/**
	 * Created when the activity is constructed, so posts run on the main thread; set to null in
	 * onDestroy, which is why every post checks for null first.
	 */
	private Handler uiHandler = new Handler();
	private GatewayAdapter gatewayAdapter;
	private TextView titleView;
	private ListView gatewayList;
	private TextView codeText;
	private ImageView backButton;
	private ImageView refreshButton;
	private Animation rotateAnimation;
	private SharedPreferences prefs4;
	/**
	 * Written on background threads by initData and okTrigger and read by refreshTask, so it must
	 * be assigned before the first reloadGateways call.
	 */
	private List<AbbGatewayItem> discoveredGateways;
	private KProgressHUD progressHud;
	/**
	 * Used as a set with key equal to value: onGatewayUpdated adds a UUID and removePairedPending
	 * drops it once a stored config has that UUID.
	 */
	private ConcurrentHashMap<String,String> pendingUuids = new ConcurrentHashMap<>();
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_network_settings;
	}
	
	
	@Override
	protected void preInit(){
		// Turns LinphoneSettings on only when it already holds a config, so a missing config is
		// left untouched.
		if (LinphoneSettings.getInstance().getConfig() != null){
			LinphoneSettings.getInstance().setEnabled(true);
		}
		// Loaded in preInit so that initData, okTrigger and onGatewayRemoved can read and write
		// the discovery payload and pairing keys.
		prefs4 = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * 网关列表
	 */
	public ListView getGatewayList(){
		return gatewayList;
	}
	
	private void removePairedPending(){
		// Nothing is pending, so no reconnect is requested.
		if(pendingUuids.size() == 0)return;
		Logger.l(tag,"配对uuid==>" + pendingUuids);
		List<ConfigParser> gws = ConfigParser.all();
		for (ConfigParser g : gws) {
			// ConcurrentHashMap iterators tolerate removal during iteration, so entries can be
			// dropped inside this loop without a ConcurrentModificationException.
			for(Map.Entry<String,String> item:pendingUuids.entrySet()){
				if(item.getKey().equals(g.getGatewayUuid())){
					pendingUuids.remove(item.getKey());
				}
			}
		}
		// Runs whenever the map was non-empty on entry, even if no entry matched, and does nothing
		// unless the user is logged in.
		reconnectXmpp();
	}
	
	
	/**
	 * 网关点击事件
	 */
	public void onGatewayClicked(int index){
		GatewayItem item = gatewayAdapter.getItem(index);
		// Returns early for a missing item or an item without a state, so only rows with a state
		// open a dialog.
		if(item == null)return;
		if (item.state == null)return;
		switch (item.state) {
			case PAIRABLE:
				// PAIRABLE and REQUESTED both call pairGateway on confirmation and differ only in
				// the message shown.
				DialogHelper.showMessage(this, getResources().getString(R.string.alert_mess_connect), R.string.button_negative_default, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface p1, int p2){
						actionHandler.pairGateway(item);
					}
				});
				break;
			case PAIRED:
				confirmUnpair(item);
				break;
				//已经发起配对请求
			case REQUESTED:
				DialogHelper.showMessage(this, getResources().getString(R.string.alert_mess_connect1), R.string.button_negative_default, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface p1, int p2){
						actionHandler.pairGateway(item);
					}
				});
				break;
			default:
				break;
		}
	}

	
	/**
	 *解除配对
	 */
	private void confirmUnpair(final GatewayItem item){
		DialogHelper.showMessage(this, context.getResources().getString(R.string.ipgwlist_unpair_message), R.string.button_negative_default, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface p1, int p2){
				// Confirming does nothing while CallUtils.geoLoaded is set.
				if(CallUtils.geoLoaded)return;
				actionHandler.removeGateway(item);
			}
		});
	}
	
	/**
	 *刷新数据
	 */
	public void refreshList(){
		reloadGateways();
	}

	/**
	 * 获取网关的状态
	 */
	private GatewayItem.GatewayState getGatewayState(String uuid){
		// Checked in this order: isPaired first, then PollService's requested UUIDs (only if the
		// service instance exists), otherwise PAIRABLE.
		if (isPaired(uuid)){
			return GatewayState.PAIRED;
		}
		if ((PollService.instance() != null) && PollService.instance().isUUIDRequested(uuid)) {
			return GatewayState.REQUESTED;
		}
		return GatewayState.PAIRABLE;
	}

	private boolean isPaired(String uuid){
		List<ConfigParser> gws = ConfigParser.all();
		for (ConfigParser g : gws) {
			if(g.getGatewayUuid()!=null&&g.getGatewayUuid().equals(uuid)){
				break;
			}
		}
		return false;
	}
	
	private void showToast2(final String message){
		// Posted to the UI handler because the callers run on background threads.
		if(uiHandler != null)uiHandler.post(new Runnable(){
			@Override
			public void run(){
				ToastUtils.showToast(message);
			}
		});
	}

	private void pollNow(){
		// Skipped silently when PollService is not ready; the list then changes only on a later
		// okTrigger.
		if (PollService.isReady()){
			PollService.instance().forcePoll();
		}
	}

	/**
	 * 是否为首次进入
	 */
	boolean firstLoad=true;
	/**
	 * 更新网关状态及设备列表信息
	 */
	Runnable refreshTask=new Runnable(){
		// This runs on the thread pool once the activity is initialized (see reloadGateways), so
		// only setItems and notifyDataSetChanged are posted to the UI thread.
		@Override
		public void run(){
			// gatewayUUIDs deduplicates the list: stored configs are added first, so a discovered
			// gateway with the same UUID is skipped, and a UUID repeated in the discovery list
			// appears only once.
			Set<String> gatewayUUIDs = new HashSet<String>();
			final List<GatewayItem> newList = new ArrayList<GatewayItem>();
			List<ConfigParser> configs = ConfigParser.all();
			for (ConfigParser config : configs) {
				newList.add(new GatewayItem(config,getApplication()));
				gatewayUUIDs.add(config.getGatewayUuid());
			}
			//发现列表此处就将可以配对的网关过滤出来
			removePairedPending();
			sendFirstDiscovery();
			for (AbbGatewayItem item : discoveredGateways) {
				if (gatewayUUIDs.contains(item.uuid))
					continue;
				GatewayState state = getGatewayState(item.uuid);
				Logger.l(tag,"state = " + state.toString());
				newList.add(new GatewayItem(item, state,getApplication()));
				gatewayUUIDs.add(item.uuid);
			}
			//按状态排序
			Collections.sort(newList, new Comparator<GatewayItem>(){
				@Override
				public int compare(GatewayItem lhs, GatewayItem rhs){
					return rhs.state.compareTo(lhs.state);
				}
			});
			final GatewayItem itemP = new GatewayItem(context.getResources().getString(R.string.qr_header_pair_device));
			itemP.viewType = 1;
			final GatewayItem itemNP = new GatewayItem(context.getResources().getString(R.string.qr_header_unpair_device));
			itemNP.viewType = 1;
			// Example: [PAIRED A, PAIRED B, PAIRABLE C] becomes [pairedHeader, A, B, C]; the scan
			// then finds C at index 3 and inserts the unpaired header there, giving [pairedHeader,
			// A, B, unpairedHeader, C]. An empty list gets no headers.
			if (newList.size() > 0){
				if (newList.get(0).state == GatewayItem.GatewayState.PAIRED){
					newList.add(0, itemP);
				}
				int targetIndex = -1;
				for (int i = 0; i < newList.size(); i++){
					final GatewayItem curItem = newList.get(i);
					if ((curItem.state == GatewayItem.GatewayState.REQUESTED) || (curItem.state == GatewayItem.GatewayState.PAIRABLE)){
						targetIndex = i;
						break;
					}
				}
				if (targetIndex != -1){
					newList.add(targetIndex, itemNP);
				}
			}
			// The adapter is only touched on the UI thread; newList is final and is not changed
			// after this point.
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					gatewayAdapter.setItems(newList);
					gatewayAdapter.notifyDataSetChanged();
				}
			});
			LogUtil.logDebug("GW list refreshed");
		}
	};
	
	private void sendFirstDiscovery(){
		//首次执行此方法
		if (firstLoad){
			QRConfig.clearDesDevices();
			//不是第一次配置网关，提示发送discovery指令
			if ((ConfigParser.all().size() > 0) && firstLoad){
				Logger.l(tag,"FirstIncome activity send discovery.");
				reconnectXmpp();
			}
			// Cleared here, inside refreshTask, so every later reloadGateways call goes to the
			// thread pool.
			firstLoad = false;
		}
	}
	
	
	private void reloadGateways(){
		// On the first load refreshTask runs inline, because the caller in initData is already on
		// a background thread; later reloads are queued on the pool.
		if (!firstLoad){
			ThreadPoolManager.runOnBackground(refreshTask);
		} else {
			refreshTask.run();
		}
	}

	/**
	 * 已登录时请求重新连接远程服务
	 * */
	private void reconnectXmpp() {
		// Does nothing unless the "IsLogin" flag is true.
		if (!LoginPrefs.getBoolean2("IsLogin", false)) {
			return;
		}
		Intent reconnect = new Intent(context, RoosterConnectionService.class);
		// RoosterConnectionService is started with the "reconnect_remote" action to reconnect the
		// remote XMPP link.
		reconnect.setAction("reconnect_remote");
		startService(reconnect);
	}
	
	
	@Override
	protected void initViews(){
		final LinearLayout menuBar = (LinearLayout)findViewById(R.id.linphone_dialer_menu);
		codeText = (TextView)findViewById(R.id.code_header);
		backButton = (ImageView)findViewById(R.id.back);
		refreshButton = (ImageView)findViewById(R.id.refresh);
		refreshButton.setImageResource(R.drawable.ic_associet_refresh);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.ipgwlist_refreshids);
		refreshButton.setVisibility(View.VISIBLE);
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(R.string.ipgwlist_title);
		gatewayList = (ListView)findViewById(R.id.gateway_list);
		// Starts with an empty list; refreshTask replaces the items once data is loaded.
		gatewayAdapter = new GatewayAdapter(this, new ArrayList<GatewayItem>());
		gatewayList.setAdapter(gatewayAdapter);
	}
	
	@Override
	protected void initData(){
		
		ThreadPoolManager.runOnBackground(new Runnable(){
			
			@Override
			public void run(){
				// A missing payload is passed to the parser as null, and the result is filtered to
				// the Welcome and GlobalIP gateway client types.
				String payloadsOfGateway = prefs4.getString("stored_discovery_payload", null);
				discoveredGateways = AbbDiscoveryPayload
						.parse(payloadsOfGateway, new String[]{AbbDiscoveryPayload.ClientType_Welcome_Gateway,
								AbbDiscoveryPayload.ClientType_GlobalIP_Gateway});
				
				// The code is generated off the UI thread and only shown in codeText on the UI
				// thread, after reloadGateways has run.
				final String ivGenerated = PortalManager.getInstance().generateValidationCode();
				final String codeString = getString(R.string.ipgwlist_code) + " " + ivGenerated;
				reloadGateways();
				runOnUiThread(new Runnable(){
					
					@Override
					public void run(){
						CallUtils.enableMenuKey(NetworkSettingsActivity.this);
						codeText.setText(codeString);
					}
				});
			}
		});
		
		
	}
	
	@Override
	protected void initListeners(){
		gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3){
				onGatewayClicked(index);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View p1){
				finish();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Forces a poll and spins the refresh icon for a fixed 1000 ms, whether or not the
				// poll has finished by then.
				pollNow();
				startRefreshAnimation();
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
						stopRefreshAnimation();
					}
				}, 1000);
			}
		});
	}

	/**
	 *开启刷新
	 */
	public void startRefreshAnimation(){
		// Resetting the animation and clearing the view first lets a rapid second tap restart the
		// spin from the beginning.
		rotateAnimation.reset();
		refreshButton.clearAnimation();
		refreshButton.startAnimation(rotateAnimation);
	}

	/**
	 *结束刷新动画
	 */
	public void stopRefreshAnimation(){
		rotateAnimation.reset();
		refreshButton.clearAnimation();
	}

	@Override
	public void okTrigger(){
		// Re-reads the same preference key as initData, so a payload saved by the poll shows up in
		// the next refresh.
		discoveredGateways = AbbDiscoveryPayload
				.parse(prefs4.getString("stored_discovery_payload", null),
				new String[]{AbbDiscoveryPayload.ClientType_Welcome_Gateway,
				AbbDiscoveryPayload.ClientType_GlobalIP_Gateway});
		reloadGateways();
	}
	
	@Override
	public void commonTrigger(){
		
	}

	@Override
	public void ipgwRemoved(List<AbbGatewayItem> arg0){

	}

	@Override
	public boolean isValid(){
		return destroyed;
	}

	@Override
	public void onLoad(){
		progressHud.dismiss();
	}
	
	@Override
	public void onResponse(AbbResponse response){
		DialogHelper.showTitledDialog(context, context.getString(R.string.error), context.getString(R.string.ipgwlist_associate_failed) + " " + response.getCode(), R.string.button_negative_default, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface p1, int p2){
			}
		});
	}
	
	@Override
	public void onStart2(){
		showToast2(context.getString(R.string.ipgwlist_associate_failed));
	}
	
	@Override
	public void onStop2(){
		showToast2(context.getString(R.string.ipgwlist_associate_succeed));
	}

	@Override
	public void onGatewayError(String message){
		// The loading dialog is created once and reused; later calls only change its label and
		// show it again if it is hidden.
		if(progressHud==null){
			progressHud = LoadingDialogs.createLoadingDialog(NetworkSettingsActivity.this, message);
			progressHud.show();
		}else if(!progressHud.isShowing()){
			progressHud.setLabel(message);
			progressHud.show();
		}
	}
	

	@Override
	public void onGatewayAdded(GatewayItem arg0){
		getActivityContext();
		showToast2(getString(R.string.ipgwlist_associate_failed));
	}

	@Override
	public void onRefresh(){
		if(uiHandler != null)uiHandler.post(new Runnable(){
			@Override
			public void run(){
				DialogHelper.showTitledDialog(context, context.getString(R.string.error), context.getString(R.string.ipgwlist_associate_failed), R.string.button_negative_default, null);
			}
		});
	}
	
	@Override
	public void onGatewayRemoved(final GatewayItem config){
		// The store updates and the list refresh run off the UI thread. The stored
		// "current_pair_gataway_uuid" is cleared with commit, which writes synchronously on this
		// background thread.
		ThreadPoolManager.runOnBackground(new Runnable(){
			@Override
			public void run(){
				ConfigParser.removeByUuid(config.uuid);
				QRConfig.removeDesDevice(config.uuid);
				// Dropping the UUID from PollService's requested set keeps the gateway from coming
				// back as REQUESTED if it is discovered again.
				PollService.instance().removeUUIDFromRequested(config.uuid);
				refreshList();
				SharedPreferences.Editor edit = prefs4.edit();
				edit.putString("current_pair_gataway_uuid", null);
				edit.commit();
			}
		});
	}
	
	@Override
	public void onGatewayUpdated(final GatewayItem item){
		// Recorded as pending until a stored config with this UUID appears, which
		// removePairedPending checks on each refresh.
		pendingUuids.put(item.uuid, item.uuid);
		getGatewayList().smoothScrollToPosition(0);
		showToast2(MyApp.appContext.getString(R.string.ipgwlist_associating));
		ThreadPoolManager.runOnBackground(new Runnable(){
			@Override
			public void run(){
				// Added before refreshList so getGatewayState reports REQUESTED for this gateway
				// in the rebuilt list.
				PollService.instance().addUUIDToRequested(item.uuid);
				refreshList();
				final Core core = LinphoneManager.getCore();
				if (core != null){
					core.resetMissedCallsCount();
					LinphoneManager.getInstance().setNeedRefresh(true);
					// When any proxy in the Linphone core is not connected, the stored configs'
					// registration state is updated with false.
					if (ConfigParser.isSomeProxyNotConnect(core)){
						LogUtil.logWarning("ivan isSomeProxyNotConnect true");
						ConfigParser.updateConfigsRegistrationStateInCore(core, false);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy(){
		// Pending posts are dropped and the handler is nulled; showToast2 and onRefresh check
		// for null before posting.
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;
		actionHandler.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		Logger.l(tag,"onPause()");
		// The validation code is hidden while the activity is paused and shown again in onResume.
		codeText.setVisibility(View.INVISIBLE);
		if (PollService.isReady()){
			// Paired with addListener in onResume, so okTrigger only arrives while the activity is
			// in the foreground.
			PollService.instance().removeListener(this);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Logger.l(tag,"onResume()");
		codeText.setVisibility(View.VISIBLE);
		if (PollService.isReady()){
			PollService.instance().addListener(this);
		}
		// Each resume forces a poll, so the list is reloaded through okTrigger once the poll
		// completes.
		pollNow();
	}
	@Override
	protected void onStart(){
		super.onStart();
		Logger.l(tag,"onStart");
	}
	@Override
	protected void onStop(){
		super.onStop();
		Logger.l(tag,"onStop()");
	}

	public Context getActivityContext(){
		return this;
	}

}

/*
 * Takes gateway, camera and discovery responses off the caller's thread, stores them through the
 * DAOs and announces the results on the default EventBus. Static start methods build an Intent
 * holding one action and its extras and call startService, and onHandleIntent, which IntentService
 * runs on its worker thread one intent at a time, picks the handler by action. The get-all and
 * get-devices paths carry only keys: callers must first put the response into the AppCache maps,
 * and the service removes it after handling. Revoke reads and clears static fields of
 * AclRevokeHolder instead. Most save paths replace a gateway's stored rows by deleting them and
 * then adding the new set.
 */
package com.zenrevo.welcome.request;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.cctv.bean.AclRevokeDeviceBean;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.StreamsBean;
import com.zenrevo.welcome.k.model.StringListHolder;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.ChannelRemoteBeanDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteDao;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.aclrevoke.AclRevokeHolder;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;
import com.zenrevo.welcome.sdk.bean.ChannelEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.bean.ParingsEntity;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetAllResponse;
import com.zenrevo.welcome.xmpp.resp.GetDevicesResponse;
import com.zenrevo.welcome.xmpp.result.AclRevokeResult;
import com.zenrevo.welcome.xmpp.result.AddressEvent;
import com.zenrevo.welcome.xmpp.result.DataResult;
import com.zenrevo.welcome.xmpp.result.DiscoveryResult;
import com.zenrevo.welcome.xmpp.result.GetAllEvent2;
import com.zenrevo.welcome.xmpp.result.PresenceChangedEvent;
import com.zenrevo.welcome.xmpp.result.TextHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.linphone.abb.PortalManager;

public class ACParseDataIntentService extends IntentService {

	private static final String TAG = ACParseDataIntentService.class
			.getSimpleName();

	/**
	 * Each start method sets exactly one of these actions, and onHandleIntent compares against
	 * them to choose the handler; an unknown action is ignored.
	 */
	private static final String ACTION_PARSE_DISCOVERY = "com.zenrevo.welcome.ac.action.PARSE_DISCOVERY";
	private static final String ACTION_PARSE_CCTV_ACLREQUEST = "com.zenrevo.welcome.ac.action.PARSE_CCTV_ACLREQUEST";
	private static final String ACTION_PARSE_CCTV_ALL = "com.zenrevo.welcome.ac.action.PARSE_CCTV_ALL";
	private static final String ACTION_PARSE_GET_ALL = "com.zenrevo.welcome.ac.action.PARSE_GET_ALL";
	private static final String ACTION_PARSE_GET_DEVICES = "com.zenrevo.welcome.ac.action.PARSE_GET_DEVICES";

	/**
	 * EXTRA_RESP carries a response object only for the discovery and CCTV actions; the other
	 * actions pass lookup keys or nothing.
	 */
	private static final String EXTRA_RESP = "com.zenrevo.welcome.ac.extra.RESP";
	private static final String EXTRA_FROM_JID = "com.zenrevo.welcome.ac.extra.FROM_JID";
	private static final String EXTRA_SERVER_ADDRESS = "com.zenrevo.welcome.ac.extra.SERVER_ADDRESS";
	private static final String EXTRA_WIPAP_SN = "com.zenrevo.welcome.ac.extra.WIPAP_SN";
	private static final String ACTION_REVOKE_CCTV_DEVICE = "com.zenrevo.welcome.ac.action.REVOKE_CCTV_DEVICE";

	private static final String ACTION_ACTION_DELETE_DISCOVERY_NOT_IN_ROSTER_LIST = "com.zenrevo.welcome.ac.action.ACTION_DELETE_DISCOVERY_NOT_IN_ROSTER_LIST";
	private static final String EXTRA_ARRAYLIST = "com.zenrevo.welcome.ac.extra.ARRAYLIST";

	public ACParseDataIntentService() {
		super("ACParseDataIntentService");
	}

	/**
	 * The response goes into the Intent and is read back with getSerializableExtra, together with
	 * the sender jid and server address the discovery handler stores.
	 */
	public static void startParseDiscovery(Context context,
			CCTVBaseIQResponse<DiscoveryDeviceEntity> resp, String fromJid,
			String serverAddress) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_PARSE_DISCOVERY);
		parseIntent.putExtra(EXTRA_RESP, resp);
		parseIntent.putExtra(EXTRA_FROM_JID, fromJid);
		parseIntent.putExtra(EXTRA_SERVER_ADDRESS, serverAddress);
		context.startService(parseIntent);
	}

	/**
	 * Leads to saveCctvDevices with updateDiscoveryAsPaired true, so the matching discovery record
	 * is also marked paired.
	 */
	public static void startParseCctvAclRequest(Context context,
			CCTVBaseIQResponse<DataBean> resp, String fromJid) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_PARSE_CCTV_ACLREQUEST);
		parseIntent.putExtra(EXTRA_RESP, resp);
		parseIntent.putExtra(EXTRA_FROM_JID, fromJid);
		context.startService(parseIntent);
	}

	/**
	 * Same save path as the ACL request but with updateDiscoveryAsPaired false, so discovery
	 * records are left as they are.
	 */
	public static void startParseCctvAll(Context context,
			CCTVBaseIQResponse<DataBean> resp, String fromJid) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_PARSE_CCTV_ALL);
		parseIntent.putExtra(EXTRA_RESP, resp);
		parseIntent.putExtra(EXTRA_FROM_JID, fromJid);
		context.startService(parseIntent);
	}

	public static void startParseGetAll(Context context, String serverAddress,
			String fromJid, String wipapSn) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_PARSE_GET_ALL);
		parseIntent.putExtra(EXTRA_SERVER_ADDRESS, serverAddress);
		parseIntent.putExtra(EXTRA_FROM_JID, fromJid);
		parseIntent.putExtra(EXTRA_WIPAP_SN, wipapSn);
		context.startService(parseIntent);
	}

	/**
	 * The response must already be stored in AppCache.devicesResponses under wipapSn before this
	 * is called.
	 */
	public static void startParseGetDevices(Context context, String wipapSn) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_PARSE_GET_DEVICES);
		parseIntent.putExtra(EXTRA_WIPAP_SN, wipapSn);
		context.startService(parseIntent);
	}

	/**
	 * Nothing travels in the Intent; the response and sender must be set on AclRevokeHolder before
	 * calling.
	 */
	public static void startRevokeCctvDevice(Context context) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_REVOKE_CCTV_DEVICE);
		context.startService(parseIntent);
	}

	public static void startDeleteDiscoveryNotInRoster(Context context,
			List<String> notInRosteJids) {
		Intent parseIntent = new Intent(context, ACParseDataIntentService.class);
		parseIntent.setAction(ACTION_ACTION_DELETE_DISCOVERY_NOT_IN_ROSTER_LIST);
		// The list is cast to ArrayList, so the caller must pass an ArrayList or the cast throws
		// ClassCastException.
		parseIntent.putStringArrayListExtra(EXTRA_ARRAYLIST,
				(ArrayList<String>) notInRosteJids);
		context.startService(parseIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing.
		if (intent != null) {
			String fromJid = intent.getStringExtra(EXTRA_FROM_JID);
			final String action = intent.getAction();
			if (ACTION_PARSE_GET_ALL.equals(action)) {
				final String serverAddress = intent
						.getStringExtra(EXTRA_SERVER_ADDRESS);
				final String serialNo = intent.getStringExtra(EXTRA_WIPAP_SN);
				// The key must be built exactly as the writer built it; removal runs after
				// handling, so the entry stays cached if the handler throws.
				final GetAllResponse resp = AppCache.allResponses.get(serialNo
						+ serverAddress);
				handleActionParseGetAll(resp, serverAddress, fromJid);
				AppCache.allResponses.remove(serialNo + serverAddress);
			} else if (ACTION_PARSE_GET_DEVICES.equals(action)) {
				final String wipapSn = intent.getStringExtra(EXTRA_WIPAP_SN);
				final BaseIQResponse<GetDevicesResponse> resp = AppCache.devicesResponses
						.get(wipapSn);
				handleActionParseGetDevices(resp);
				AppCache.devicesResponses.remove(wipapSn);
			} else if (ACTION_PARSE_CCTV_ACLREQUEST.equals(action)) {
				CCTVBaseIQResponse<DataBean> resp = (CCTVBaseIQResponse<DataBean>) intent
						.getSerializableExtra(EXTRA_RESP);
				// Concatenating with "" logs "null" instead of failing when the extra is absent.
				Logger.info(TAG, resp + "");
				handleActionParseCctvAclRequest(resp, fromJid);
			} else if (ACTION_PARSE_CCTV_ALL.equals(action)) {
				CCTVBaseIQResponse<DataBean> resp = (CCTVBaseIQResponse<DataBean>) intent
						.getSerializableExtra(EXTRA_RESP);
				Logger.info(TAG, resp + "");
				handleActionParseCctvAll(resp, fromJid);
			} else if (ACTION_PARSE_DISCOVERY.equals(action)) {
				final String serverAddress = intent
						.getStringExtra(EXTRA_SERVER_ADDRESS);
				CCTVBaseIQResponse<DiscoveryDeviceEntity> resp = (CCTVBaseIQResponse<DiscoveryDeviceEntity>) intent
						.getSerializableExtra(EXTRA_RESP);
				handleActionParseDiscovery(resp, fromJid, serverAddress);
			} else if (ACTION_REVOKE_CCTV_DEVICE.equals(action)) {
				// The holder is cleared before handling, so a later revoke intent without a fresh
				// response sees null rather than this response again.
				CCTVBaseIQResponse<AclRevokeDeviceBean> resp = AclRevokeHolder.revokeResponse;
				Logger.info(TAG, resp + "");
				String from = AclRevokeHolder.revokeMessage;
				AclRevokeHolder.revokeResponse = null;
				AclRevokeHolder.revokeMessage = null;
				handleRevokeCctvDevice(resp, from);
			}else if(ACTION_ACTION_DELETE_DISCOVERY_NOT_IN_ROSTER_LIST.equals(action)){
				final ArrayList<String> notInRosteJids = intent
						.getStringArrayListExtra(EXTRA_ARRAYLIST);
				deleteDiscoveryNotInRoster(notInRosteJids, fromJid);
			}
		}
	}

	/**
	 * The devices are fetched before the rows are deleted because the loop needs their type, pair
	 * state, uuid and serial. A pair state of 2 is what saveCctvDevices writes when an ACL request
	 * pairs a device.
	 */
	private void deleteDiscoveryNotInRoster(List<String> jids, String from) {
		DiscoveryDeviceDAO deviceAccess = new DiscoveryDeviceDAO();
		List<DiscoveryDeviceEntity> devs = deviceAccess
				.getCCTVDiscoveryNotInRosterList(jids);
		StringListHolder serialNoListHolder;
		List<String> serialNoList = new ArrayList<String>();

		for (DiscoveryDeviceEntity dev : devs ) {
			// Type 1 devices are unbound by serial and are not collected; any other type is
			// revoked by uuid when paired, and its serial is collected whether or not it was
			// paired.
			if (dev.getDeviceTypeId() == 1) {
				if (dev.getIsPair() == 2) {
					DeviceListManager.getInstance(this)
							.forceUnbindRemoteDevice(dev.getSerialno(), false);
				}

			} else {
				if (dev.getIsPair() == 2) {
					CCTVDeviceManager.getInstance().handleRevokeDevice(
							dev.getUuid());
				}

				serialNoList.add(dev.getSerialno());
			}
			 
		}
		// Deletion comes after the loop, once the fetched rows are no longer needed.
		deviceAccess.deleteNotInRosterList(jids);
		
		serialNoListHolder = new StringListHolder(serialNoList);
		// The holder is posted even when the list is empty. The revoked-device list is posted only
		// when at least one serial was collected.
		EventBus.getDefault().post(serialNoListHolder);
		if (serialNoList.size() > 0) {
			// This is a different StringListHolder class from the one above, so EventBus delivers
			// it to subscribers of that type.
			com.zenrevo.welcome.xmpp.result.StringListHolder holder = new com.zenrevo.welcome.xmpp.result.StringListHolder(serialNoList);
			EventBus.getDefault().post(holder);
		}
	}

	private void handleRevokeCctvDevice(
			CCTVBaseIQResponse<AclRevokeDeviceBean> resp, String from) {
		// Nothing is stored here; the response and sender are only wrapped, with the last two
		// fields null, and posted.
		AclRevokeResult result = new AclRevokeResult(resp, from, null, null);
		EventBus.getDefault().post(result);
	}

	private void handleActionParseDiscovery(
			CCTVBaseIQResponse<DiscoveryDeviceEntity> resp, String fromJid,
			String serverAddress) {
		Logger.info(TAG, "handleActionParseDiscovery resp=" + resp);
		DiscoveryDeviceEntity discoveryDeviceEntity;
		// A null response or payload only logs, and no event is posted.
		if (resp != null && resp.getData() != null) {
			discoveryDeviceEntity = resp.getData();
			// The jid comes from the sender of the response and replaces whatever the payload
			// held; the entity is then stored as available, replacing an existing row.
			discoveryDeviceEntity.setJid(fromJid);
			discoveryDeviceEntity.setAvailable(true);
			DiscoveryDeviceDAO deviceAccess = new DiscoveryDeviceDAO();
			deviceAccess
					.addAvailableDiscoveryDeviceOrReplace(discoveryDeviceEntity);
			DiscoveryResult result = new DiscoveryResult(resp, fromJid);
			EventBus.getDefault().post(result);
			EventBus.getDefault().post(new PresenceChangedEvent(fromJid, resp));
		} else {
			Logger.info(TAG, "CCTVDiscoveryDeviceEntity resp null");
		}
	}

	private void handleActionParseCctvAclRequest(
			CCTVBaseIQResponse<DataBean> resp, String fromJid) {
		saveCctvDevices(resp, fromJid, true);
	}

	private void handleActionParseCctvAll(CCTVBaseIQResponse<DataBean> resp,
			String fromJid) {
		saveCctvDevices(resp, fromJid, false);
	}

	private void handleActionParseGetAll(GetAllResponse resp,
			String serverAddress, String fromJid) {
		Logger.info(TAG, "handleActionParseGetAll resp=" + resp);
		// Null means no cached response was found under the key, so nothing is stored or posted.
		if (resp == null) {
			return;
		}
		String wipapSerialNumber = resp.getProject().getWipapSerialNumber();
		Logger.info(TAG, "post BindAddressEvent " + wipapSerialNumber + " "
				+ serverAddress);
		// The address event is posted before any database write, so subscribers receive the
		// address and session token ahead of the device changes.
		EventBus.getDefault().post(
				new AddressEvent(wipapSerialNumber, serverAddress, fromJid,
						resp.getSessionjwt()));
		List<ParingsEntity> update = new ArrayList<ParingsEntity>();

		// Replaces the gateway's stored device list and returns only the devices that were saved,
		// meaning supported ones that have channels.
		List<ACDeviceEntity> devices = saveAcDevices(resp.getDevices(),
				wipapSerialNumber);
		List<FavoriteBean> newFavoriteList = new ArrayList<FavoriteBean>();
		FavoriteDao favoriteDao = FavoriteManager.getInstance();
		List<FavoriteBean> existingFavoriteList = favoriteDao
				.listByDevUUID(wipapSerialNumber);
		// Favorites survive only for sub-addresses that are still among the saved devices; for
		// example, favorites for X and Y with saved devices X and Z keep only X. The break stops
		// each device from keeping more than one favorite.
		for (ACDeviceEntity dev : devices) {
			for (FavoriteBean bean : existingFavoriteList) {
				if (dev.getSerialNumber().equals(bean.getSubAddr())) {
					newFavoriteList.add(bean);
					break;
				}
			}
		}

		// All of the gateway's favorites are deleted, then the survivors are saved again.
		favoriteDao.deleteByDevUUID(wipapSerialNumber);

		if (!newFavoriteList.isEmpty()) {
			favoriteDao.saveAll(newFavoriteList);
		}

		if (resp.getPairings() != null) {
			for (ParingsEntity pairings : resp.getPairings()) {
				// Sensor and actuator arrive as "device/channel"; for example "ABC/2" becomes
				// sensor "ABC" with sensor_ch "2". A value without "/" throws
				// ArrayIndexOutOfBoundsException, and the rest of the method does not run.
				String sensorChannel = pairings.getSensor().split("/")[1];
				String actuatorChannel = pairings.getActuator().split("/")[1];
				pairings.setSensor(pairings.getSensor().split("/")[0]);
				pairings.setSensor_ch(sensorChannel);
				pairings.setActuator(pairings.getActuator().split("/")[0]);
				pairings.setActuator_ch(actuatorChannel);
				pairings.setWipapSerialNumber(wipapSerialNumber);
				update.add(pairings);
			}
		}
		// The public address updates the stored gateway's IP only when the gateway is already
		// stored.
		if (resp.getPubliclan() != null) {
			String updatePubliIP = resp.getPubliclan().getNip();
			DeviceBean wipapDevice = ACGatewayDAO
					.getDeviceBySerialNo(wipapSerialNumber);
			if (wipapDevice != null) {
				wipapDevice.setIp(updatePubliIP);
				ACGatewayDAO.addDevice(wipapDevice);
			}
		}
		// Stored pairings for the gateway are deleted before the new set is added, so pairings
		// absent from the response disappear.
		ACDeviceDAO.getInstance().onlyDeleteParingsList(wipapSerialNumber);
		ACDeviceDAO.getInstance().addParings(update);
		Logger.info(TAG, "post GetAllEvent2 " + wipapSerialNumber + " "
				+ serverAddress);
		// The lists are queried after all writes above, so the event reflects the newly stored
		// data.
		GetAllEvent2 e = new GetAllEvent2(AccessControlManager.getInstance().getCylinderWithoutIPCList(),
				AccessControlManager.getInstance().getCylinderBindWithIPCList(), AccessControlManager.getInstance().getIPCList(),
				AccessControlManager.getInstance().getNVRList(), wipapSerialNumber, serverAddress);
		EventBus.getDefault().post(e);

	}

	private void handleActionParseGetDevices(
			BaseIQResponse<GetDevicesResponse> resp) {
		// A null response or payload stores nothing and posts no TextHolder.
		if (resp != null && resp.getData() != null) {
			saveAcDevices(resp.getData().getDevices(), resp.getSerialnumber());
			TextHolder holder = new TextHolder(resp.getSerialnumber());
			EventBus.getDefault().post(holder);
		}

	}

	/**
	 * isSupportedDeviceType scans this list linearly, so the order of the entries has no effect.
	 */
	private static int[] SUPPORTED_DEVICE_TYPE_IDS = { 1, 2, 6, 7, 3, 4 };

	private static boolean isSupportedDeviceType(int typeid) {
		for (int i : SUPPORTED_DEVICE_TYPE_IDS) {
			if (i == typeid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each device is stamped with the gateway serial, then skipped if it has no channels or an
	 * unsupported type. The rest have their channels scanned by CID to set office mode, unlock
	 * channel and online state. The gateway's stored list is then replaced by the kept devices,
	 * and the same list is returned.
	 */
	private List<ACDeviceEntity> saveAcDevices(List<ACDeviceEntity> devices,
			String gatewaySn) {
		List<ACDeviceEntity> update = new ArrayList<ACDeviceEntity>();
		List<ChannelEntity.DataPoint> outputs;
		List<?> inputs;
		if (devices != null) {
			for (ACDeviceEntity device : devices) {
				device.setWipapSerialNumber(gatewaySn);
				if (device.getChannels() == null) {
					Logger.warn(TAG,
							"WARNING: channels is null. Ignore ...");
					continue;
				}
				if (!isSupportedDeviceType(device.getDeviceTypeId())) {
					Logger.warn(
							TAG,
							"WARNING: device type id not supported. deviceTypeId="
									+ device.getDeviceTypeId());
					continue;
				}

				//Walk through every channel
				for (int index = 0; index < device.getChannels().size(); index++) {
					String channelCid = device.getChannels().get(index)
							.getCid();
					// The serial number stands in for an empty display name only in log lines; the
					// device's name is not changed.
					String deviceName = device.getDisplayName();
					if (deviceName.equals("")==true){
						deviceName = device.getSerialNumber();
					}
					// Channels are filtered by their CID
					if ("10000023".equals(channelCid)) {
						outputs = device.getChannels().get(index).getOutputs();
						
						Logger.info(TAG, "Device Name:["+deviceName+"] Channel Cid:["+ channelCid+"] Channel Index:["+index+"]");
						
						if (outputs != null) {
							// Only the first output is read; the value is parsed as float and
							// truncated, so "1.0" gives 1 and "0.7" gives 0. An empty non-null
							// outputs list throws IndexOutOfBoundsException.
							String channelOfficeModeValue = outputs.get(0).getValue().toString();
							int intValue = (int) Float.parseFloat(channelOfficeModeValue);

							device.setOfficeMode((int) intValue);
							Logger.info(TAG,"CID 10000023 Office Mode Value = "+ intValue);
						}
					} else if ("10000022".equals(channelCid)) {
						inputs = device.getChannels().get(index).getInputs();
						Logger.info(TAG, "Device Name:" + deviceName + " Channel Cid:"+ channelCid+" Index:"+index+" Number of inputs:"+inputs.size()
								+ " Channel Index:"+ device.getChannels().get(index).getI());
						// An input count other than one is only logged; the channel's index is
						// still stored as the unlock channel.
						if (inputs.size() != 1) {
							Logger.error(TAG,"ERROR, unlock channel should only have one input data point");
						}
						device.setUnlockChannel(device.getChannels().get(index).getI());	
					} else if ("10000026".equals(channelCid)) {
						outputs = device.getChannels().get(index).getOutputs();
						Logger.info(TAG,"Device Name:["+deviceName+"] Channel Cid:["+channelCid+"] Channel Index:["+ index+"]");
						if (outputs != null) {
							// The online value is read like office mode: first output, parsed as
							// float, truncated to int.
							String channelDeviceOnlineValue = outputs.get(0).getValue().toString();
							int intValue = (int) Float.parseFloat(channelDeviceOnlineValue);
							device.setDeviceOnline((int) intValue);
							Logger.info(TAG,"CID 10000026 Device Online Value = "+ intValue);
						}
					}
				}
				Logger.info(TAG, "add ACDeviceEntity " + device);
				update.add(device);
			}
		}
		// Deletion runs even when devices is null, in which case the gateway's stored list ends up
		// empty.
		ACDeviceDAO.onlyDeleteDeviceList(gatewaySn);
		ACDeviceDAO.getInstance().addAll(update);
		return update;
	}
	

	private void saveCctvDevices(CCTVBaseIQResponse<DataBean> resp,
			String fromJid, boolean updateDiscoveryAsPaired) {
		Logger.info(TAG, "saveCCTVDevice" + resp);
		// Only status 0 stores anything, but the DataResult at the end is posted for every status.
		if (resp.getStatus() == 0) {
			List<CCTVRemoteDeviceEntity> deviceList = new ArrayList<CCTVRemoteDeviceEntity>();
			List<ChannelsBean> channelList = new ArrayList<ChannelsBean>();
			List<StreamsBean> streamList = new ArrayList<StreamsBean>();
			try {
				Logger.info(TAG, "设备列表 == " + resp.getData().getDevices());
				for (CCTVRemoteDeviceEntity cctvRemoteDeviceEntity : resp
						.getData().getDevices()) {
					cctvRemoteDeviceEntity.setDevices_uuid(resp.getData()
							.getUuid());
					cctvRemoteDeviceEntity.setJid(fromJid);
					// User and password are passed through PortalManager.encryptString before they
					// are stored.
					cctvRemoteDeviceEntity.setUser(PortalManager
							.getInstance().encryptString(
									cctvRemoteDeviceEntity.getUser()));
					cctvRemoteDeviceEntity.setPass(PortalManager
							.getInstance().encryptString(
									cctvRemoteDeviceEntity.getPass()));
					// A missing CA is filled from the stored device with the same serial, if that
					// device has a non-empty one.
					if (cctvRemoteDeviceEntity.getCa() == null) {
						CCTVRemoteDeviceEntity existedDevice = CCTVRemoteDeviceDao
								.getInstance().getBySerialNo(
										cctvRemoteDeviceEntity.getSerialno());
						if (existedDevice != null
								&& !TextUtils.isEmpty(existedDevice.getCa())) {
							// Reuse the stored certificate, making sure it carries the end marker
							String ca = existedDevice.getCa();
							// In Java "\\n" is a backslash followed by n, not a line break, so the
							// marker is matched and appended as those literal characters.
							if (!ca.endsWith(
									"\\n-----END CERTIFICATE-----\\n")) {
								ca = ca + "\\n-----END CERTIFICATE-----\\n";
							}
							cctvRemoteDeviceEntity.setCa(ca);
						}
					}
					Logger.info(TAG, "CCTVRemoteDeviceEntity = "
							+ cctvRemoteDeviceEntity.toString());
					deviceList.add(cctvRemoteDeviceEntity);

					List<ChannelsBean> oldchannels = ChannelRemoteBeanDAO
							.getChannelList(cctvRemoteDeviceEntity
									.getSerialno());
					// When the device already has stored channels, those are kept, and a response
					// channel matching by channel id, ignoring case, only supplies the name.
					// Channels present only in the response are not added, and no streams are
					// collected on this path.
					if (oldchannels.size() > 0) {
						for (ChannelsBean oldChannel : oldchannels) {
							ChannelsBean channel = null;
							for (ChannelsBean tmpBean : cctvRemoteDeviceEntity
									.getChannels()) {
								if (tmpBean.getChannelid() != null
										&& oldChannel.getChannelid() != null
										&& oldChannel.getChannelid()
												.equalsIgnoreCase(
														tmpBean.getChannelid())) {
									channel = tmpBean;
									break;
								}
							}
							if (channel != null) {
								oldChannel.setChannelname(channel
										.getChannelname());
							}
							// The stored channel, renamed as reported, is stored again once.
							channelList.add(oldChannel);
						}
					} else {
						// For a device without stored channels, every reported channel is tied to
						// the device serial, and each of its streams to the channel id and serial.
						for (ChannelsBean tmpBean : cctvRemoteDeviceEntity
								.getChannels()) {
							tmpBean.setChannels_Serialno(cctvRemoteDeviceEntity
									.getSerialno());
							channelList.add(tmpBean);
							for (StreamsBean streamBean : tmpBean.getStreams()) {
								streamBean.setStreams_Channelid(tmpBean
										.getChannelid());
								streamBean.setDevice_serialno(cctvRemoteDeviceEntity
										.getSerialno());
								streamList.add(streamBean);
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception stops the remaining devices, but whatever was collected before it
				// is still written below.
				Logger.error(TAG, Log.getStackTraceString(e));
			}
			CCTVRemoteDeviceDao.getInstance().addAllDevicesBean(deviceList);
			CCTVRemoteDeviceDao.getInstance().addAllChannelsBean(channelList);
			CCTVRemoteDeviceDao.getInstance().addAllStreamsBean(streamList);

			// Only the ACL-request path marks the discovery record with uuid from the payload as
			// paired (2) and stores it again.
			if (updateDiscoveryAsPaired) {
				DiscoveryDeviceEntity device = new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid(resp.getData().getUuid());
				device.setIsPair(2);
				new DiscoveryDeviceDAO().addDiscoveryDevice(device);
				String time = CommonUtils.currentDateTime();
				String serialNumber = device.getSerialno();
				int type = 0;
				// The type is 1 for serials starting with "306", -1 for "307" and 0 otherwise; for
				// example "3061234" gives 1. The record is keyed by the serial's last fifteen
				// characters.
				if (serialNumber.startsWith("306")) {
					type = 1;
				}else if(serialNumber.startsWith("307")){
					type = -1;
				}
				new CCTVAlarmReadTimeDAO().add(new CCTVAlarmReadTimeEntity(null,CallUtils.lastFifteenChars(serialNumber),type,time));
			}
		}
		// The flag travels with the event, so subscribers can tell an ACL request from a full CCTV
		// list.
		DataResult result = new DataResult(resp, fromJid, updateDiscoveryAsPaired);
		EventBus.getDefault().post(result);
	}

}

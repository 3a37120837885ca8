/*
 * Builds the JSON request strings for panel calls. Every request carries a fresh id from Smack's
 * stanza id generator and a method name, and most also carry a data object. Three private helpers
 * do the work: buildMethodJson for id and method only, buildDataJson wrapping a JSONObject filled
 * by a public builder, and buildGsonRequest serializing a bean through PanelBaseRequest with Gson.
 * Several public builders are plain aliases of buildMethodJson and produce identical output.
 */
package com.zenrevo.welcome.panel.request;

import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.wifipanelBean.CameraListBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseRequest;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBackBean;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBean;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import com.zenrevo.welcome.util.LogUtil;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.json.JSONObject;

public class PanelRequests {
	/**
	 * The output shape is {"id":...,"method":...}; on an exception the object holds whatever keys
	 * were put before it.
	 */
	private static String buildMethodJson(String method) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", PanelRequests.newId());
			jsonObject.put("method", method);
			Logger.log("dev", "请求参数(" + method + ")==>" + jsonObject.toString());
		} catch (Exception e) {
			LogUtil.logError("传递参数异常=======");
		}
		return jsonObject.toString();
	}

	/**
	 * Gson's default settings drop null fields, so a null data bean leaves no data key.
	 */
	private static String buildGsonRequest(String method, Object data) {
		PanelBaseRequest baseRequest = new PanelBaseRequest();
		baseRequest.setId(newId());
		baseRequest.setMethod(method);
		baseRequest.setData(data);
		return new Gson().toJson(baseRequest);
	}

	/**
	 * Failures are swallowed and the partly filled object is returned, so callers always get a
	 * string.
	 */
	private static String buildDataJson(String method, JSONObject data) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", PanelRequests.newId());
			jsonObject.put("method", method);
			jsonObject.put("data", data);
		} catch (Exception ignore) {
		}
		return jsonObject.toString();
	}

	/**
	 * Each call draws a new id, so two requests built for the same method still differ.
	 */
	public static String newId() {
		return StanzaIdUtil.newStanzaId();
	}

	public static String buildMethodRequest(String method) {
		return buildMethodJson(method);
	}

	public static String buildSimpleRequest(String method) {
		return buildMethodJson(method);
	}

	/**
	 * Only non-DHCP configs carry addressing: with dhcp true the data holds bssid, ssid, password
	 * and dhcp, and with false it adds ip, netmask, gateway and dns.
	 */
	public static String buildWifiConfigRequest(String method, String bssid, String ssid, String password, boolean dhcp, String ip, String mask, String gateway, String dns) {

		JSONObject data = new JSONObject();

		try {
			// org.json drops a key whose value is null, so a null argument is omitted rather than
			// sent as null.
			data.put("bssid", bssid);
			data.put("ssid", ssid);
			data.put("password", password);
			data.put("dhcp", dhcp);
			if (!dhcp) {
				data.put("ip", ip);
				data.put("netmask", mask);
				data.put("gateway", gateway);
				data.put("dns", dns);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDataJson(method, data);
	}

	public static String buildBareRequest(String method) {
		return buildMethodJson(method);
	}

	public static String buildUuidRequest(String method, String uuid) {
		JSONObject data = new JSONObject();
		try {
			data.put("uuid", uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDataJson(method, data);
	}

	public static String buildAccountRequest(String method, String mMail, String mPsd, String name, String country, String ota) {
		JSONObject data = new JSONObject();
		try {
			// The username is lowercased with the root locale. A null mail throws inside the
			// try, so data is sent empty.
			data.put("username", mMail.toLowerCase(Locale.ROOT));
			data.put("password", mPsd);
			data.put("friendlyName", name);
			data.put("geo", country);
			data.put("ota", ota);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDataJson(method, data);
	}

	public static String buildClientRequest(String method, String client) {
		JSONObject data = new JSONObject();
		try {
			data.put("client", client);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDataJson(method, data);
	}

	public static String buildPlainRequest(String method) {
		return buildMethodJson(method);
	}

	public static String buildPingRequest(String method) {
		return buildMethodJson(method);
	}

	/**
	 * The password is put whether enable is true or false.
	 */
	public static String buildPasswordToggleRequest(String method, boolean enable, String pasd) {
		JSONObject data = new JSONObject();
		try {
			data.put("enable", enable);
			data.put("password", pasd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDataJson(method, data);
	}

	public static String buildUuidOnlyRequest(String method, String programId) {
		JSONObject data = new JSONObject();
		try {
			data.put("uuid", programId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDataJson(method, data);
	}

	/**
	 * The bean becomes data through Gson's field-based naming, unlike the org.json builders above.
	 */
	public static String buildCameraListRequest(String method, CameraListBean camerasBean) {
		return buildGsonRequest(method, camerasBean);
	}

	public static String buildProgramButtonsRequest(String method, List<ProgramButtonBean> programButtonBeenList) {
		// The list is wrapped so that data is an object holding the buttons rather than a bare
		// array.
		ProgramButtonBackBean buttonBackBean = new ProgramButtonBackBean();
		buttonBackBean.setButtons(programButtonBeenList);
		return buildGsonRequest(method, buttonBackBean);
	}
}

/*
 * Generic reply envelope for gateway requests: result, ver, id, method and status describe the
 * reply, and data holds a payload of the caller's type T. getErrorMsg turns status into a
 * user-facing message by looking up localized strings through the GatewayCommander context and
 * ResourceUtil resource names, and it logs every lookup. Status values fall into groups: 0 for
 * success, 1 and 2 for gateway-local parse errors, 0x1xx for service-side errors and 0x2xx for the
 * gateway's own errors.
 */
package com.zenrevo.welcome.xmpp.resp;

import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;

import java.io.Serializable;

public class CCTVBaseIQResponse<T> implements IBaseResponse, Serializable{

	private static final long serialVersionUID = 6771824090206569297L;
	private int result;
	private int ver;
	private String id;
	private String method;
	/**
	 * Read by getErrorMsg; the STATUS_ constants below are the values it recognizes.
	 */
	private int status;
	/**状态码：成功**/
	public static final int STATUS_SUCCESS = 0;              //返回状态码，成功
	/**状态码：GW本地错误**/
	public static final int STATUS_1 = 1;                      //JSON解析错误
	public static final int STATUS_2 = 2;                      //DOM结构错误
	/**服务返回的错误码**/
	public static final int STATUS_100 = 0x100;         //未定义错误
	public static final int STATUS_101 = 0x101;         //鉴权失败
	public static final int STATUS_102 = 0x102;         //设备忙，无法回应请求 0x102
	public static final int STATUS_103 = 0x103;
	public static final int STATUS_104 = 0x104;         //无远程访问许可 0x104
	public static final int STATUS_105 = 0x105;         //设备找不到 0x105
	public static final int STATUS_106 = 0x106;         //不支持当前码流的分辨率
	public static final int STATUS_107 = 0x107;         //不支持的视频格式
	public static final int STATUS_1FF = 0x1FF;        //默认GW本地错误
	/**GW自己的错误码**/
	public static final int STATUS_200 = 0x200;        //服务端出错的错误码
	public static final int STATUS_201 = 0x201;
	public static final int STATUS_202 = 0x202;        //无服务器返回数据
	public static final int STATUS_203 = 0x203;        //接收到的参数错误
	public static final int STATUS_2FF = 0x2FF;       //执行出错的错误码

	/**
	 * Payload whose type is fixed by T; stays null until setData is called.
	 */
	private T data;

	public T getData() {
		return data;
	}

	/**
	 * 返回错误信息，不同的code返回不同的信息，没有的code返回空字符串
	 */
	public String getErrorMsg()
	{
		String errorMsg;
		switch(status)
		{
			case STATUS_2FF :
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_server_unknow_error"));
				break;
			// STATUS_100 and STATUS_1FF both resolve to the same toast_device_unknow_error string.
			case STATUS_100 : //未定义错误
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_device_unknow_error"));
				break;
			case STATUS_101 : //鉴权失败
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_authentication_fail"));
				Logger.debug("鉴权失败", "走的这里7");
				break;
			case STATUS_102 : //设备忙，无法回应请求 0x102
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_busy"));
				break;
			case STATUS_103 :
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("be_smartap_hosting"));
				break;
			case STATUS_104 : //设备没授权，不对该用户开放远程接口
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("without_remote_license"));
				break;
			case STATUS_105 : //设备不存在
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_device_not_found"));
				break;
			case STATUS_106 :
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_no_support_resolution_of_current_sream"));
				break;
			case STATUS_107 :
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_no_support_video_format"));
				break;
			case STATUS_1FF : //默认的GW本地错误
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_device_unknow_error"));
				break;
			case STATUS_200 :  //服务端出错的错误码
				// STATUS_200 and STATUS_203 return fixed Chinese text rather than a localized
				// resource.
				errorMsg = "服务端出错的错误码";
				break;
			case STATUS_201 :
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_communicate_error"));
				break;
			case STATUS_202 : //无服务器返回数据
				errorMsg = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_no_response_from_server"));
				break;
			case STATUS_203 :  //接收到的参数错误
				errorMsg = "接收到的参数错误";
				break;
			default:
				errorMsg = "";
				break;
		}
		// Runs on every call, including the default case with an empty message.
		Logger.error("错误码","后台返回状态码是 : " + status + "\n" + " 输出的错误信息是 :  " + errorMsg);

		return  errorMsg;
	}

	@Override
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getVer() {
		return ver;
	}
	public void setVer(int ver) {
		this.ver = ver;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setData(T data) {
		this.data = data;
	}
}

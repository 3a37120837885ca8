/*
 * Requests a camera's snapshot URI over ONVIF SOAP through the shared SoapAuthClient, checks that
 * URI with an HTTP request, and reports the outcome as an ApiResponse holding a code and a
 * message. The two localized error messages are kept in static fields that only the constructor
 * fills. They stay null until an instance has been created, and each new instance reloads them for
 * every caller.
 */
package com.zenrevo.welcome.cctv.api;

import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.cctv.onvif.SoapAuthClient;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public class CCTVApiImpl implements CCTVApi {
    /**
     * Event codes that snapshot returns for the two failure kinds; each one's message is held in
     * the non-final field that follows it.
     */
    private static final String IOEXCEPTION_EVENT = "IOEXCEPTION";
    private static String IOEXCEPTION_EVENT_MSG = null;
    private static final String XML_PULL_PARSER_EXCEPTION_EVENT = "XMLPULLPARSEREXCEPTION";
    private static String XML_PULL_PARSER_EXCEPTION_EVENT_MSG;

    public CCTVApiImpl() {
        IOEXCEPTION_EVENT_MSG = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_send_soap_io_exception"));
        XML_PULL_PARSER_EXCEPTION_EVENT_MSG = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("toast_xml_parser_exception"));
    }

    /**
     * Reading the response code sends the request. Only status 200 yields true; any other code, a
     * malformed URL or an I/O failure yields false. The connection is always closed in finally.
     */
    public static boolean checkURL(String str) {
        boolean z = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(str).openConnection();
            int responseCode = connection.getResponseCode();
            System.out.println(">>>>>>>>>>>>>>>> " + responseCode + " <<<<<<<<<<<<<<<<<<");
            if (responseCode == 200) {
                z = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return z;
    }

    @Override
    public ApiResponse<String> snapshot(CameraList cameraList) {
        SoapObject jVar = new SoapObject("http://www.onvif.org/ver10/media/wsdl", "GetSnapshotUri");
        jVar.addProperty("http://www.onvif.org/ver10/media/wsdl", "ProfileToken", cameraList.getToken());
        SoapObject jVar2;
        try {
            SoapAuthClient instance = SoapAuthClient.getInstance();
            // The client is a shared singleton, so the camera is set immediately before the call
            // that depends on it.
            instance.setCamera(cameraList);
            jVar2 = instance.callForSoapObject(jVar, cameraList.getMediaURL());
        } catch (IOException e) {
            return new ApiResponse<>(IOEXCEPTION_EVENT, IOEXCEPTION_EVENT_MSG);
        } catch (XmlPullParserException e2) {
            return new ApiResponse<>(XML_PULL_PARSER_EXCEPTION_EVENT, XML_PULL_PARSER_EXCEPTION_EVENT_MSG);
        }
        // The response's Uri property holds the snapshot address. It is returned in obj with code
        // "0" only if the HTTP check gets 200; otherwise code "1" is returned and obj is not set.
        String str = (String) ((SoapPrimitive) jVar2.getProperty("Uri")).getValue();
        ApiResponse<String> response;
        if (checkURL(str)) {
            response = new ApiResponse<>("0", "成功");
            response.setObj(str);
        } else {
            response = new ApiResponse<>("1", "没有截图权限");
        }
        return response;
    }
}

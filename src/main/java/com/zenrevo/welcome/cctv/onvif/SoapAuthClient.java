/*
 * Signs ONVIF SOAP calls with a WS-Security UsernameToken and handles the result of logging in to
 * a camera. setCamera must be called on the singleton from getInstance before any call. invokeSoap
 * then builds a SOAP 1.2 envelope and runs addSecurityHeader, which calls generateAuthInfo to
 * refresh the shared nonce, created-time and digest fields. It then posts the request over HTTP.
 * callForSoapObject and callForVector wrap invokeSoap and check the type of the response. login
 * and loginQuiet run a SoapLoginTask and, on success, write credentials into the device's channel
 * and profile URIs through addCredentials before notifying the caller.
 */
package com.zenrevo.welcome.cctv.onvif;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.util.Logger;


import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapAuthClient
{
	private static final String TAG = "e";
	private static SoapAuthClient instance = null;

	/**
	 * Overwritten by generateAuthInfo on every addSecurityHeader call and read straight after to
	 * fill the header, so all callers of the singleton share them.
	 */
	private String nonce, passwordDigest, createdTime;
	/**
	 * Set by setCamera; supplies the user name and password for the header, and invokeSoap refuses
	 * to run while it is null.
	 */
	private ICamera camera;

	private SoapAuthClient()
    {
    }

	/**
	 * Builds one Security element holding a UsernameToken with Username, digest Password, Nonce
	 * and Created children, puts it in envelope.headerOut and returns the same envelope.
	 */
	private SoapEnvelope addSecurityHeader(SoapEnvelope envelope){

        // Must come first, because the elements below read the nonce, digest and created fields
        // that it sets.
        generateAuthInfo();

        // step1 add h Tag for envelope
        Element[] h=new Element[1];
        h[0] = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","Security");
        // mustUnderstand=1, in the envelope's own namespace, tells the receiver it must process
        // this header or return a fault.
        h[0].setAttribute(envelope.env, "mustUnderstand","1");
        Logger.log(TAG, "h 1 :" + h[0].toString());

        // setp2 add another subTag under h
        Node usernameToken = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","UsernameToken");
        Logger.log(TAG, "usernameToken 1 :" + usernameToken.toString());

        // child node types: 4 = text, 2 = element
        Node username =new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","Username");
        username.addChild(4,camera.getUserName());
        usernameToken.addChild(2,username);
        Logger.log(TAG, "username:" + username.toString());

        Element password =new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","Password");
        password.setAttribute(null,"Type","http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
        password.addChild(4,passwordDigest);
        Logger.log(TAG, "pass:" + password.toString());
        usernameToken.addChild(2,password);

        Logger.log(TAG, "usernameToken 2 :" + usernameToken.toString());

        Element once =new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","Nonce");
        once.setAttribute(null,"EncodingType","http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
        // Sends the 24-character string exactly as generated; computeDigest Base64-decodes that
        // same text, so the hashed nonce and the sent nonce match.
        once.addChild(4,nonce);
        Logger.log(TAG, "once:" + once.toString());
        usernameToken.addChild(2,once);

        Logger.log(TAG, "usernameToken 3 :" + usernameToken.toString());

        // Created lives in the wsu utility namespace, not the wsse one used by its siblings.
        Node created=new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd","Created");
        created.addChild(4,createdTime);
        Logger.log(TAG, "created:" + created.toString());
        usernameToken.addChild(2,created);

        Logger.log(TAG, "usernameToken 4 :" + usernameToken.toString());

        h[0].addChild(2,usernameToken);
        Logger.log(TAG, "h 2 :" + h[0].toString());

        // Replaces any earlier header array rather than appending to it.
        envelope.headerOut=h;
        Logger.log(TAG, "envelope:" + envelope.toString());

        return envelope;
    }

	Object invokeSoap(SoapObject request, String url) throws IOException, XmlPullParserException {
        Logger.log(TAG,"url:"+url+"  request:"+request.toString());

        if (camera == null) {
			throw new IllegalStateException("Please call init(CameraDevice cameraDevice) before");
		}

		// 120 is the ksoap2 version code for SOAP 1.2.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(120);

        Logger.log(TAG,"soapEnvelope:"+soapEnvelope.toString());

        // The return value is not needed, because the header is set on soapEnvelope itself.
        addSecurityHeader(soapEnvelope);

		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes = true;
		soapEnvelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(url);
        Logger.log(TAG,"transport:"+transport.toString());

        // The action is namespace plus "/" plus operation name; for example, namespace "urn:x" and
        // name "GetProfiles" give "urn:x/GetProfiles".
        String soapAction = request.getNamespace() + "/" + request.getName();
		Logger.log(TAG,"url:"+url + " soapAction:" + soapAction);
		Logger.log(TAG,"call soapEnvelope:"+soapEnvelope.toString());
        transport.call(soapAction, soapEnvelope);

        Logger.log(TAG,"after call response:"+soapEnvelope.getResponse());

		// getResponse yields the body result: a SoapObject for a single result, or a Vector when
		// several came back.
		return soapEnvelope.getResponse();
	}

	private String buildUrlWithCredentials(String url, String username, String pwd)
	{
        String url_fix =
                url.substring(0, url.indexOf("//") + 2)
                + Uri.encode(username) + ":" + Uri.encode(pwd) + "@"
                + url.substring(url.indexOf("//") + 2);
		return url_fix;
	}

	private void generateAuthInfo()
	{
        // The time is written in UTC with a literal "Z" suffix and ASCII digits. The
        // same string is both hashed and sent, so they always match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        createdTime = df.format(new Date());
        Logger.log(TAG, "mCreated:" + createdTime);

        // The nonce and created time must both be set before the digest, because the digest hashes
        // both of them.
        nonce = generateNonce();
        Logger.log(TAG, "mNonce:" + nonce);

        passwordDigest = computeDigest(nonce, camera.getUserPassword(), createdTime);
        Logger.log(TAG, "mAuthPwd generated");

	}

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static SoapAuthClient getInstance()
    {
		if (instance == null) {
			synchronized (SoapAuthClient.class) {
				if (instance == null) {
					instance = new SoapAuthClient();
				}
			}
		}

		return instance;
	}

	/**
	 * Returns 24 characters drawn from the 62-letter alphabet. On API 26 and up it asks for the
	 * strong SecureRandom and falls back to the default one if none is available.
	 */
	public String generateNonce()
    {
        SecureRandom rnd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                rnd = SecureRandom.getInstanceStrong();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                rnd = new SecureRandom();
            }
        } else {
            rnd = new SecureRandom();
        }
        StringBuffer sb = new StringBuffer();
		String str = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Every letter here is also a Base64 character, and 24 is a multiple of 4, so
		// computeDigest decodes the nonce to exactly 18 bytes.
		for (int i = 0; i < 24; i++) {
			sb.append(str.charAt(rnd.nextInt(str.length())));
		}

		return sb.toString();
	}

	/**
	 * Returns Base64(SHA-1(decoded nonce + created + password)), the WS-Security PasswordDigest
	 * form, or an empty string if any step throws.
	 */
	public String computeDigest(String nc, String p, String d)
	{
		try {
            MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
            byte[] nonce = Base64.decode(nc.getBytes(), Base64.DEFAULT);
            byte[] created = d.getBytes();
            byte[] password = p.getBytes();

            byte[] b4 = new byte[nonce.length + created.length + password.length];

            sha1.update(nonce, 0, nonce.length);
            sha1.update(created, 0, created.length);
            sha1.update(password, 0, password.length);
            byte[] digest = sha1.digest();
            // SHA-1 gives 20 bytes, which make 28 Base64 characters. Base64.DEFAULT adds line
            // breaks, which are stripped to leave a single-line value.
            String rt = new String(Base64.encode(digest, Base64.DEFAULT));
            return rt.replace("\n", "");
        } catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Stores the argument before the null check, so a null is kept and then rejected. Returns this
	 * so calls can be chained.
	 */
	public SoapAuthClient setCamera(ICamera camera)
    {
		this.camera = camera;

		if (camera == null)
        {
			throw new IllegalStateException("cameraDevice can not be null");
		}

		return this;
	}

	public String addCredentials(CameraDevice cameraDevice, String deviceUri)
	{
		String addCredentialsUri = null;
		if (0 == cameraDevice.getType())   //onvif
		{
			// Every ONVIF channel gets the same credentialed deviceUri. The method returns the
			// last one built, or null when there are no channels.
			for (CameraList channel: cameraDevice.getCameraLists())
            {
				addCredentialsUri = buildUrlWithCredentials(deviceUri, cameraDevice.getUsername(), cameraDevice.getUserPassword());
				channel.setRtspUri(addCredentialsUri);
			}
		}
        else    //local
		{
			// Local devices credential each channel's own RTSP URI, and the method returns null
			// for them.
			for (CameraList channel: cameraDevice.getCameraLists())
            {
				channel.setRtspUri(buildUrlWithCredentials(channel.getRtspUri(),cameraDevice.getUsername(), cameraDevice.getUserPassword()));
			}
		}
        // Profile URIs get credentials for both device types.
        for (CameraList cameraList : cameraDevice.getCameraLists()) {
            for (CameraProfile profile : cameraList.getProfiles()) {
                profile.setUri(
                        buildUrlWithCredentials(
                                profile.getUri(),
                                cameraDevice.getUsername(),
                                cameraDevice.getPassword()));
            }
        }
		return addCredentialsUri;
	}

	/**
	 * Returns null when the response is neither a SoapObject nor a Vector, and throws when it is a
	 * Vector.
	 */
	public SoapObject callForSoapObject(SoapObject soap, String url) throws IOException, XmlPullParserException {
        Object result = invokeSoap(soap, url);

		SoapObject iSoap = null;

		if (result instanceof SoapObject) {
			iSoap = (SoapObject) result;
		} else if (result instanceof Vector) {
			throw new IllegalStateException("Plase use return Vector Method");
		}

		return iSoap;
	}

	/**
	 * Mirror of callForSoapObject: throws on a SoapObject and returns null for any other type that
	 * is not a Vector.
	 */
	public Vector callForVector(SoapObject soap, String url) throws IOException, XmlPullParserException{
        Object result = invokeSoap(soap, url);

		Vector iVector = null;

		if (result instanceof SoapObject) {
			throw new IllegalStateException("Plase use return SoapObject Method");
		} else if (result instanceof Vector) {
			iVector = (Vector) result;
		}

		return iVector;
	}

	/**
	 * On failed authentication the listener receives a null URI, and device URIs are left
	 * untouched.
	 */
	public void login(final CameraDevice cameraDevice, final OnSoapDoneListener iDoneListener) {
        Logger.log(TAG,"start login device:" + cameraDevice.toString());
        SoapLoginTask soapLoginTask = new SoapLoginTask(cameraDevice);
        HttpSoapListener httpSoapListener = new HttpSoapListener() {

            @Override
            public void onResult(CameraDevice device, String deviceUri, boolean authSuccess, Exception exception)
            {
                String addCredentialsUri = null;
                if (authSuccess)
                {
                    addCredentialsUri = addCredentials(device, deviceUri);
                }

                if (iDoneListener != null)
                {
                    iDoneListener.onSoapDone(device, addCredentialsUri, authSuccess, exception);
                }
            }

        };

        soapLoginTask.setOnHttpSoapListener(httpSoapListener);
        soapLoginTask.execute();
    }

    /**
     * Same flow as login, but passes an empty string instead of null when authentication fails,
     * and starts the task with executeQuiet.
     */
    public void loginQuiet(final CameraDevice cameraDevice, final OnSoapDoneListener iDoneListener) {
        SoapLoginTask soapLoginTask = new SoapLoginTask(cameraDevice);
        HttpSoapListener httpSoapListener = new HttpSoapListener() {

            @Override
            public void onResult(CameraDevice device, String deviceUri, boolean authSuccess, Exception exception) {
                String addCredentialsUri = "";
                if (authSuccess) {
                    addCredentialsUri = addCredentials(device, deviceUri);
                }

                if (iDoneListener != null) {
                    iDoneListener.onSoapDone(device, addCredentialsUri, authSuccess, exception);
                }
            }

        };

        soapLoginTask.setOnHttpSoapListener(httpSoapListener);
        soapLoginTask.executeQuiet();
    }
}

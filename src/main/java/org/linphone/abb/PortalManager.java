/*
 * Java face of a native portal client, kept as a lazily created singleton. Creating the instance
 * starts a timer that calls the native sleep(0) every 20 ms. startTimer and stopTimer restart or
 * cancel that timer, and stop also clears the singleton so the next getInstance builds a fresh one
 * with a new timer. Many native calls are synchronized on the instance, so they take turns with
 * the timer's sleep calls, while the static URL accessors lock on the class. Helpers wrap the
 * native cipher with Base64 and build key and certificate file paths.
 */
package org.linphone.abb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Portal Manager JNI singleton.
 */
public final class PortalManager {
	private static PortalManager instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static final PortalManager getInstance() {
		if (instance == null) {
			instance = new PortalManager();
		}
		return instance;
	}

	public synchronized native void
	init(String pathToConfXml);

	public native void setDNSServers(String[] dnsServers);

	private native void _setLogHandler(Object handler);

	public synchronized static native void setPortalURL(String newPortalURL);

	public synchronized static native String getPortalURL();

	public synchronized native String getCertExpireDateAsString();

	public synchronized native boolean certIsValidAtTime(long timestamp);

	public synchronized native void sleep(int max_millis);

	public interface AbbResponseListener {
		void onTimeout(AbbRequest req);

		void onError(AbbRequest req);

		void onResponse(AbbResponse req);
	}

	/**
	 * Send new request to the portal.
	 */
	public synchronized native void sendRequest(AbbRequest req, AbbResponseListener listener);

	public synchronized native void forceStopAllChannels();

	public synchronized native String generateValidationCode();

	public synchronized native String getFingerprint();

	public String getGruu() {
		String finger = getInstance().getFingerprint();
		// A fingerprint of five or more characters yields its first five in lower case, e.g.
		// "AB12CDEF" gives "ab12c". Shorter or null values are returned unchanged.
		return (finger != null && finger.length() >= 5) ? getInstance().getFingerprint().substring(0, 5).toLowerCase() : finger;
	}

	public native String decodeBase64(String base64String);

	public synchronized native String encryptb64(String data);

	public synchronized native String decryptb64(String data);

	public native byte[] encryptData(byte[] bytes, String password);

	public native byte[] decryptData(byte[] bytes, String password);

	public String encryptString(String data) {
		// Uses the platform default charset for the input and Base64 DEFAULT for the output, which
		// can contain line breaks.
		byte[] bytes = this.encryptData(data.getBytes(), "ENCRYPTION_KEY_PLACEHOLDER");
		String result = Base64.encodeToString(bytes, Base64.DEFAULT);
		return result;
	}

	/**
	 * Decrypts only when the default preferences hold "is_enc" set to true. Otherwise, or for null
	 * or empty data, the input is returned as it came. Malformed Base64 makes Base64.decode throw.
	 */
	public String decryptString(Context context, String data) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		if (preferences.contains("is_enc")) {
			boolean usd = preferences.getBoolean("is_enc", false);

			if (usd) {
				if (TextUtils.isEmpty(data)) {
					return data;
				}

				Logger.debug("PortalManager", "base64.decode " + data);

				if(data.equals("admin")) {
					Logger.debug("PortalManager", "illegal value");
				}

				byte[] base64 = Base64.decode(data, Base64.DEFAULT);
				byte[] decrypt = this.decryptData(base64, "ENCRYPTION_KEY_PLACEHOLDER");
				String result = new String(decrypt);
				return result;
			}
		}
		return data;
	}

	private Timer mTimer;

	/**
	 * Private, so instances come only from getInstance. The timer starts here, so startTimer does
	 * nothing until stopTimer or stop has run.
	 */
	private PortalManager() {
		LogUtil.logInfo("PortalManager create");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				PortalManager.this.sleep(0);
			}
		};
		mTimer = new Timer("Portal manager scheduler");
		// First run with no delay, then 20 ms between runs (fixed delay), on the timer's own
		// thread.
		mTimer.schedule(task, 0, 20);
	}

	public void setLogHandler(PortalLogHandler logHandler) {
		_setLogHandler(logHandler);
	}

	public void startTimer() {
		if (mTimer != null) {
			return;
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				PortalManager.this.sleep(0);
			}
		};
		mTimer = new Timer("Portal manager scheduler");
		mTimer.schedule(task, 0, 20);
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		LogUtil.logInfo("PortalManager stop");
		// After this, getInstance creates a new instance, whose constructor starts another timer.
		instance = null;
	}

	/**
	 * @return 获取私钥名字
	 */
	public static String getClientKeyFilename(File filesDir) {
		// These path helpers only join a fixed file name onto filesDir's absolute path; no file is
		// read or created.
		String filesPath = filesDir.getAbsolutePath();
		LogUtil.logWarning("******getClientKeyFilename" + filesPath);
		String ret = filesPath + "/rsa_priv.pem";

		return ret;
	}

	public static String getClientKeyDigetFilename(File filesDir) {
		String filesPath = filesDir.getAbsolutePath();
		LogUtil.logWarning("******getClientKeyFilename" + filesPath);
		String ret = filesPath + "/rsa_priv_diget.txt";

		return ret;
	}

	/**
	 * @return 获取证书名字
	 */
	public static String getClientCertFilename(File filesDir) {
		String filesPath = filesDir.getAbsolutePath();
		LogUtil.logWarning("******getClientCertFilenamedd" + filesPath);
		String ret = filesPath + "/rsa_cert.pem";

		return ret;
	}

	public static String getClientCertDigetFilename(File filesDir) {
		String filesPath = filesDir.getAbsolutePath();
		LogUtil.logWarning("******getClientCertFilenamedd" + filesPath);
		String ret = filesPath + "/rsa_cert_diget.txt";

		return ret;
	}

	public static String getClientP12Filename(File filesDir) {
		String filesPath = filesDir.getAbsolutePath();
		LogUtil.logWarning("******getClientP12Filename" + filesPath);
		String ret = filesPath + "/rsa_p12.pfx";

		return ret;
	}

	/**
	 * @return 获取公钥名字
	 */
	public static String getClientPubFilename(File filesDir) {
		String filesPath = filesDir.getAbsolutePath();
		LogUtil.logWarning("******getClientPubFilename" + filesPath);
		String ret = filesPath + "/rsa_pub.pem";

		return ret;
	}

	public boolean isChineseAccount() {
		// Matches the substring ".cn." anywhere in the native portal URL.
		return getPortalURL().contains(".cn.");
	}
}

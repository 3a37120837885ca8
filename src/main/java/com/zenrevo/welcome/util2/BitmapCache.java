/*
 * Keeps decoded bitmaps behind soft references in a map supplied by the caller. An optional disk
 * layer stores them under a hash of the URL, and missing images are downloaded over HTTPS. get
 * looks in memory first and, when diskCacheEnabled is set, falls back to a file in cacheDir.
 * download fetches and decodes the image and, when asked, stores it in memory and on disk. The
 * HTTPS connection trusts roots read from rootca.pem in the app's files directory, and its
 * hostname check defers to the platform default verifier.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.ssl.SslContextFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class BitmapCache {

	private Map<String, SoftReference<Bitmap>> memoryCache;
	private String cacheDir;
	private boolean diskCacheEnabled = false;

	public BitmapCache(Map<String, SoftReference<Bitmap>> memory) {

		this.memoryCache = memory;
	}

	/**
	 * Builds the path from the hashed URL inside cacheDir and decodes that file; a null hash or a
	 * missing file gives null.
	 */
	private Bitmap loadFromDisk(String url) {
		url = hashUrl(url);
		if (url == null)
			return null;

		url = cacheDir + "/" + url;

		Bitmap bmp = null;
		try {
			InputStream in = new FileInputStream(url);
			bmp = BitmapFactory.decodeStream(in);

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		return bmp;
	}
	
	/**
	 * Wraps the platform default verifier, so each hostname is checked exactly as the default
	 * would check it.
	 */
	private HostnameVerifier createHostnameVerifier(){
		HostnameVerifier hv = new HostnameVerifier() {  
            @Override  
            public boolean verify(String paramString, SSLSession paramSSLSession) {  
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();  
                return hv.verify(paramString, paramSSLSession);  
            }  
        };  
        return hv;
	}
	
	/**
	 * Digests the UTF-8 bytes of the URL and writes each digest byte in hex, giving the same file
	 * name for the same URL. Returns null if the digest algorithm or the encoding is unavailable.
	 */
	private static String hashUrl(String url) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD");
			md.reset();
			md.update(url.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {

			System.out.println("NoSuchAlgorithmException caught!");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			return null;
		}

		byte[] byteData = md.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			if (Integer.toHexString(0xFF & byteData[i]).length() == 1)
				hexString.append("").append(
						Integer.toHexString(0xFF & byteData[i]));
			else
				hexString.append(Integer.toHexString(0xFF & byteData[i]));
		}
		return hexString.toString();
	}
	
	/**
	 * Reads the CA file through the context held by GatewayCommander; any failure is printed and
	 * null is returned.
	 */
	private SSLSocketFactory createSslSocketFactory() {
		try {
			Context context = GatewayCommander.getInstance().getContext();
			InputStream inputStream_ca = new FileInputStream(
					context.getFilesDir().getAbsoluteFile()
							+ "/rootca.pem");
			return SslContextFactory.getInstance().createSslContext(null, null, inputStream_ca).getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks memory first, under a lock on the map; a key that is present returns whatever its
	 * soft reference still holds. Otherwise the disk layer is tried when it is enabled, and a disk
	 * hit is put back into memory.
	 */
	public Bitmap get(String url) {

		if (memoryCache.containsKey(url)) {
			synchronized (memoryCache) {
				SoftReference<Bitmap> rf = memoryCache.get(url);
				if (rf != null) {
					Bitmap bmp = rf.get();
					return bmp;
				}
			}
		}

		Bitmap bmp = null;
		if (diskCacheEnabled) {
			bmp = loadFromDisk(url);
			if (bmp != null) {
				SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bmp);
				memoryCache.put(url, ref);
			}

		}

		return bmp;
	}

	/**
	 * Any IOException is printed and null is returned; AsyncImageLoader passes that null to its
	 * callbacks as the image.
	 */
	public Bitmap download(String url,boolean isCacheToDisk) {
		URL urlObj;
		HttpsURLConnection urlConn;


		try {
			urlObj = new URL(url);
			urlConn = (HttpsURLConnection) urlObj.openConnection();
			HostnameVerifier hv = createHostnameVerifier();
			urlConn.setHostnameVerifier(hv);
			urlConn.setSSLSocketFactory(createSslSocketFactory());
			InputStream in = urlConn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);

			// isCacheToDisk governs the memory entry as well. The disk write also needs
			// diskCacheEnabled and saves a PNG at quality 100 under the hashed name in cacheDir.
			if (isCacheToDisk) {
				SoftReference<Bitmap> ref = new SoftReference<Bitmap>(
						bmp);
				memoryCache.put(url, ref);

				if (diskCacheEnabled) {
					String file = hashUrl(url);
					file = cacheDir + "/" + file;
					OutputStream out = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}

			}
			
			in.close();
			urlConn.disconnect();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}
		
	}

	public void setCacheDir(String dir) {
		cacheDir = dir;
	}
}

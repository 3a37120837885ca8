/*
 * Loads bitmaps by URL for callers that register a LoadCallback. It serves them from a shared
 * BitmapCache when it can, and otherwise downloads them on a fixed pool of three threads.
 * Callbacks waiting on the same URL are queued in pendingCallbacks, and loadingUrls marks URLs
 * whose download is in flight, so a second request only adds its callback to the queue. A finished
 * download is posted back through the Handler, where notifyCallbacks hands the bitmap to each
 * queued callback before the URL leaves loadingUrls. The executor, queues and cache are static and
 * shared by every instance; only the Handler belongs to an instance.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private static ExecutorService executor;

	/**
	 * Creates a new pool when none exists or the previous one was shut down, so the submit in
	 * loadBitmap has a live executor; the constructor calls it.
	 */
	public static void ensureExecutor() {
		if (executor == null || executor.isShutdown()
				|| executor.isTerminated()) {
			executor = Executors.newFixedThreadPool(3);
		}
	}

	private static List<LoadCallback> notifyList = new ArrayList<LoadCallback>();
	/**
	 * 正在下载的url列表
	 */
	static HashSet<String> loadingUrls = new HashSet<String>();
	/**
	 * Scratch copy of pendingCallbacks, rebuilt on each notification so the loop walks a snapshot
	 * rather than the live map.
	 */
	private static ConcurrentMap<String, List<LoadCallback>> callbackSnapshot = new ConcurrentHashMap<String, List<LoadCallback>>();
	private static ConcurrentMap<String, List<LoadCallback>> pendingCallbacks = new ConcurrentHashMap<String, List<LoadCallback>>();;
	private static Map<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();
	static BitmapCache bitmapCache = new BitmapCache(memoryCache);

	/**
	 * Bound to the looper of the thread that constructs the loader; download results are posted
	 * here so callbacks run on that thread.
	 */
	Handler handler = new Handler();

	public AsyncImageLoader(final Context context) {
		ensureExecutor();
		String dir = context.getCacheDir().getAbsolutePath();
		setCacheDir(dir);
	}

	/**
	 * Finds the queue entry for url and calls each of its callbacks with the image, which is null
	 * after a failed download. Each callback is then removed, and the emptied list is stored back.
	 * The loop walks notifyList, a copy, so removing from callbacks does not disturb the
	 * iteration.
	 */
	final void notifyCallbacks(String url, Bitmap image) {
		callbackSnapshot.clear();
		callbackSnapshot.putAll(pendingCallbacks);
		Set<Entry<String, List<LoadCallback>>> set = callbackSnapshot.entrySet();
		Iterator<Entry<String, List<LoadCallback>>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, List<LoadCallback>> entry = it.next();
			if (entry.getKey().equals(url)) {
				List<LoadCallback> callbacks = entry.getValue();
				if (callbacks != null) {
					notifyList.clear();
					notifyList.addAll(callbacks);
					for (LoadCallback call : notifyList) {
						call.onLoaded(image, url);
						callbacks.remove(call);
					}
					pendingCallbacks.put(url, callbacks);
				}
			}
		}
	}

	public void load(String url, LoadCallback call) {
		loadBitmap(url, true, call);
	}

	public void loadBitmap(String url, boolean isCacheToDisk,
			LoadCallback call) {
		// The callback is queued before any early return, so a request for a URL that is already
		// loading is still answered when that download ends.
		List<LoadCallback> callbacks = pendingCallbacks.get(url);
		if (callbacks == null) {
			callbacks = new ArrayList<AsyncImageLoader.LoadCallback>();
		}
		callbacks.add(call);
		pendingCallbacks.put(url, callbacks);

		if (loadingUrls.contains(url)) { 
			Log.i("AsyncImageLoader", "###该图片正在下载，不能重复下载！");
			return;
		}

		// 从Cache中读取Image
		Bitmap image = bitmapCache.get(url);
		// A cache hit answers every callback queued for this URL at once, on the calling thread.
		if (image != null) {	
			notifyCallbacks(url, image);
		} else {
			// Marking the URL before submitting keeps later requests from starting a second
			// download of it.
			loadingUrls.add(url);
			executor.submit(new LoadTask(this, url, isCacheToDisk));
		}

	}

	/**
	 * 从缓存加载失败时，从网络重新加载图片的任务类
	 * 
	 */
	class LoadTask implements Runnable {
		final String url;
		final AsyncImageLoader owner;
		final boolean cacheToDisk;

		LoadTask(AsyncImageLoader owner, String url, boolean cacheToDisk) {
			this.owner = owner;
			this.url = url;
			this.cacheToDisk = cacheToDisk;
		}

		/**
		 * Runs on a pool thread and does only the download; notifying is posted to the owner's
		 * Handler.
		 */
		public void run() {

			Bitmap image = bitmapCache.download(url, cacheToDisk);

			owner.handler.post(new PostTask(image));

		}

		class PostTask implements Runnable {
			final Bitmap bitmap;

			PostTask(Bitmap image) {
				this.bitmap = image;
			}

			/**
			 * Notifies before clearing the URL from loadingUrls, and both steps run on the
			 * Handler's thread.
			 */
			public void run() {
				owner.notifyCallbacks(url, bitmap);
				loadingUrls.remove(url);
			}
		}

	}

	public interface LoadCallback {
		public void onLoaded(Bitmap image, String url);
	}

	/**
	 * The cache is shared, so the last loader constructed decides the directory for all of them.
	 */
	public void setCacheDir(String cacheDir) {
		bitmapCache.setCacheDir(cacheDir);
	}

}// end class AsyncImageLoader

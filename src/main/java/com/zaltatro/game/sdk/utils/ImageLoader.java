/*
 * Loads bitmaps in three steps: a soft-reference memory cache, then a file on local storage, then
 * a download that is saved to that file. loadImage returns a cached bitmap at once. Otherwise it
 * queues one LoadTask per key on a small thread pool and records the caller's callback in
 * pendingCallbacks. A task reads the file or downloads it, caches the result by URL, and sends it
 * to resultHandler. That handler calls the callback on the looper thread and clears the pending
 * entry so the key can be loaded again.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.utils.BitmapUtil;
import com.zaltatro.framework.utils.SDCardUtil;
import com.zaltatro.game.sdk.api.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;

/**
 * 先读内存缓存，再异步加载sd卡图片，最后从网络加载图片。
 */
public class ImageLoader {

	/**
	 * Built as an access-ordered LinkedHashMap keyed by URL. Soft references let the VM reclaim
	 * bitmaps under memory pressure, so a hit must check for null and recycled bitmaps.
	 */
	private HashMap<String, SoftReference<Bitmap>> memoryCache;

	/**
	 * Maps each in-flight load key to its callback. A key present here is not queued again. A null
	 * callback is stored like any other.
	 */
	private LinkedHashMap<String, LoadCallback> pendingCallbacks;

	/**
	 * At most two worker threads and 40 queued tasks. Further submissions go to rejectionHandler.
	 */
	private ThreadPoolExecutor executor;
	private BitmapProcessor bitmapProcessor;

	/**
	 * On overflow, drops the oldest queued task and its pending entry so that key can be requested
	 * again, then tries to queue the new task. If that offer fails too, the new task's entry is
	 * dropped instead.
	 */
	private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			if (executor.isShutdown()) {
				return;
			}
			BlockingQueue<Runnable> queue = executor.getQueue();
			Runnable task = queue.poll();// 丢弃最早提交的任务
			if (task instanceof LoadTask) {
				LoadTask loadTask = (LoadTask) task;
				String key = loadTask.key;
				pendingCallbacks.remove(key);
				Log.d("tag", "---rejected task. " + key);

				// 使用offer，避免阻塞。
				boolean added = queue.offer(r);
				if (!added) {// 新加入队的任务被丢弃
					loadTask = (LoadTask) r;
					key = loadTask.key;
					pendingCallbacks.remove(key);
				}
			}
		}
	};

	/**
	 * Created with no Looper argument, so callbacks run on the looper of the thread that built
	 * this loader.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bitmap result = null;
			if (msg.obj != null) {
				result = (Bitmap) msg.obj;
			}

			Bundle data = msg.getData();
			String key = data.getString("key");

			LoadCallback callback = pendingCallbacks.get(key);
			if (callback != null) {
				callback.onLoaded(result, key);
			}
			// Removed after every delivery, even a null result, so a later loadImage for the same
			// key starts a fresh load.
			pendingCallbacks.remove(key);
			Log.d("load img sucess", key);
		}

	};

	private boolean sdCardWarned = false;

	public interface LoadCallback {
		/**
		 * 加载完成后的回调
		 * */
		void onLoaded(Bitmap bm, String key);
	}

	public interface BitmapProcessor {
		/**
		 * 自定义从本地文件得到图片，替代默认解码。
		 * */
		Bitmap process(Bitmap bm, String localPath);
	}

	/**
	 * The memory map starts with capacity 20 and no upper bound. Access order is true, so reads
	 * also move entries.
	 */
	public ImageLoader() {
		memoryCache = new LinkedHashMap<String, SoftReference<Bitmap>>(20,
				0.75f, true);
		pendingCallbacks = new LinkedHashMap<String, LoadCallback>(0);
		executor = new ThreadPoolExecutor(1, 2, 3, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(40), rejectionHandler);
	}

	/**
	 * 直接从内存中读取图片
	 * */
	private Bitmap getBitmapFromCache(String url) {
		synchronized (memoryCache) {
			SoftReference<Bitmap> sbitmap = memoryCache.get(url);
			if (sbitmap != null) {
				Bitmap bitmap = sbitmap.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					LogUtil.d("AsyncImageLoader", "getBitmapFromCache.");
					// 移动到最后，表示最近使用过，不易于被回收
					memoryCache.remove(url);
					memoryCache.put(url, sbitmap);
					return bitmap;
				}
				// Drops an entry whose bitmap was reclaimed or recycled, so the next load reads
				// the file or downloads again.
				memoryCache.remove(url);
			}
			return null;
		}
	}

	private void sendResultMessage(String key, Bitmap bitmap) {
		Message msg = resultHandler.obtainMessage();
		msg.obj = bitmap;
		Bundle data = new Bundle();
		data.putString("key", key);
		msg.setData(data);
		resultHandler.sendMessage(msg);
	}

	/**
	 * 把任务放入线程池，异步执行。
	 * */
	private synchronized void enqueueLoad(String key, String url,
			String localPath, LoadCallback callback, int width, int height) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
			return;
		}

		// The callback is registered before the task is submitted, so a fast result always finds
		// it.
		pendingCallbacks.put(key, callback);
		LoadTask task = new LoadTask(key, url, localPath, width, height);
		executor.execute(task);
	}

	private void putBitmapInCache(String url, Bitmap bitmap) {
		synchronized (memoryCache) {
			memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	private class LoadTask implements Runnable {

		String key, url, localPath;
		/**
		 * Values of -1 or below mean decode at full size. Only when both are positive is a scaled
		 * decode used.
		 */
		int reqWidth = -1, reqHeight = -1;

		public LoadTask(String key, String url, String localPath,
				int reqWidth, int reqHeight) {
			super();
			this.key = key;
			this.url = url;
			this.localPath = localPath;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
		}

		@Override
		public void run() {
			Log.d("exe", key);
			File file = new File(localPath);
			// A missing or empty file falls through to the download.
			if (file.exists() && file.length() > 0) {
				Bitmap temp = null;
				if (reqWidth > 0 && reqHeight > 0)
					temp = BitmapUtil.decodeFile(localPath, reqWidth,
							reqHeight);
				else
					temp = BitmapUtil.decodeFile(localPath);

				if (temp != null) {
					LogUtil.d("AsyncImageLoader", "getBitmapFromSdcard.");
					// 因为先从本地加载的图片，所以要缓存起来。
					putBitmapInCache(url, temp);
					// A local-file hit is cached under the URL and delivered under the key, the
					// same as a download.
					sendResultMessage(key, temp);
					return;
				}
			}

			// 上面如果没有加载成功，还是要从网络获取。
			Bitmap temp = downloadAndDecode(url, localPath, reqWidth,
					reqHeight);
			// A failed download posts removal of the pending entry to the handler thread. The
			// callback is never called, so callers learn of success only.
			if (temp != null) {
				putBitmapInCache(url, temp);
				sendResultMessage(key, temp);

				LogUtil.d("AsyncImageLoader", "loadImageFromUrl success.");
			} else {
				resultHandler.post(new Runnable() {

					@Override
					public void run() {
						pendingCallbacks.remove(key);
						LogUtil.d("AsyncImageLoader", "loadImageFromUrl faile.");
					}
				});
			}
		}
	}

	/**
	 * 从内存缓存读取图片，没有则异步加载，加载完成后通过回调返回
	 * */
	public Bitmap loadImage(Context context, String key, String url,
			String localPath, LoadCallback callback) {
		// -1 for both sizes means no scaling.
		return loadImage(context, key, url, localPath, callback, -1, -1);
	}
	
	/**
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            bitmap的key值,(通常是URL)。
	 * @param url
	 *            要加载的网络图片地址。
	 * @param localPath
	 *            本地保存地址。
	 * @param callback
	 *            加载完成后的回调。
	 * @param reqWidth
	 *            缩放的宽高
	 * @param reqHeight
	 *            缩放的宽高
	 * */
	public Bitmap loadImage(Context context, String key, String url,
			String localPath, LoadCallback callback, int reqWidth, int reqHeight) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		Bitmap bitmap = null;
		// The cache is read by URL, not by key, so different keys for one URL share one cached
		// bitmap.
		bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			if (TextUtils.isEmpty(localPath)) {
				return null;
			}

			// Without mounted external storage, the toast is shown once per loader and the load is
			// not started.
			if (!SDCardUtil.hasSDCard()) {
				if (!sdCardWarned) {
					ToastUtils.show("SD卡未挂载");
					sdCardWarned = true;
				}
				return null;
			}

			// Needs at least 1 MB free (1024*1024 bytes) before starting a load. The toast shows
			// on each failed attempt.
			if (!SDCardUtil.hasEnoughSpace(1024 * 1024)) {
				ToastUtils.show("SD卡空间已满，无法加载更多内容");
				return null;
			}

			// A second request for a key already in flight is not queued. Its callback is not
			// recorded, so only the first caller is told.
			if (!pendingCallbacks.containsKey(key)) {
				Log.d("key", key);
				Log.d("count", "" + pendingCallbacks.size());
				enqueueLoad(key, url, localPath, callback, reqWidth, reqHeight);
			} else {
				LogUtil.d("AsyncImageLoader", "loading:" + key);
			}
		}
		// Null here means the image is not in memory. The callback, if one was queued, delivers it
		// later.
		return bitmap;
	}

	/**
	 * A plain request with only the image URL: no query string and no POST body.
	 */
	static class ImageRequest extends BaseRequest {

		private String url;

		public ImageRequest(String url) {
			this.url = url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
	}

	/**
	 * Streams downloaded chunks into a file and records any write error in failed instead of
	 * throwing.
	 */
	static class DownloadFileWriter implements KGHttpClient.IDownloadListener {

		private String path;
		private boolean failed; // 是否下载失败
		private FileOutputStream outputStream;

		DownloadFileWriter(String path) {
			this.path = path;

		}

		boolean hasFailed() {
			return failed;
		}

		@Override
		public void onProgressChanged(byte[] buffer, int offset, int count,
				int percent) {
			try {
				// The stream opens lazily on the first chunk, creating parent directories and the
				// file when needed.
				if (outputStream == null) {
					File file = new File(path);
					if (!file.exists()) {
						File pf = file.getParentFile();
						if (!pf.exists()) {
							pf.mkdirs();
						}
						file.createNewFile();
					}
					outputStream = new FileOutputStream(file);
				}
				outputStream.write(buffer, offset, count);

			} catch (Exception e) {
				// Once set, the flag stays true. downloadAndDecode then deletes the partial file.
				failed = true;
				e.printStackTrace();
			}

		}
	}

	/**
	 * 从网络加载图片，并解码到bitmap对象
	 * */
	public Bitmap downloadAndDecode(String url, String localPath,
			int requireWidth, int requireHeight) {
		// The download goes to localPath plus ".tmp" and is renamed only after it finishes, so
		// LoadTask never reads a half-written file at localPath.
		Bitmap bm = null;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
			String tmpFile = localPath + ".tmp";
			ImageRequest request = new ImageRequest(url);
			DownloadFileWriter downloadListener = new DownloadFileWriter(
					tmpFile);
			try {
				KGHttpClient.download(request, downloadListener);
			} catch (Exception e) {
				FileUtil.deleteRecursively(tmpFile);
				return null;
			} finally {
				// Closes the stream on success, failure and exception alike, before the rename or
				// delete.
				try {
					if (downloadListener.outputStream != null)
						downloadListener.outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (downloadListener.hasFailed()) {
				FileUtil.deleteRecursively(tmpFile);
			} else {
				FileUtil.renameFile(tmpFile, localPath);
				// When a processor is set, it produces the bitmap from the saved file instead of
				// the default decode.
				if (bitmapProcessor != null) {
					// 调用image的图片处理
					bm = bitmapProcessor.process(null, localPath);
				} else {
					if (requireWidth > 0 && requireHeight > 0)
						bm = BitmapUtil.decodeFile(localPath, requireWidth,
								requireHeight);
					else 
						bm = BitmapUtil.decodeFile(localPath);
				}
			}
		}
		return bm;
	}

}

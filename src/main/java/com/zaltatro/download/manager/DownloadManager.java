/*
 * Coordinates HTTP downloads. enqueue builds or reuses the cached DownloadFile for a key and saves
 * it through the IOperator. It then puts a Task either into downloading, starting its thread, or
 * into waitting. Each Task streams the response into the .temp file, saving and notifying once per
 * refresh interval, and always ends in finish. finish renames on completion, sets and reports the
 * final state, then calls schedule to move waiting tasks into free places. The cache, downloading
 * and waitting maps are touched only while holding this object's monitor; operator calls, listener
 * callbacks and thread starts happen outside it.
 */
package com.zaltatro.download.manager;

import android.net.Uri;
import android.os.Environment;

import com.zaltatro.download.DefaultConfig;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IConfig;
import com.zaltatro.download.IOperator;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.LogEx;
import com.zaltatro.framework.http.KGHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files over HTTP, each on its own thread, at most getTaskNum() at once; the others
 * wait in a queue. A file is written to its path plus ".temp" and renamed when complete. A
 * stopped download resumes from the bytes it has (HTTP Range) when the config allows it. Records
 * are kept through the IOperator and cached by key.
 */
public class DownloadManager {
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 3;
	public static final int STATE_STOPPED = 4;
	public static final int STATE_FINISHED = 5;
	public static final int STATE_FAILED = 6;

	/** No network. */
	public static final int ERROR_NO_NETWORK = 10;
	/** The server answered with a status other than 200 or 206. */
	public static final int ERROR_HTTP = 11;
	/** Connecting or reading failed. */
	public static final int ERROR_NETWORK = 12;
	/** The file could not be written or renamed. */
	public static final int ERROR_FILE = 13;

	private static final String TAG = "DownloadManager";

	public interface OnDownloadingCountChangeListener {
		void onDownloadingCountChange(int prevCount, int currentCount);
	}

	private final IOperator operator;
	private final boolean debug;
	/**
	 * Read by maxNum and by running Tasks on each use, so setConfig also affects downloads already
	 * in progress.
	 */
	private IConfig config = new DefaultConfig();
	/**
	 * A value of 0 or less means config.getTaskNum() is the limit.
	 */
	private int maxDownloadingNum;
	/**
	 * Every known record by key, loaded at construction. Removing an entry is what makes persist
	 * skip later saves and final callbacks for that record.
	 */
	private final LinkedHashMap<String, DownloadFile> cache = new LinkedHashMap<String, DownloadFile>();
	/**
	 * Holds tasks whose thread has been or is about to be started; its size is the count reported
	 * to countListener.
	 */
	private final LinkedHashMap<String, Task> downloading = new LinkedHashMap<String, Task>();
	/**
	 * Insertion order is start order, because schedule always takes the oldest entry first.
	 */
	private final LinkedHashMap<String, Task> waitting = new LinkedHashMap<String, Task>();
	/**
	 * Copy-on-write, so audience can copy it while other threads add or remove listeners.
	 */
	private final CopyOnWriteArrayList<IProgressListener> listeners = new CopyOnWriteArrayList<IProgressListener>();
	private volatile IProgressListener globalListener;
	/**
	 * Called from whichever thread starts or finishes a download.
	 */
	private OnDownloadingCountChangeListener countListener;

	public DownloadManager(IOperator operator, boolean debug) {
		this.operator = operator;
		this.debug = debug;
		// Loads every stored record into the cache; a later duplicate key replaces an earlier one,
		// and a null list leaves the cache empty.
		List<DownloadFile> files = operator.queryFile(null, null);
		if (files != null) {
			for (DownloadFile file : files) {
				cache.put(file.getKey(), file);
			}
		}
	}

	public void setOnDownloadingCountChangeListener(OnDownloadingCountChangeListener listener) {
		countListener = listener;
	}

	public void setConfig(IConfig config) {
		this.config = config;
	}

	public void setMaxDownloadingNum(int max) {
		maxDownloadingNum = max;
	}

	public void addListener(IProgressListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(IProgressListener listener) {
		listeners.remove(listener);
	}

	public void setGlobalProgressListener(IProgressListener listener) {
		globalListener = listener;
	}

	public boolean download(String resUrl, String filePath, IProgressListener listener) {
		// The URL doubles as the key, so one URL maps to one record.
		return download(resUrl, resUrl, filePath, 0, listener);
	}

	public boolean download(String resUrl, String filePath, int classId, IProgressListener listener) {
		return download(resUrl, resUrl, filePath, classId, listener);
	}

	public boolean download(String key, String resUrl, String filePath, int classId, IProgressListener listener) {
		return download(key, resUrl, filePath, null, 0, classId, listener);
	}

	public boolean download(String key, String resUrl, String filePath, long fileSize, int classId,
			IProgressListener listener) {
		return download(key, resUrl, filePath, null, fileSize, classId, listener);
	}

	public boolean download(String key, String resUrl, String filePath, String fileName, long fileSize,
			int classId, IProgressListener listener) {
		ParamsWrapper params = new ParamsWrapper();
		params.setKey(key);
		params.setResUrl(resUrl);
		params.setFilePath(filePath);
		params.setFileName(fileName);
		params.setFileSize(fileSize);
		params.setClassId(classId);
		return download(params, listener);
	}

	/** Starts the download, or queues it when getTaskNum() run already. */
	public boolean download(ParamsWrapper params, IProgressListener listener) {
		return enqueue(params, listener, false);
	}

	/** Queues the download; it starts when a place is free. */
	public boolean addToWaittingQueue(ParamsWrapper params, IProgressListener listener) {
		return enqueue(params, listener, true);
	}

	/**
	 * Returns false only when the key is already running or waiting. Otherwise it refreshes and
	 * saves the record, then starts the task at once when wait is false and a place is free, or
	 * else queues it.
	 */
	private boolean enqueue(ParamsWrapper params, IProgressListener listener, boolean wait) {
		String key = params.getKey();
		String target = targetPath(params);
		DownloadFile file;
		Task task;
		int prev;
		synchronized (this) {
			// This check and the put below run under one lock, so two calls with the same key
			// cannot both get through.
			if (downloading.containsKey(key) || waitting.containsKey(key)) {
				return false;
			}
			// A reused record keeps its id, haveRead, MIME type and ext11 to ext16, and keeps its
			// size unless the request gives a positive one.
			file = cache.get(key);
			boolean isNew = file == null;
			if (isNew) {
				file = new DownloadFile();
				file.setKey(key);
			}
			file.setResUrl(params.getResUrl());
			// Always the temp path at this point; only finish switches it to the final path, after
			// the rename.
			file.setFilePath(target + ".temp");
			file.setFileName(params.getFileName() != null ? params.getFileName() : new File(target).getName());
			if (params.getFileSize() > 0) {
				file.setFileSize(params.getFileSize());
			}
			file.setClassId(params.getClassId());
			file.setDelete(0);
			file.setState(STATE_WAITING);
			file.setExt1(params.getExt1());
			file.setExt2(params.getExt2());
			file.setExt3(params.getExt3());
			file.setExt4(params.getExt4());
			file.setExt5(params.getExt5());
			file.setExt6(params.getExt6());
			file.setExt7(params.getExt7());
			file.setExt8(params.getExt8());
			file.setExt9(params.getExt9());
			file.setExt10(params.getExt10());
			// A new record gets the id the operator returns before it is cached, e.g. -1 from
			// DefaultOperator.
			if (isNew) {
				file.setId(operator.insertFile(file));
				cache.put(key, file);
			} else {
				operator.updateFile(file);
			}
			task = new Task(file, target, listener);
			// prev is taken before the put so that start can report the change, e.g. from 1 to 2.
			prev = downloading.size();
			if (!wait && downloading.size() < maxNum()) {
				downloading.put(key, task);
			} else {
				waitting.put(key, task);
				// null tells the code after the lock to call schedule instead of starting a
				// thread.
				task = null;
			}
		}
		log("download " + key + " " + params.getResUrl() + " -> " + target);
		// Runs before start, so listeners always hear state 1 before the worker's state 3.
		notifyProgress(file, STATE_WAITING, listener);
		if (task != null) {
			start(task, prev);
		} else {
			// With wait true and a free place, schedule starts the task at once, after any older
			// waiting tasks.
			schedule();
		}
		return true;
	}

	private int maxNum() {
		// e.g. max 0 with DefaultConfig gives 2, while max 3 gives 3 whatever the config says.
		return maxDownloadingNum > 0 ? maxDownloadingNum : config.getTaskNum();
	}

	/**
	 * A path ending in "/" is a folder: the file name, or else the URL's last segment, is put in
	 * it. A path ending in ".temp" (an unfinished DownloadFile's) stands for the path without it.
	 */
	private static String targetPath(ParamsWrapper params) {
		String path = params.getFilePath();
		if (path == null) {
			// With no path, the download goes into a download folder on external storage and is
			// named from fileName or the URL.
			path = Environment.getExternalStorageDirectory() + "/download/";
		}
		// Lets a caller pass back a record's unfinished path: "/a/b.apk.temp" becomes "/a/b.apk".
		if (path.endsWith(".temp")) {
			return path.substring(0, path.length() - 5);
		}
		if (!path.endsWith("/")) {
			return path;
		}
		String name = params.getFileName();
		if (name == null || name.length() == 0) {
			name = Uri.parse(params.getResUrl()).getLastPathSegment();
		}
		return path + name;
	}

	private void start(Task task, int prevCount) {
		int cur;
		synchronized (this) {
			// The size is read under the lock, while the callback and the thread start run outside
			// it; the count is reported only when it differs from prevCount.
			cur = downloading.size();
		}
		if (countListener != null && prevCount != cur) {
			countListener.onDownloadingCountChange(prevCount, cur);
		}
		new Thread(task, "download-" + task.file.getKey()).start();
	}

	/** Moves waiting downloads up while places are free. */
	private void schedule() {
		// Each pass takes the oldest waiting task under the lock and starts it outside the lock,
		// until no place or no waiting task is left. For example, with a limit of 2, none running
		// and 3 waiting, it starts two and leaves one.
		while (true) {
			Task task = null;
			int prev;
			synchronized (this) {
				prev = downloading.size();
				if (prev < maxNum() && !waitting.isEmpty()) {
					String key = waitting.keySet().iterator().next();
					task = waitting.remove(key);
					downloading.put(key, task);
				}
			}
			if (task == null) {
				return;
			}
			start(task, prev);
		}
	}

	/** The listeners to tell, each once: the added and global ones first, the download's own last. */
	private List<IProgressListener> audience(IProgressListener own) {
		List<IProgressListener> list = new ArrayList<IProgressListener>(listeners);
		// Removing own here and adding it last means it is called exactly once, and last, even if
		// it is also registered.
		list.remove(own);
		IProgressListener global = globalListener;
		// Skips the global listener when it is already registered or is the download's own, so it
		// is not called twice.
		if (global != null && !list.contains(global) && global != own) {
			list.add(global);
		}
		if (own != null) {
			list.add(own);
		}
		return list;
	}

	private void notifyProgress(DownloadFile file, int state, IProgressListener own) {
		// Runs with no lock held, so a listener may call back into the manager.
		for (IProgressListener l : audience(own)) {
			l.onProgressChanged(file, state);
		}
	}

	/** Saves the file's record, unless it was removed from the cache (cancelled) meanwhile. */
	private boolean persist(DownloadFile file) {
		synchronized (this) {
			// Compares identity, so a record that is no longer cached, or is replaced by another
			// object under the same key, is not saved. Callers use the result to decide whether to
			// send callbacks.
			if (cache.get(file.getKey()) != file) {
				return false;
			}
		}
		operator.updateFile(file);
		return true;
	}

	private void finish(Task task, int error, boolean completed) {
		// Called exactly once per task, from its run's finally block. The task leaves downloading
		// before anything else, so its place is free by the time schedule runs.
		DownloadFile file = task.file;
		int prev;
		int cur;
		synchronized (this) {
			prev = downloading.size();
			downloading.remove(file.getKey());
			cur = downloading.size();
		}
		if (completed) {
			File temp = new File(task.target + ".temp");
			File target = new File(task.target);
			// Removes any file already at the target first, because File.renameTo can fail when
			// the destination exists.
			target.delete();
			if (temp.renameTo(target)) {
				file.setFilePath(task.target);
				// The bytes actually written replace the size: e.g. 1500 read makes fileSize 1500.
				if (file.getHaveRead() > 0) {
					file.setFileSize(file.getHaveRead());
				}
			} else {
				// A failed rename turns a completed download into a file error, so it ends in
				// state 6.
				error = ERROR_FILE;
			}
		}
		// An error outranks completion. A stop without an error gives state 4 and a full read
		// gives state 5.
		if (error != 0) {
			file.setState(STATE_FAILED);
		} else {
			file.setState(completed ? STATE_FINISHED : STATE_STOPPED);
		}
		log("finish " + file.getKey() + " state " + file.getState() + " error " + error);
		// Reported on every finish, unlike the prevCount check in start.
		if (countListener != null) {
			countListener.onDownloadingCountChange(prev, cur);
		}
		// A cancelled record gets neither a save nor a final callback, but schedule still runs.
		if (persist(file)) {
			if (error != 0) {
				for (IProgressListener l : audience(task.listener)) {
					l.onError(file, error);
				}
			} else {
				notifyProgress(file, file.getState(), task.listener);
			}
		}
		// Runs on this worker thread, so the next waiting download is started from here.
		schedule();
	}

	/**
	 * One download attempt on its own thread. Its stopped flag is set from other threads and
	 * checked after each read.
	 */
	private class Task implements Runnable {
		final DownloadFile file;
		final String target;
		final IProgressListener listener;
		/**
		 * Set by stopDownload, stopAll and cancelDownload and never cleared; enqueueing again
		 * creates a new Task.
		 */
		volatile boolean stopped;

		Task(DownloadFile file, String target, IProgressListener listener) {
			this.file = file;
			this.target = target;
			this.listener = listener;
		}

		@Override
		public void run() {
			// A nonzero code makes finish record state 6 and call onError.
			int error = 0;
			boolean completed = false;
			// Marks file operations, so an IOException thrown during them is reported as
			// ERROR_FILE rather than ERROR_NETWORK.
			boolean writing = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile out = null;
			try {
				if (!config.isNetworkAvalid()) {
					error = ERROR_NO_NETWORK;
					// The return still goes through finally, so finish runs with this error.
					return;
				}
				File temp = new File(target + ".temp");
				// The resume offset is the temp file's length when range is on; e.g. a 1000-byte
				// temp file requests "bytes=1000-".
				long start = config.isRange() && temp.exists() ? temp.length() : 0;
				conn = (HttpURLConnection) new URL(KGHttpClient.redirect(file.getResUrl())).openConnection();
				// Connect timeout 15 s, read timeout 30 s; when exceeded they throw IOException,
				// which ends as ERROR_NETWORK.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				Hashtable<String, String> headers = config.getRequestHeaders();
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// Any other status ends the task before anything is written.
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					error = ERROR_HTTP;
					return;
				}
				// A 200 means the server ignored Range and is sending the whole file, so writing
				// restarts at byte 0.
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				}
				// On a 206 this is only the remaining length: offset 1000 plus 500 gives fileSize
				// 1500. An unknown length of -1 leaves the size unchanged.
				long length = conn.getContentLength();
				if (length > 0) {
					file.setFileSize(start + length);
				}
				file.setMimeType(conn.getContentType());
				file.setNewDownload(start == 0);
				file.setHaveRead(start);
				in = conn.getInputStream();
				// From here until the file is positioned, an IOException from mkdirs, opening or
				// sizing counts as a file error; an exception from getInputStream above still
				// counts as a network error.
				writing = true;
				temp.getParentFile().mkdirs();
				out = new RandomAccessFile(temp, "rw");
				// Truncates the file to the offset, so bytes from an earlier run past it are
				// dropped, then writing continues there.
				out.setLength(start);
				out.seek(start);
				writing = false;
				file.setState(STATE_DOWNLOADING);
				// Saves state 3 and the new size before the first downloading callback.
				persist(file);
				notifyProgress(file, STATE_DOWNLOADING, listener);

				byte[] buffer = new byte[config.getBlockSize()];
				long begin = System.currentTimeMillis();
				long last = begin;
				// Both speed baselines start at the resume offset, so the average covers only this
				// run.
				long lastRead = start;
				int n;
				// A stop is seen after the next read, whose bytes are dropped: the file then holds
				// exactly what was written before the stop.
				while ((n = in.read(buffer)) != -1 && !stopped) {
					writing = true;
					out.write(buffer, 0, n);
					writing = false;
					file.setHaveRead(file.getHaveRead() + n);
					long now = System.currentTimeMillis();
					// Saving and callbacks happen at most once per refresh interval; reads in
					// between only update haveRead.
					if (now - last >= config.getRefreshInterval()) {
						long read = file.getHaveRead();
						// e.g. 204800 bytes in 1000 ms gives 204800*1000/1024/1000 = 200 KB/s for
						// the current speed; the average uses the bytes since start over the time
						// since begin.
						file.getStatis().update((int) ((read - lastRead) * 1000 / 1024 / (now - last)),
								(read - start) * 1000 / 1024 / (now - begin));
						last = now;
						lastRead = read;
						persist(file);
						notifyProgress(file, STATE_DOWNLOADING, listener);
					}
				}
				// True only when the stream ended. Leaving the loop because of a stop gives false,
				// so finish records state 4.
				completed = n == -1;
			} catch (IOException e) {
				log("error " + file.getKey() + " " + e);
				// After a stop, any exception counts as a plain stop; otherwise the writing flag
				// chooses between a file error and a network error.
				error = stopped ? 0 : writing ? ERROR_FILE : ERROR_NETWORK;
			} finally {
				try {
					// Closes the output before the input; a failure to close is only printed.
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// Runs on every exit path, including the early returns, so each started task
				// leaves downloading exactly once.
				finish(this, error, completed);
			}
		}
	}

	public void stopDownload(String key) {
		Task task;
		synchronized (this) {
			// A running task is only flagged and ends after its next read; a queued one is removed
			// at once, and an unknown key does nothing.
			task = downloading.get(key);
		}
		if (task != null) {
			task.stopped = true;
		} else {
			removeFromWaittingQueue(key);
		}
	}

	/** A queued download leaves the queue and is stopped (state 4). */
	public void removeFromWaittingQueue(String key) {
		Task task;
		synchronized (this) {
			task = waitting.remove(key);
		}
		if (task != null) {
			task.file.setState(STATE_STOPPED);
			// No save and no callback if the record was cancelled meanwhile.
			if (persist(task.file)) {
				notifyProgress(task.file, STATE_STOPPED, task.listener);
			}
		}
	}

	public void stopAll() {
		ArrayList<String> keys;
		synchronized (this) {
			// The waiting keys are copied first because removeFromWaittingQueue changes the map;
			// running tasks are flagged under the same lock.
			keys = new ArrayList<String>(waitting.keySet());
			for (Task task : downloading.values()) {
				task.stopped = true;
			}
		}
		for (String key : keys) {
			removeFromWaittingQueue(key);
		}
	}

	/**
	 * Stops the download and forgets it: its record goes from the cache and the operator, and
	 * with deleteFile its file (finished or partial) is deleted too.
	 */
	public void cancelDownload(DownloadFile downloadFile, boolean deleteFile) {
		String key = downloadFile.getKey();
		Task task;
		DownloadFile file;
		synchronized (this) {
			// A waiting task is dropped with no callback. A running one is flagged, and because
			// its record leaves the cache here, its finish neither saves nor reports.
			waitting.remove(key);
			task = downloading.get(key);
			if (task != null) {
				task.stopped = true;
			}
			file = cache.remove(key);
		}
		// Deletes the stored record even when the key was not cached.
		operator.deleteFile(key);
		if (deleteFile) {
			// Prefers the cached record's path, which may be the final path or the temp path; both
			// forms are deleted.
			String path = (file != null ? file : downloadFile).getFilePath();
			if (path != null) {
				String target = path.endsWith(".temp") ? path.substring(0, path.length() - 5) : path;
				new File(target).delete();
				new File(target + ".temp").delete();
			}
		}
	}

	public synchronized void removeDownloadFileCache(String key) {
		// With the entry gone, a running task's saves stop and its finish sends no final callback,
		// while the download itself continues.
		cache.remove(key);
	}

	public DownloadFile getDownloadFile(String key) {
		// Falls back to the operator without adding the result to the cache; returns the first
		// match, or null.
		DownloadFile file = getDownloadFileFromCache(key);
		if (file == null) {
			List<DownloadFile> files = operator.queryFile("key = ?", new String[] { key });
			if (files != null && files.size() > 0) {
				file = files.get(0);
			}
		}
		return file;
	}

	public synchronized DownloadFile getDownloadFileFromCache(String key) {
		return cache.get(key);
	}

	public synchronized ArrayList<DownloadFile> getDownloadFilesFromCache() {
		// A new list in cache order that holds the same live DownloadFile objects.
		return new ArrayList<DownloadFile>(cache.values());
	}

	public synchronized ArrayList<DownloadFile> getDownloadingFiles() {
		ArrayList<DownloadFile> files = new ArrayList<DownloadFile>();
		for (Task task : downloading.values()) {
			files.add(task.file);
		}
		return files;
	}

	public synchronized int getDownloadingSize() {
		return downloading.size();
	}

	public synchronized ArrayList<DownloadFile> getWaittingFiles() {
		ArrayList<DownloadFile> files = new ArrayList<DownloadFile>();
		for (Task task : waitting.values()) {
			files.add(task.file);
		}
		return files;
	}

	public synchronized int getWaittingSize() {
		return waitting.size();
	}

	/** Percent done, 0-100. */
	public int getProgress(String key) {
		DownloadFile file = getDownloadFileFromCache(key);
		// e.g. 1500 of 3000 bytes gives 50. An uncached key or unknown size gives 0, and reading
		// past the stored size is capped at 100.
		if (file == null || file.getFileSize() <= 0) {
			return 0;
		}
		return (int) Math.min(100, file.getHaveRead() * 100 / file.getFileSize());
	}

	public synchronized boolean isDownloading(String key) {
		return downloading.containsKey(key);
	}

	public synchronized boolean isInWaittingQueue(String key) {
		return waitting.containsKey(key);
	}

	private void log(String msg) {
		// Nothing is logged unless the manager was built with debug true; LogEx then decides where
		// the line goes.
		if (debug) {
			LogEx.d(TAG, msg);
		}
	}
}

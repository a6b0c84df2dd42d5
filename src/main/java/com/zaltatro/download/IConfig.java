/*
 * Settings DownloadManager reads per download. The block size sets the read buffer. The task count
 * caps concurrent downloads unless setMaxDownloadingNum overrides it. The refresh interval paces
 * saves and callbacks, the range flag enables resuming, and the headers are added to each
 * connection.
 */
package com.zaltatro.download;

import java.util.Hashtable;

/**
 * Settings DownloadManager reads for each download.
 */
public interface IConfig {
	/** Bytes read and written at a time. */
	int getBlockSize();

	/** Downloads run at once. */
	int getTaskNum();

	/** Milliseconds between progress callbacks. */
	long getRefreshInterval();

	boolean is2GNeedToForceBlock();

	/** Whether a stopped download resumes from the bytes it has (HTTP Range). */
	boolean isRange();

	boolean isBlock();

	int getBufferBlockNum();

	NetType getNetType();

	boolean isCmwap();

	boolean isNetworkAvalid();

	/** Headers sent with each request. */
	Hashtable<String, String> getRequestHeaders();
}

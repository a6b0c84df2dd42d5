/*
 * Fixed settings DownloadManager uses until setConfig replaces them: 8 KB blocks, two downloads at
 * once, a progress callback at most once a second, resuming by Range, the network always reported
 * available and no extra request headers.
 */
package com.zaltatro.download;

import java.util.Hashtable;

public class DefaultConfig implements IConfig {
	public int getBlockSize() {
		// 8192 bytes, which is the size of the one read buffer each running download allocates.
		return 8 * 1024;
	}

	public int getTaskNum() {
		return 2;
	}

	public long getRefreshInterval() {
		return 1000;
	}

	public boolean is2GNeedToForceBlock() {
		return false;
	}

	public boolean isRange() {
		return true;
	}

	public boolean isBlock() {
		return false;
	}

	public int getBufferBlockNum() {
		return 800;
	}

	public NetType getNetType() {
		return NetType.UNKNOWN;
	}

	public boolean isCmwap() {
		return false;
	}

	public boolean isNetworkAvalid() {
		return true;
	}

	public Hashtable<String, String> getRequestHeaders() {
		// A new empty table on each call, so a caller that adds headers never changes later
		// results.
		return new Hashtable<String, String>();
	}
}

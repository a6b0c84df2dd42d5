package com.zaltatro.download;

/**
 * Told of a download's progress. Calls come on the download's worker thread.
 */
public interface IProgressListener {
	/** state: 1 waiting, 3 downloading, 4 stopped, 5 finished. */
	void onProgressChanged(DownloadFile file, int state);

	/** errorCode: one of DownloadManager's ERROR_* codes (10-13); the file is then in state 6. */
	void onError(DownloadFile file, int errorCode);
}

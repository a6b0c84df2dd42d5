/*
 * Callback registered through setOnDownloadServiceDestoryListener on the download service.
 */
package com.zaltatro.framework.download;

public interface IDownloadServiceDestoryListener {
    void onDownloadServiceDestory();
}

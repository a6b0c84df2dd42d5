/*
 * Declares the download operations a client can call on the service. They start downloads from a
 * ParamsWrapper or from a URL, path, key, file name, size and class id. They also queue, stop and
 * cancel downloads, read progress and the downloading, waiting and cached files, and register
 * progress listeners and a listener for the service's destruction. The download overloads differ
 * only in which of these values the caller supplies.
 */
package com.zaltatro.framework.download;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;

import java.util.ArrayList;

/**
 * What the download service's binder offers to clients in the same process
 * (BaseDownloadService.ServiceStub implements it; the clients check instanceof).
 */
public interface IDownloadService {
    void addListener(IProgressListener listener);

    /**
     * Like the download overloads, returns a boolean that callers should check before assuming the
     * request was taken.
     */
    boolean addToWaittingQueue(ParamsWrapper params, IProgressListener listener);

    void cancelDownload(DownloadFile downloadFile, boolean reDownload);

    boolean download(ParamsWrapper params, IProgressListener listener);

    boolean download(String resUrl, String filePath, int classId, IProgressListener listener);

    boolean download(String key, String resUrl, String filePath, String fileName, long fileSize,
                     int classId, IProgressListener listener);

    boolean download(String resUrl, String filePath, IProgressListener listener);

    boolean download(String key, String resUrl, String filePath, int classId, IProgressListener listener);

    boolean download(String key, String resUrl, String filePath, long fileSize, int classId,
                     IProgressListener listener);

    DownloadFile getDownloadFile(String key);

    /**
     * Looks up by key like getDownloadFile; this cache lookup pairs with
     * removeDownloadFileFromCache.
     */
    DownloadFile getDownloadFileFromCache(String key);

    ArrayList<DownloadFile> getDownloadFilesFromCache();

    ArrayList<DownloadFile> getDownloadingFiles();

    int getDownloadingSize();

    int getProgress(String key);

    ArrayList<DownloadFile> getWaittingFiles();

    int getWaittingSize();

    boolean isDownloading(String key);

    boolean isInWaittingQueue(String key);

    void removeDownloadFileFromCache(String key);

    void removeFromWaittingQueue(String key);

    void removeListener(IProgressListener listener);

    void setGolbalListener(IProgressListener listener);

    void setMaxDownloadingNum(int max);

    void stopAll();

    void stopDownload(String key);

    void setOnDownloadServiceDestoryListener(IDownloadServiceDestoryListener listener);
}

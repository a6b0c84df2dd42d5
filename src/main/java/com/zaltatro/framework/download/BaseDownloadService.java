/*
 * Bound Android service that hosts one DownloadManager and hands clients a local Binder through
 * which they drive it. The binder is built in the constructor, while the manager is built in
 * onCreate from the operator, config and logging settings that subclasses supply, so binder calls
 * rely on onCreate having run first, as the Android service lifecycle does before onBind. Every
 * ServiceStub method forwards straight to the manager, except the one that stores the destroy
 * listener. On destruction the service stops all downloads and then tells that listener.
 */
package com.zaltatro.framework.download;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IConfig;
import com.zaltatro.download.ILog;
import com.zaltatro.download.IOperator;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.LogEx;
import com.zaltatro.download.manager.DownloadManager;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.base.BaseService;
import com.zaltatro.framework.base.LogUtil;

import java.util.ArrayList;

public abstract class BaseDownloadService extends BaseService implements DownloadManager.OnDownloadingCountChangeListener{

    /**
     * Returned from every onBind call, so all bound clients share one ServiceStub.
     */
    private IBinder mBinder;
    private DownloadManager mDownloadManager;
    /**
     * Set through the binder; only the last listener registered is kept, and it is told once the
     * service is destroyed.
     */
    private IDownloadServiceDestoryListener mDestoryListener;

    public BaseDownloadService()
    {
        // Created at construction, before onCreate, so onBind can return it at once; it holds no
        // manager of its own.
        mBinder = new ServiceStub();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Inner class, so each method reads the enclosing service's mDownloadManager at call time
     * rather than keeping its own reference.
     */
    class ServiceStub extends Binder implements IDownloadService{

        @Override
        public void addListener(IProgressListener listener) {
            mDownloadManager.addListener(listener);
        }

        @Override
        public boolean addToWaittingQueue(ParamsWrapper params,
                                          IProgressListener listener) {
            return mDownloadManager.addToWaittingQueue(params, listener);
        }

        @Override
        public void cancelDownload(DownloadFile downloadFile, boolean reDownload) {
            mDownloadManager.cancelDownload(downloadFile, reDownload);

        }

        @Override
        public boolean download(ParamsWrapper params, IProgressListener listener) {

            return mDownloadManager.download(params, listener);
        }

        @Override
        public boolean download(String resUrl, String filePath, int classId,
                                IProgressListener listener) {

            return mDownloadManager.download(resUrl, filePath, classId, listener);

        }




        @Override
        public boolean download(String key, String resUrl, String filePath,
                                String fileName, long fileSize, int classId,
                                IProgressListener listener) {
            return mDownloadManager.download(key, resUrl, filePath, fileName, fileSize,
                    classId, listener);

        }

        @Override
        public boolean download(String resUrl, String filePath,
                                IProgressListener listener) {
            return mDownloadManager.download(resUrl, filePath, listener);

        }

        @Override
        public boolean download(String key, String resUrl,
                                String filePath, int classId, IProgressListener listener) {
            return mDownloadManager.download(key, resUrl, filePath, classId, listener);

        }

        @Override
        public boolean download(String key, String resUrl, String filePath,
                                long fileSize, int classId, IProgressListener listener) {

            return  mDownloadManager.download(key, resUrl, filePath, fileSize, classId, listener);

        }

        @Override
        public DownloadFile getDownloadFile(String key) {

            return mDownloadManager.getDownloadFile(key);
        }

        @Override
        public DownloadFile getDownloadFileFromCache(String key) {

            return mDownloadManager.getDownloadFileFromCache(key);
        }

        @Override
        public ArrayList<DownloadFile> getDownloadFilesFromCache() {

            return mDownloadManager.getDownloadFilesFromCache();
        }

        @Override
        public ArrayList<DownloadFile> getDownloadingFiles() {

            return mDownloadManager.getDownloadingFiles();
        }

        @Override
        public int getDownloadingSize() {
            return mDownloadManager.getDownloadingSize();
        }

        @Override
        public int getProgress(String key) {

            return mDownloadManager.getProgress(key);
        }

        @Override
        public ArrayList<DownloadFile> getWaittingFiles() {

            return mDownloadManager.getWaittingFiles();
        }

        @Override
        public int getWaittingSize() {

            return mDownloadManager.getWaittingSize();
        }

        @Override
        public boolean isDownloading(String key) {

            return mDownloadManager.isDownloading(key);
        }

        @Override
        public boolean isInWaittingQueue(String key) {

            return mDownloadManager.isInWaittingQueue(key);
        }

        @Override
        public void removeDownloadFileFromCache(String key) {
            mDownloadManager.removeDownloadFileCache(key);
        }

        @Override
        public void removeFromWaittingQueue(String key) {
            mDownloadManager.removeFromWaittingQueue(key);
        }

        @Override
        public void removeListener(IProgressListener listener) {
            mDownloadManager.removeListener(listener);
        }

        @Override
        public void setGolbalListener(IProgressListener listener) {
            mDownloadManager.setGlobalProgressListener(listener);
        }

        @Override
        public void setMaxDownloadingNum(int max) {
            mDownloadManager.setMaxDownloadingNum(max);
        }

        @Override
        public void stopAll() {
            mDownloadManager.stopAll();

        }

        @Override
        public void stopDownload(String key) {
            mDownloadManager.stopDownload(key);

        }

        @Override
        public void setOnDownloadServiceDestoryListener(
                IDownloadServiceDestoryListener listener) {
            // Only stores the listener; it is not handed to the manager and is used solely in
            // onDestroy.
            mDestoryListener = listener;
        }
    }

    /**
     * Subclass hooks, each read once in onCreate: the operator backs the manager, a null config
     * leaves setConfig uncalled, and the two log values go to LogEx.
     */
    protected abstract IOperator createOperator();
    protected abstract IConfig createConfig();
    protected abstract boolean needSaveLog();
    protected abstract String getLogFilePath();

    @Override
    public void onCreate() {
        super.onCreate();
        // The debug flag is taken once, as a value, when the manager is built.
        mDownloadManager = new DownloadManager(createOperator(),LogUtil.isDebug());
        // Makes this service the receiver of the manager's downloading-count changes, handled by
        // onDownloadingCountChange below.
        mDownloadManager.setOnDownloadingCountChangeListener(this);
        IConfig config = createConfig();
        if(config != null)
        {
            mDownloadManager.setConfig(config);
        }

        // LogEx debug output is routed to Android's Log.d under the caller's tag.
        LogEx.setCustomLog(new ILog() {

            @Override
            public void d(String tag, String log) {
                Log.d(tag, log);

            }


        });
        LogEx.setSaveLog(needSaveLog());
        LogEx.setLogFilePath(getLogFilePath());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Downloads are stopped before the listener is told, so the listener runs after stopAll
        // has returned.
        mDownloadManager.stopAll();

        if(mDestoryListener != null){
            mDestoryListener.onDownloadServiceDestory();
        }
    }

    /**
     * Empty here, so count changes are ignored unless a subclass overrides this method.
     */
    @Override
    public void onDownloadingCountChange(int prevCount, int currentCount) {


    }


}

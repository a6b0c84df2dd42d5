/*
 * Gives static access to the bound download service. bindToService starts DownloadService and
 * binds to it, and it records each connection under the context wrapper it created. When the
 * service connects, ServiceBinder stores it in the shared sService and passes on any global
 * listener and progress listeners queued before binding. While sService is set, other calls
 * forward to it. When it is not set they return false, null or 0, or do nothing, except for
 * listener calls, which queue. unbindFromService clears sService once no connection remains.
 */
package com.zaltatro.framework.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadServiceUtil {
    
    /**
     * Set by ServiceBinder.onServiceConnected. It is cleared by onServiceDisconnected or when the
     * last connection is unbound.
     */
    private static IDownloadService sService = null;
    
    /**
     * Keyed by a fresh ContextWrapper per bind, so two binds from the same context get separate
     * entries.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
    
    // 正在等待中的监听器
    private static ArrayList<IProgressListener> sWaitingListeners=new ArrayList<IProgressListener>();
    /**
     * Held until the service connects. A later setGolbalListener call before binding replaces an
     * earlier one.
     */
    private static IProgressListener sWaittingGlobalListener;

    /**
     * Returned by bindToService. Its wrapper is the key unbindFromService uses to find the
     * connection.
     */
    public static class DownloadServiceToken {
        ContextWrapper mWrappedContext;

        DownloadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    private static boolean checkServiceBinded() {
        return sService != null;
    }
    
    /**
     * Before binding, the listener is queued once and registered when the service connects.
     * setGolbalListener keeps its listener apart and sets it as the global listener then.
     */
    public static void addListener(IProgressListener l) {
    	if(checkServiceBinded()){
    		sService.addListener(l);
    	}else{
    		// The contains check stops the same listener from being queued and registered twice.
    		if(!sWaitingListeners.contains(l)){
        		sWaitingListeners.add(l);
        	}
    	}
    }

    /**
     * Returns false without queueing anything when no service is bound.
     */
    public static boolean addToWaittingQueue(ParamsWrapper wrapper, IProgressListener l) {
        if (checkServiceBinded()) {
            return sService.addToWaittingQueue(wrapper, l);
        }
        return false;
    }

    public static DownloadServiceToken bindToService(Context context,
            OnDownloadServiceConnectionListener callback) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // Starting the service before binding keeps it running on its own. The bind below passes
        // flag 0, and without BIND_AUTO_CREATE the bind does not create the service itself.
        contextWrapper.startService(new Intent(contextWrapper, DownloadService.class));
        ServiceBinder binder = new ServiceBinder(callback);
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper,
                DownloadService.class), binder, 0)) {
            // Stored only when bindService succeeds, so a failed bind leaves no entry behind.
            sConnectionMap.put(contextWrapper, binder);
            return new DownloadServiceToken(contextWrapper);
        }
        // A failed bind yields null, which unbindFromService ignores.
        return null;
    }
    
    
    public static void cancelDownload(DownloadFile downloadFile,boolean deletFile) {
    	if (checkServiceBinded()) {
    		// Forwards the delete flag as given. Nothing happens when the service is not bound.
    		sService.cancelDownload(downloadFile,deletFile);
    	}
    }

    public static boolean download(ParamsWrapper wrapper, IProgressListener listener) {
        if (checkServiceBinded()) {
            return sService.download(wrapper, listener);
        }
        return false;
    }

    /**
     * @param key
     *            要下载的标识
     * @param resUrl
     *            下载url
     * @param listener
     *            下载过程的回调
     */
    public static boolean download(String key, String resUrl, int classId, IProgressListener listener) {
        if (checkServiceBinded()) {
            // Passes a null file path together with the given class id.
            return sService.download(key, resUrl, null, classId, listener);
        }
        return false;
    }

    /**
     * 自动取文件名下载到默认路径
     * 
     * @param key
     *            要下载的标识
     * @param resUrl
     *            下载url
     * @param listener
     *            下载过程的回调
     */
    public static boolean download(String key, String resUrl, IProgressListener listener) {
        if (checkServiceBinded()) {
            // Same as the four-argument form, with the class id fixed at 0.
            return sService.download(key, resUrl, null, 0, listener);
        }
        return false;

    }

    /**
     * 自动取文件名下载
     * 
     * @param key
     *            要下载的标识
     * @param resUrl
     *            下载url
     * @param filePath
     *            文件路径，不包含文件名
     * @param listener
     *            下载过程的回调
     */
    public static boolean download(String key, String resUrl, String filePath, int type,
            IProgressListener listener) {
        if (checkServiceBinded()) {
            return sService.download(key, resUrl, filePath, type, listener);
        }
        return false;
    }

    /**
     * @param key
     *            要下载的标识
     * @param resUrl
     *            下载url
     * @param filePath
     *            文件路径，不包含文件名
     * @param listener
     *            下载过程的回调
     */
    public static boolean download(String key, String resUrl, String filePath, long fileLength,
            int type, IProgressListener listener) {
        if (checkServiceBinded()) {
            return sService.download(key, resUrl, filePath, fileLength, type, listener);
        }
        return false;
    }

    /**
     * @param key
     *            要下载的标识
     * @param resUrl
     *            下载url
     * @param filePath
     *            文件路径，不包含文件名
     * @param fileName
     *            文件名，不包含路径
     * @param listener
     *            下载过程的回调
     */
    public static boolean download(String key, String resUrl, String filePath, String fileName,
            long fileLength, int classId, IProgressListener listener) {
        if (checkServiceBinded()) {
            return sService.download(key, resUrl, filePath, fileName, fileLength, classId, listener);
        }
        return false;
    }

    public static DownloadFile getDownloadFile(String key) {
        if (checkServiceBinded()) {
            return sService.getDownloadFile(key);
        }
        return null;
    }

    public static DownloadFile getDownloadFileFromCache(String key) {
        if (checkServiceBinded()) {
            return sService.getDownloadFileFromCache(key);
        }
        return null;
    }

    /**
     * Instance method, unlike the rest, so callers need an object even though it reads only static
     * state.
     */
    public ArrayList<DownloadFile> getDownloadingFiles() {
        if (checkServiceBinded()) {
            return sService.getDownloadingFiles();
        }
        return null;
    }

    public static ArrayList<DownloadFile> getDownloadFilesFromCache() {
        if (checkServiceBinded()) {
            return sService.getDownloadFilesFromCache();
        }
        return null;
    }

    public static int getDownloadingSize() {
        if (checkServiceBinded()) {
            return sService.getDownloadingSize();
        }
        return 0;
    }

    public static int getProgress(String key) {
        if (checkServiceBinded()) {
            return sService.getProgress(key);
        }
        return 0;
    }

    public static int getWaittingSize() {
        if (checkServiceBinded()) {
            return sService.getWaittingSize();
        }
        return 0;
    }

    public ArrayList<DownloadFile> getWaittingFiles() {
        if (checkServiceBinded()) {
            return sService.getWaittingFiles();
        }
        return null;
    }

    public static boolean isDownloading(String key) {
        if (checkServiceBinded()) {
            return sService.isDownloading(key);
        }
        return false;
    }

    /**
     * Same test as checkServiceBinded, exposed publicly.
     */
    public static boolean isInitialized() {
        return sService != null;
    }

    public static boolean isInWaittingQueue(String key) {
        if (checkServiceBinded()) {
            return sService.isInWaittingQueue(key);
        }
        return false;
    }

    public static void removeDownloadFileFromCache(String key) {
        if (checkServiceBinded()) {
            sService.removeDownloadFileFromCache(key);
        }
    }

    public static void removeFromWaittingQueue(String key) {
        if (checkServiceBinded()) {
            sService.removeFromWaittingQueue(key);
        }
    }

    public static void removeListener(IProgressListener l) {
        if (checkServiceBinded()) {
            sService.removeListener(l);
        }else{
        	// Before binding, this removes the listener from the queue so it is never registered
        	// on connect.
        	sWaitingListeners.remove(l);
        }
    }
    
    /**
     * 设置全局监听器
     * @param l
     */
    public static void setGolbalListener(IProgressListener l){
    	if (checkServiceBinded()) {
            sService.setGolbalListener(l);
        }else{
        	// Kept until onServiceConnected applies it and clears it.
        	sWaittingGlobalListener = l;
        }
    }
    

    public static void setMaxDownloadingNum(int count) {
        if (checkServiceBinded()) {
            sService.setMaxDownloadingNum(count);
        }
    }

    public static void setOnDownloadServiceDestoryListener(IDownloadServiceDestoryListener listener) {
        if (checkServiceBinded()) {
            sService.setOnDownloadServiceDestoryListener(listener);
        }
    }

    public static void stopAll() {
        if (checkServiceBinded()) {
            sService.stopAll();
        }
    }

    public static void stopDownload(String key) {
        if (checkServiceBinded()) {
            sService.stopDownload(key);
        }
    }

    public static void unbindFromService(DownloadServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper contextWrapper = token.mWrappedContext;
        // Removing the entry first means a second unbind with the same token finds nothing and
        // returns.
        ServiceBinder binder = sConnectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        // With two contexts bound, unbinding one keeps sService; only the last unbind clears it.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    /**
     * Shared by every bind, it writes the connected service into the class's static state.
     */
    private static class ServiceBinder implements ServiceConnection {

        private OnDownloadServiceConnectionListener mOnDownloadServiceConnectionListener;

        public ServiceBinder(OnDownloadServiceConnectionListener callback) {
            mOnDownloadServiceConnectionListener = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
        	// A binder that is not an IDownloadService is ignored. sService stays as it was and
        	// the callback is not called.
        	if(service!=null&&service instanceof IDownloadService){
        		sService = (IDownloadService) service;
        		// The global listener is applied first, then the caller's callback runs, and then
        		// the queued listeners are registered. Listeners the callback adds go straight to
        		// the now-bound service.
        		if (sWaittingGlobalListener != null) {
        			sService.setGolbalListener(sWaittingGlobalListener);
        			sWaittingGlobalListener = null;
        		}
        		if (mOnDownloadServiceConnectionListener != null) {
        			mOnDownloadServiceConnectionListener.onDownloadServiceConnection();
        		}
        		if(sWaitingListeners!=null&&sWaitingListeners.size()>0){
        			for(IProgressListener l:sWaitingListeners){
        				sService.addListener(l);
        			}
        			// The queue is cleared so a later reconnect does not register the same
        			// listeners again.
        			sWaitingListeners.clear();
        		}
        		return;
        	}
            
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, calls return their defaults again and new listeners queue until
            // the next connection.
            sService = null;
        }
    }

    public interface OnDownloadServiceConnectionListener {
        public void onDownloadServiceConnection();
    }
}

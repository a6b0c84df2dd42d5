/*
 * Static client through which app code talks to DownloadService. connect starts and binds the
 * service, and the binder delivered to onServiceConnected is kept in one shared field that every
 * forwarding method uses. Calls made while that field is null return false or null or do nothing,
 * except listener registrations, which are queued and handed to the service once it connects.
 * disconnect unbinds one connection and drops the shared binder only when no connection is left.
 */
package com.zaltatro.game.sdk.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.download.IDownloadService;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadServiceClient {
	private static IDownloadService service;
	/**
	 * Keyed by the fresh ContextWrapper made in each connect call, so two connects on the same
	 * Context get separate entries.
	 */
	private static HashMap<Context, DownloadServiceConnection> connections = new HashMap<Context, DownloadServiceClient.DownloadServiceConnection>();
	private static ArrayList<IProgressListener> pendingListeners = new ArrayList<IProgressListener>();
	/**
	 * Holds only the latest global listener set while unbound; a second call replaces the first.
	 */
	private static IProgressListener pendingGlobalListener;
	
	public interface ConnectCallback {
		void onConnected();
	}
	
	/**
	 * 绑定服务时使用的Context
	 *
	 */
	public static class ContextHolder {
		ContextWrapper wrapper;
		ContextHolder(ContextWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}
	
	/**
	 * startService runs first because bindService with flags 0 does not create the service by
	 * itself. Returns null when binding fails; a non-null holder is what disconnect needs to
	 * unbind.
	 */
	public static ContextHolder connect(Context ctx, ConnectCallback callback) {
		ContextHolder holder = null;
		ContextWrapper wrapper = new ContextWrapper(ctx);
		wrapper.startService(new Intent(wrapper, DownloadService.class));
		DownloadServiceConnection conn = new DownloadServiceConnection(callback);
		if (wrapper.bindService(new Intent().setClass(wrapper, DownloadService.class), conn, 0)) {
			connections.put(wrapper, conn);
			holder = new ContextHolder(wrapper);
		}
		return holder;
	}
	
	/**
	 * 连接桥梁
	 *
	 */
	private static class DownloadServiceConnection implements ServiceConnection {
		private ConnectCallback callback;
		
		public DownloadServiceConnection(ConnectCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Only an in-process binder implementing IDownloadService is accepted. Any other
			// binder leaves service null and skips the callback.
			if (binder != null && binder instanceof IDownloadService) {
				service = (IDownloadService) binder;
				// The pending global listener is applied before the callback runs, while queued
				// listeners are added only after it returns.
				if(pendingGlobalListener != null) {
					service.setGolbalListener(pendingGlobalListener);
					pendingGlobalListener = null;
				}
				if(callback != null) {
					callback.onConnected();
				}
				
				if(pendingListeners != null && pendingListeners.size() > 0) {
					for (IProgressListener listener : pendingListeners) {
						service.addListener(listener);
					}
					pendingListeners.clear();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	}
	
	/**
	 * Unbinding one holder keeps the shared binder while other connections remain. An unknown or
	 * already removed holder does nothing.
	 */
	public static void disconnect(ContextHolder holder) {
		if (holder != null) {
			ContextWrapper wrapper = holder.wrapper;
			DownloadServiceConnection conn = connections.remove(wrapper);
			if (conn != null) {
				wrapper.unbindService(conn);
				if(connections.isEmpty()) {					
					service = null;
				}
			}
		}
	}
	
	/**
	 * 停止执行下载
	 *
	 */
	public static void stopDownload(String key) {
		if(isServiceBound()) {
			service.stopDownload(key);
		}
	}
	
	/**
	 * 下载入口
	 *
	 */
	public static boolean download(ParamsWrapper params, IProgressListener listener) {
		// Returns false without queueing when unbound, so a download requested before
		// onServiceConnected is dropped.
		return isServiceBound() ? service.download(params, listener) : false;
	}
	
	/**
	 * 获取所有DownloadFile
	 */
	public static ArrayList<DownloadFile> getDownloadFilesFromCache() {
		return isServiceBound() ? service.getDownloadFilesFromCache() : null;
	}
	
	/**
	 * 添加下载进度监听，服务未连接时先暂存
	 */
	public static void addListener(IProgressListener callback) {
		if(isServiceBound()) {
			service.addListener(callback);
		} else {
			// Duplicates are not queued. removeListener takes a queued listener off the queue.
			if(!pendingListeners.contains(callback)) {
				pendingListeners.add(callback);
			}
		}
	}
	
	/**
	 * 停止
	 *
	 */
	public static void stopAllDownloads() {
		if(isServiceBound()) {
			service.stopAll();
		}
	}

	/**
	 * 从等待队列中删除
	 *
	 */
	public static void removeFromWaitingQueue(String key) {
		if(isServiceBound()) {
			service.removeFromWaittingQueue(key);
		}
	}
	
	/**
	 * 删除
	 *
	 */
	public static void removeListener(IProgressListener callback) {
		if(isServiceBound()) {
			service.removeListener(callback);
		} else {
			pendingListeners.remove(callback);
		}
	}
	
	/**
	 * 全局的回调
	 *
	 */
	public static void setGlobalListener(IProgressListener callback) {
		if(isServiceBound()) {
			service.setGolbalListener(callback);
		} else {
			pendingGlobalListener = callback;
		}
	}
	
	/**
	 * 是否正在下载
	 *
	 */
	public static boolean isDownloading(String key) {
		return isServiceBound() ? service.isDownloading(key) : false;
	}
	
	/**
	 * 是否在等待中
	 *
	 */
	public static boolean isInWaitingQueue(String key) {
		return isServiceBound() ? service.isInWaittingQueue(key) : false;
	}
	
	/**
	 * Becomes true only after onServiceConnected stores the binder, not when connect returns, and
	 * false again after onServiceDisconnected.
	 */
	private static boolean isServiceBound() {
		return service != null;
	}
	public static DownloadFile getDownloadFileFromCache(String key) {
		return isServiceBound() ? service.getDownloadFileFromCache(key) : null;
	}
	public static void removeDownloadFileFromCache(String key) {
		if(isServiceBound()) {
			service.removeDownloadFileFromCache(key);
		}
	}
	
}

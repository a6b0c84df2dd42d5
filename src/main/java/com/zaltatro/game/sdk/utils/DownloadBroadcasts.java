package com.zaltatro.game.sdk.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.utils.SDCardUtil;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.download.DownloadServiceClient;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.entity.ChargeOrder;

import java.util.Hashtable;

public class DownloadBroadcasts {
	
	private static Hashtable<String, Boolean> stateMap = new Hashtable<String, Boolean>();
	

	/**
	 * Percentage of the file size read, truncated and capped at 100. For example, 512 of 2048
	 * bytes gives 25, a read count above the size still gives 100, and a size of 0 or less gives
	 * 0.
	 */
	public static int getProgress(DownloadFile file) {
		long haveRead = file.getHaveRead();
		long fileSize = file.getFileSize();
		return fileSize > 0 ? Math
				.min(Math.abs((int) ((float) haveRead / (float) fileSize * 100f)), 100)
				: 0;
	}
	
	/**
	 * Bundles the key, the class id (stored under notifyType) and the state under a fixed action;
	 * sending it is left to the caller.
	 */
	public static Intent createStateIntent(String key, int classId, int state) {
		Intent intent = new Intent("com.zaltatro.game.sdk.action_download_state_changed");
		intent.putExtra("key", key);
		intent.putExtra("notifyType", classId);
		intent.putExtra("state", state);
		return intent;
	}

	/**
	 * 获取apk下载路径
	 * @param entity
	 * @return
	 */
	public static String getApkPath(ChargeOrder entity) {
		// An empty order id becomes null through sanitizeFileName, so the path then contains the
		// text null. Only the order id is stripped of reserved characters; the product name is
		// appended as given.
		return AppDirs.apksDir+sanitizeFileName(entity.getOrderId())+"-"+entity.getProductName()+".apk";
	}
	
	/**
	 * 启动下载
	 * @param params
	 * @param listener
	 */
	public static void startDownload(final ParamsWrapper params, IProgressListener listener) {
		// Each check shows a toast and returns without calling the listener, in this order: no
		// network, no SD card, then not enough space for the file size in params.
		boolean isNetWorkContected = NetworkUtil.isNetworkConnected(GameSdk.getAppContext());
		if (!isNetWorkContected) {
			ToastUtils.show("请检查您的网络连接");
			return;
		}
		boolean hasSDCard = SDCardUtil.hasSDCard();
		if (!hasSDCard) {
			ToastUtils.show("SD卡未挂载");
			return;
		}
		long fileSize = params.getFileSize();
		if (!SDCardUtil.hasEnoughSpace(fileSize)) {
			ToastUtils.show("SD卡空间不足");
			return;
		}
		DownloadServiceClient.download(params, listener);
		
	}
	
	/**
	 * A running download is stopped, a queued one is taken out of the queue, and an unknown key is
	 * ignored.
	 */
	public static void pauseDownload(String key) {
		if (DownloadServiceClient.isDownloading(key)) {
			DownloadServiceClient.stopDownload(key);
		}else if(DownloadServiceClient.isInWaitingQueue(key)){
			DownloadServiceClient.removeFromWaitingQueue(key);
		}
	}
	
	/**
	 * Works only on a download already in the client cache. notifyType is stored as text in ext9
	 * and written back to DownloadTable under the same key; otherwise nothing happens.
	 */
	public static void setResumeFlag(String key, int notifyType) {
		DownloadFile file = DownloadServiceClient.getDownloadFileFromCache(key);
		if (null != file) {
			file.setExt9(String.valueOf(notifyType));
			DownloadTable.getInstance().updateFileByKey(file, key);
		}
	}
	
	/**
	 * Copies every field one for one, including all ten ext slots, into the same wrapper shape
	 * that startDownload accepts.
	 */
	public static ParamsWrapper toDownloadInfo(DownloadFile entity) {
		String key = entity.getKey();
		String resUrl = entity.getResUrl();
		String filePath = entity.getFilePath();
		String fileName = entity.getFileName();
		long fileSize = entity.getFileSize();
		int classId = entity.getClassId();
		String ext1 = entity.getExt1();
		String ext2 = entity.getExt2();
		String ext3 = entity.getExt3();
		String ext4 = entity.getExt4();
		String ext5 = entity.getExt5();
		String ext6 = entity.getExt6();
		String ext7 = entity.getExt7();
		String ext8 = entity.getExt8();
		String ext9 = entity.getExt9();
		String ext10 = entity.getExt10();
		
		ParamsWrapper params = new ParamsWrapper();
		params.setKey(key);
		params.setResUrl(resUrl);
		params.setFilePath(filePath);
		params.setFileName(fileName);
		params.setFileSize(fileSize);
		params.setClassId(classId);
		
		params.setExt1(ext1);
		params.setExt2(ext2);
		params.setExt3(ext3);
		params.setExt4(ext4);
		params.setExt5(ext5);
		params.setExt6(ext6);
		params.setExt7(ext7);
		params.setExt8(ext8);
		params.setExt9(ext9);
		params.setExt10(ext10);
		
		return params;
	}
	
	public static String getApkFileName(ChargeOrder entity) {
		// Same sanitised order id as in getApkPath, but without the product name; an empty id
		// gives the name null.apk.
		return sanitizeFileName(entity.getOrderId())+".apk";
	}
	
	/**
	 * 文件/文件夹名不能出现以下字符 \ / : * ? " < > |
	 * @param fileName
	 * @return
	 */
	public static String sanitizeFileName(String fileName) {
		// Null or empty input returns null. Otherwise the nine reserved characters are removed,
		// not replaced, so A/B:1? becomes AB1.
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		return fileName.replace("\\", "").replace("/", "")
				.replace("*", "").replace("?", "")
				.replace(":", "").replace("\"", "")
				.replace("<", "").replace(">", "")
				.replace("|", "");
	}
	
	/**
	 * The order's values go into the wrapper's generic slots. The remark becomes the key, the
	 * channel the resource URL and the create time the file size, while the path and name come
	 * from getApkPath and getApkFileName. The class id is always 1, and the remaining values are
	 * stored as text in ext1 to ext10, with userId in ext5 and platform in ext9.
	 */
	public static ParamsWrapper createParamsWrapper(ChargeOrder entity) {
		long userId = entity.getUserId();
		String channel = entity.getChannel();
		String key = entity.getRemark();
		String filePath = getApkPath(entity);
		String fileName = getApkFileName(entity);
		long fileSize = entity.getCreateTime();
		int classId = 1;
		String ext1 = entity.getCurrency();
		String ext2 = entity.getProductName();
		String ext3 = String.valueOf(entity.getAmount());
		String ext4 = entity.getPayUrl();
		
		String ext5 = String.valueOf(userId);
		String ext6 = String.valueOf(entity.getStatus());
		String ext7 = String.valueOf(entity.getQuantity());
		String ext8 = String.valueOf(entity.getExpireTime());
		String ext9 = String.valueOf(entity.getPlatform());
		String ext10 = entity.getNote();
		
		ParamsWrapper params = new ParamsWrapper();
		params.setKey(key);
		params.setResUrl(channel);
		params.setFilePath(filePath);
		params.setFileName(fileName);
		params.setFileSize(fileSize);
		params.setClassId(classId);
		
		params.setExt1(ext1);
		params.setExt2(ext2);
		params.setExt3(ext3);
		params.setExt4(ext4);
		params.setExt5(ext5);
		params.setExt6(ext6);
		params.setExt7(ext7);
		params.setExt8(ext8);
		params.setExt9(ext9);
		params.setExt10(ext10);
		
		return params;
	}
	
}

package com.zaltatro.framework.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the external storage has more than bytes free. */
	public static boolean hasEnoughSpace(long bytes) {
		if (!hasSDCard()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() > bytes;
	}
}

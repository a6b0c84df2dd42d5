/*
 * Checks external storage: whether it is mounted through FileUtil, and its free space through
 * StatFs on its root.
 */
package com.zaltatro.framework.utils;

import android.os.Environment;
import android.os.StatFs;

import com.zaltatro.game.sdk.utils.FileUtil;

public class SDCardUtil {

	public static boolean hasSDCard() {
		return FileUtil.isSdCardMounted();
	}

	/** True when the external storage has more than bytes free. */
	public static boolean hasEnoughSpace(long bytes) {
		if (!hasSDCard()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The comparison is strict, so exactly bytes free still returns false.
		return stat.getAvailableBytes() > bytes;
	}
}

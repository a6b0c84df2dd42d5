/*
 * Decodes image files into bitmaps, either at full size or downsampled for a target size.
 */
package com.zaltatro.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** The file's bitmap, or null when it cannot be decoded. */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes at the largest power-of-two reduction that still covers width x height. */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000x3000 file and a 1000x700 target, 2000x1500 and 1000x750 both still cover the
		// target but 500x375 does not. So sample ends at 4 and the bitmap is 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

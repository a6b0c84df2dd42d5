/*
 * Lets callers set a view layer type on any API level; below 11 the call does nothing.
 */
package com.zaltatro.framework.v4;

import android.graphics.Paint;
import android.view.View;

public class ViewCompat {

    /** Sets the view's layer type where the platform has layers (API 11 and up). */
    public static void setLayerType(View view, int layerType, Paint paint) {
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(layerType, paint);
        }
    }
}

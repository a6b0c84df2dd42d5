/*
 * Static pass-through to the platform's paging touch slop, used by ViewConfigurationCompat on SDK
 * 11 and later.
 */
package com.zaltatro.framework.v4;

import android.view.ViewConfiguration;

/**
 * ViewConfiguration methods introduced with Froyo.
 */
class ViewConfigurationCompatFroyo {
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}

/*
 * Static wrappers that read a tracker's X or Y velocity for one pointer id; VelocityTrackerCompat
 * uses them on SDK 11 and later.
 */
package com.zaltatro.framework.v4;

import android.view.VelocityTracker;

/**
 * VelocityTracker methods introduced with Honeycomb.
 */
class VelocityTrackerCompatHoneycomb {
    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }
    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}

package com.zaltatro.framework.v4;

import android.view.VelocityTracker;

/**
 * Helper for accessing {@link android.view.VelocityTracker} in a
 * backwards compatible fashion.
 */
public class VelocityTrackerCompat {

    interface VelocityTrackerVersionImpl {
        public float getXVelocity(VelocityTracker tracker, int pointerId);
        public float getYVelocity(VelocityTracker tracker, int pointerId);
    }
    
    static class BaseVelocityTrackerVersionImpl implements VelocityTrackerVersionImpl {
    	@Override
    	public float getXVelocity(VelocityTracker tracker, int pointerId) {
    		// pointerId is ignored, so every pointer gets the same value from the tracker.
    		return tracker.getXVelocity();
    	}
    	@Override
    	public float getYVelocity(VelocityTracker tracker, int pointerId) {
    		return tracker.getYVelocity();
    	}
    }
    
    static class HoneycombVelocityTrackerVersionImpl implements VelocityTrackerVersionImpl {
    	  @Override
    	  public float getXVelocity(VelocityTracker tracker, int pointerId) {
    	      // The API 11 call lives in a separate class, so older devices never need to resolve
    	      // it.
    	      return VelocityTrackerCompatHoneycomb.getXVelocity(tracker, pointerId);
    	  }
    	  @Override
    	  public float getYVelocity(VelocityTracker tracker, int pointerId) {
    		  return VelocityTrackerCompatHoneycomb.getYVelocity(tracker, pointerId);
    	  }
    }

    /**
     * Chosen once, when the class loads. From API 11 the tracker reports velocity per pointer.
     * Below that, pointerId is dropped and the tracker's overall velocity is used.
     */
    static VelocityTrackerVersionImpl IMPL;
    static {
        final int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 11) {
            IMPL = new HoneycombVelocityTrackerVersionImpl();
        } else {
            IMPL = new BaseVelocityTrackerVersionImpl();
        }
    }
    
    /**
     * Retrieve the last computed X velocity.  You must first call
     * {@link VelocityTracker#computeCurrentVelocity(int) VelocityTracker.computeCurrentVelocity(int)}
     * at some point in the past before you can retrieve the velocity result.
     * 
     * @param tracker The VelocityTracker to obtain data for.
     * 
     * @return The previously computed X velocity.
     */
    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        // Callers pass a pointer id even on old devices. It only takes effect when SDK_INT is 11
        // or more.
        return IMPL.getXVelocity(tracker, pointerId);
    }

    /**
     * Retrieve the last computed Y velocity.  You must first call
     * {@link VelocityTracker#computeCurrentVelocity(int) VelocityTracker.computeCurrentVelocity(int)}
     * at some point in the past before you can retrieve the velocity result.
     * 
     * @param tracker The VelocityTracker to obtain data for.
     * 
     * @return The previously computed Y velocity.
     */
    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return IMPL.getYVelocity(tracker, pointerId);
    }
}

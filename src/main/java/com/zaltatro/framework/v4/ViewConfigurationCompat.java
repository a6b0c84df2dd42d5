/*
 * Chooses once, when the class loads, how to read the scaled paging touch slop. On SDK 11 and
 * later it calls the platform's paging-specific slop; on older levels it returns the ordinary
 * scaled touch slop. Callers use only the static method, which forwards to the chosen
 * implementation.
 */
package com.zaltatro.framework.v4;

import android.view.ViewConfiguration;

public class ViewConfigurationCompat {

    interface ViewConfigurationVersionImpl {
        public int getScaledPagingTouchSlop(ViewConfiguration config);
    }
  
    static class BaseViewConfigurationVersionImpl implements ViewConfigurationVersionImpl {
    	@Override
    	public int getScaledPagingTouchSlop(ViewConfiguration config) {
    		// Below SDK 11 the general scaled touch slop is returned, not a paging-specific value.
    		return config.getScaledTouchSlop();
    	}
    }
    
    static class FroyoViewConfigurationVersionImpl implements ViewConfigurationVersionImpl {
    	@Override
    	public int getScaledPagingTouchSlop(ViewConfiguration config) {
    		return ViewConfigurationCompatFroyo.getScaledPagingTouchSlop(config);
    	}
    }
    
    /**
     * Assigned by the static block below before any static method can run.
     */
    static ViewConfigurationVersionImpl IMPL;
    static {
        final int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 11) {
            IMPL = new FroyoViewConfigurationVersionImpl();
        } else {
            IMPL = new BaseViewConfigurationVersionImpl();
        }
    }
    
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return IMPL.getScaledPagingTouchSlop(config);
    }
}

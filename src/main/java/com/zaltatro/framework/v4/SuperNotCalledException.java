/*
 * Unchecked Android runtime exception that carries only a message string.
 */
package com.zaltatro.framework.v4;

import android.util.AndroidRuntimeException;

/**
 * 用户回调未调用
 */
final class SuperNotCalledException extends AndroidRuntimeException {
	  public SuperNotCalledException(String name) {
	        super(name);
	    }
}

/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (a host part, not rebuilt): a plain
 * GLSurfaceView with no renderer set, so nothing draws.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		// Skips the engine's GLES 2 setup.
		super(context);
	}
}

/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (a host part, not rebuilt): an Activity that
 * keeps itself in Instance and shows the view that onCreateView() gives. No renderer runs behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	public static Cocos2dxActivity Instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		// Shows the view bare; the engine attaches its renderer first.
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}

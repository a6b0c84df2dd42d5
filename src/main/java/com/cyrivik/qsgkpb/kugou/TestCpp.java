/*
 * Acts as the Cocos2dx activity. Its static block loads the "testcpp" native library when the
 * class loads, before onCreate runs. The activity keeps the screen on and passes resume, pause and
 * destroy events to a TalkingGame helper.
 */
package com.cyrivik.qsgkpb.kugou;

import android.os.Bundle;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.TalkingGame;

public class TestCpp extends Cocos2dxActivity{

	static {
		System.loadLibrary("testcpp");
	}

	private TalkingGame talkingGame = new TalkingGame();

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		talkingGame.init(this);
	}

	protected void onResume(){
		super.onResume();
		talkingGame.onResume();
	}

	protected void onPause(){
		super.onPause();
		talkingGame.onPause();
	}

	protected void onDestroy(){
		// The helper is shut down before super.onDestroy, while the activity is still intact. This
		// is the reverse of resume and pause, where the activity goes first.
		talkingGame.onDestory();
		super.onDestroy();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		// The view uses 5-6-5 RGB color with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
}

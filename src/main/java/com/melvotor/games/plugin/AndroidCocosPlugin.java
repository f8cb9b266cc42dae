/*
 * Keeps one process-wide instance that holds the Cocos2dxActivity given to init, and lends out its
 * application context and its UI-thread and GL-thread runners. Call init first, because
 * getApplicationContext and both Run methods dereference the stored activity.
 */
package com.melvotor.games.plugin;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 插件与正在运行的游戏 Activity 之间的桥：主线程、GL 线程和调试日志
 */
public class AndroidCocosPlugin {
	private static final String TAG = "AndroidCocosPlugin";
	private static AndroidCocosPlugin mInstance;
	private Cocos2dxActivity mMainActivity;

	/**
	 * Synchronized, so two first calls at the same moment still create a single instance.
	 */
	public static synchronized AndroidCocosPlugin getInstance() {
		if (mInstance == null) {
			mInstance = new AndroidCocosPlugin();
		}
		return mInstance;
	}

	public void init(Cocos2dxActivity activity) {
		mMainActivity = activity;
	}

	public Cocos2dxActivity getMainActivity() {
		return mMainActivity;
	}

	public Context getApplicationContext() {
		return mMainActivity.getApplicationContext();
	}

	public void debugMessage(String tag, Object message) {
		Log.d(TAG, tag + " : " + message);
	}

	public void RunOnUIThread(Runnable runnable) {
		mMainActivity.runOnUiThread(runnable);
	}

	public void RunOnGLThread(Runnable runnable) {
		mMainActivity.runOnGLThread(runnable);
	}
}

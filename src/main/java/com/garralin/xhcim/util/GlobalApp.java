/*
 * Application subclass that exposes itself through a static reference set in onCreate. It holds
 * login state: the current or tourist user, and the online and tourist flags.
 */
package com.garralin.xhcim.util;

import android.app.Application;

import com.garralin.xhcim.bean.UserInfo;

public class GlobalApp extends Application {
	private static GlobalApp app;
	private UserInfo currentUserInfo;
	private UserInfo touristInfo;
	// 是否在线
	public boolean isHttpOnline;
	// 是否游客
	public boolean isTourist;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static GlobalApp getApp() {
		return app;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void setTouristInfo(UserInfo userInfo) {
		touristInfo = userInfo;
	}
}

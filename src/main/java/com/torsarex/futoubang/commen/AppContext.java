/*
 * Application subclass that publishes itself through a static instance when the app starts. It
 * keeps the list of opened screens and reads the stored user profile once, on first use.
 */
package com.torsarex.futoubang.commen;

import android.app.Activity;
import android.app.Application;

import com.torsarex.futoubang.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {

	private static AppContext instance;

	/** 打开过的界面 */
	private List<Activity> activities = new ArrayList<Activity>();

	private UserInfo userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 本机保存的用户信息，第一次用到时读取 */
	public UserInfo getUserInfo() {
		// The profile is read from storage only once. Later changes to storage are not seen unless
		// the same UserInfo object made them.
		if (userInfo == null) {
			userInfo = new UserInfo(this);
		}
		return userInfo;
	}
}

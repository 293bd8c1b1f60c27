package com.welnelia.tfanaizhong.application;

import android.app.Activity;

import com.welnelia.tfanaizhong.act.page.HomePage;

import java.util.LinkedList;
import java.util.List;

/**
 * @包含类名: ExitApplication.java
 * @描述: 记录已打开的 Activity，用于统一关闭页面或退出程序
 */
public class ExitApplication {
	/**
	 * Static and shared by every caller; activities are added but never removed here.
	 */
	public static List<Activity> activities = new LinkedList<Activity>();
	private static ExitApplication instance;
	private Activity homeActivity;

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// 记录首页，getActivity 返回最后加入的 HomePage
		if (activity != null && activity instanceof HomePage) {
			homeActivity = activity;
		}
		activities.add(activity);
	}

	public Activity getActivity() {
		return homeActivity;
	}

	/**
	 * 关闭所有记录的页面并退出程序
	 */
	public void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The process ends right after the finish calls, without waiting for the activities to
		// close.
		System.exit(0);
	}

	/**
	 * Finishes every recorded activity but keeps the list, so a later call finishes them again.
	 */
	public void exitAct() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

}

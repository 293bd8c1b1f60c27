/*
 * Keeps a lazily created singleton that records every fragment passed to addFragment, and
 * separately remembers the last FragmentSchool for getFragment. exitAct finishes the activity
 * hosting each recorded fragment. exitApp does the same and then ends the process.
 */
package com.welnelia.tfanaizhong.application;

import android.support.v4.app.Fragment;

import com.welnelia.tfanaizhong.fragment.FragmentSchool;

import java.util.LinkedList;
import java.util.List;

/**
 * @包含类名: ExitFragmentApplication.java
 * @描述: 记录已打开的 Fragment，用于统一关闭页面或退出程序
 */
public class ExitFragmentApplication {
	/**
	 * Static, so one list is shared by all callers; no method here removes entries, so recorded
	 * fragments stay referenced.
	 */
	public static List<Fragment> fragments = new LinkedList<Fragment>();
	private static ExitFragmentApplication instance;
	private Fragment schoolFragment;

	public static ExitFragmentApplication getInstance() {
		if (instance == null) {
			instance = new ExitFragmentApplication();
		}
		return instance;
	}
	
	public void addFragment(Fragment fragment) {
		if (fragment!=null&&fragment instanceof FragmentSchool) {
			schoolFragment=fragment;
		}
		fragments.add(fragment);
	}
	
	public Fragment getFragment() {
		return schoolFragment;
	}
	
	public void exitApp() {
		for (Fragment fragment : fragments) {
			// getActivity is null for a fragment that is detached, which has no activity left to finish.
			if (fragment.getActivity() != null) {
				fragment.getActivity().finish();
			}
		}
		System.exit(0);
	}
	
	public void exitAct() {
		for (Fragment fragment : fragments) {
			if (fragment.getActivity() != null) {
				fragment.getActivity().finish();
			}
		}
	}
	
}

/*
 * Base fragment that inflates its layout and runs setup only on the first onCreateView, keeping
 * the view in mView for later calls. Setup takes the host activity as context, reads the screen
 * size and saved login fields, creates a Volley queue, calls the initView hook, then calls
 * initDatas when a network is found. Unlike the activity bases, it does not register with
 * ExitApplication.
 */
package com.welnelia.tfanaizhong.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.utils.NetworkUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;

/**
 * @包含类名: BaseFragmentPage.java
 * @描述: Fragment 页面基类
 */
public class BaseFragmentPage extends Fragment {
	
	public View mView;
	public Dialog mDialog;
	
	public int screenHeight;
	public int screenWidth;
	
	public Context mContext;
	public RequestQueue mRequestQueue;
	
	public int id;
	public int role;
	public int schoolId;
	public String mobile;
	public String token;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view and its state are returned without reinflating, and init,
		// initView and initDatas do not run again.
		if (mView==null) {
			mView=inflater.inflate(setLayoutRes(), container, false);
			mContext=getActivity();
			init();
			initView();
			initDate();
		}
		ViewGroup parent=(ViewGroup) mView.getParent();
		// A view can have only one parent, so it is removed from the old container; adding it
		// again would throw IllegalStateException.
		if (parent!=null) {
			parent.removeView(mView);
		}
		
		return mView;
	}
	
	public void initView() {
		
	}
	/**
	 * 初始化全局变量数据
	 */
	private void init() {
		// Requires the host to be an Activity; mContext comes from getActivity on the first
		// onCreateView.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		getUserData();
		mRequestQueue=Volley.newRequestQueue(mContext);
	}
	/**
	 * 初始化数据
	 */
	private void initDate() {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			initDatas();
		} else {
			ToastUtils.setToast(mContext, R.string.net_fail_txt);
		}

	}

	
	/**
	 * 初始化数据
	 */
	public void initDatas() {

	}
	/**
	 * 设置用户登录信息
	 */
	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		role = (Integer) SharePreferencesUtils.getData(mContext,
				"role", 0);
		id = (Integer) SharePreferencesUtils.getData(mContext,
				"id", 0);
		schoolId=(Integer) SharePreferencesUtils.getData(mContext, "schoolId", 0);
		mobile = (String) SharePreferencesUtils.getData(mContext, "phone","");
	}
	/**
	 * 设置布局文件
	 * 
	 * @return 布局文件ID
	 */
	public int setLayoutRes() {
		// Default layout used when a subclass does not override this.
		return R.layout.fragment_message_page;
	}

	
}

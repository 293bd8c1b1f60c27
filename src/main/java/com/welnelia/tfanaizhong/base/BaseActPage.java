/*
 * Base activity that runs a fixed startup sequence in onCreate: drop the title bar, set the layout
 * a subclass returns from setLayoutResId, then call init, initView and a network-gated data load.
 * init records the screen size, registers the activity with ExitApplication, loads the saved login
 * fields and creates a Volley queue for this activity. Subclasses override initView and initDatas
 * as hooks.
 */
package com.welnelia.tfanaizhong.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.utils.NetworkUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;

/**
 * @包含类名: BaseActPage.java
 * @描述: activity 页面基类
 */
public class BaseActPage extends Activity{
	
	private int layoutResID;//布局ID
	public Dialog mDialog;//当前对话界面
	public int screenHeight;//屏幕高度
	public int screenWidth;//屏幕宽度
	public RequestQueue mRequestQueue;//volley 请求队列
	public Context mContext;
	
	public int id;
	public int role;
	public int type;
	public int schoolId;
	public String mobile;
	public String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which Android rejects otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setLayoutResId());
		init();
		initView();
		initDate();
	}
	/**
	 * 初始化数据
	 */
	private void initDate() {
		// With no network only a toast shows, and initDatas is not called during this onCreate.
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			initDatas();
		} else {
			ToastUtils.setToast(mContext, R.string.net_fail_txt);
		}

	}

	public void initView() {

	}

	/***
	 * 公用变量初始化
	 */
	private void init() {
		 WindowManager wm = this.getWindowManager();
		  screenHeight = wm.getDefaultDisplay().getHeight();
		  screenWidth = wm.getDefaultDisplay().getWidth();
		  
		ExitApplication.getInstance().addActivity(this);
		// mContext has to be set before getUserData, which reads preferences through it.
		mContext=this;
		getUserData();//第一次进入读取SharedPerferences
		
		mRequestQueue=Volley.newRequestQueue(mContext);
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
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");//token
		// Each cast needs getData to return the type of the default passed: Integer here, and
		// String for token and phone.
		role = (Integer) SharePreferencesUtils.getData(mContext,"role",0);//role
		type = (Integer) SharePreferencesUtils.getData(mContext,"type",0);//type
		id = (Integer) SharePreferencesUtils.getData(mContext,"id",0);//用户ID
		schoolId=(Integer) SharePreferencesUtils.getData(mContext, "schoolId", 0);//schoolid
		mobile = (String) SharePreferencesUtils.getData(mContext, "phone","");//个人登录帐户phone
	}

	/**
	 * 设置布局文件
	 * @return 布局文件ID
	 */
	public int setLayoutResId() {
		return layoutResID;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}

/*
 * Runs the home screen: four bottom tabs each swap a freshly built fragment into the content frame
 * and highlight only their own icon and label. While the views are set up, a background thread
 * fetches the latest version info, hands the response to a handler on the UI thread, and an update
 * dialog is shown if the server's version number is above the local one. The destroyed flag, set
 * in onDestroy, stops that handler from opening the dialog after the page is gone. Back needs two
 * presses within two seconds to exit, and activity results are passed on to the fragment tagged
 * "myInfo".
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.application.FAZapplication;
import com.welnelia.tfanaizhong.base.BaseFragmentActPage;
import com.welnelia.tfanaizhong.dialog.CustomVersionUpdateDialog;
import com.welnelia.tfanaizhong.fragment.FragmentBean;
import com.welnelia.tfanaizhong.fragment.FragmentClass;
import com.welnelia.tfanaizhong.fragment.FragmentMy;
import com.welnelia.tfanaizhong.fragment.FragmentSchool;
import com.welnelia.tfanaizhong.utils.NetService;

import org.json.JSONObject;

public class HomePage extends BaseFragmentActPage implements View.OnClickListener{
	private LinearLayout schoolFl,classFl,beanFl,myFl;
	private ImageView schoolIv,classIv,beanIv,myIv;
	private TextView schoolTv,classTv,beanTv,myTv;
	private FragmentSchool fragmentSchool;
	private FragmentClass fragmentClass;
	private FragmentBean fragmentBean;
	private FragmentMy fragmentMy;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private int serverCode;
	private String serverName,serverUrl,serverInfo;
	/**
	 * Read by the handler because the network reply can arrive after the activity has been
	 * destroyed.
	 */
	private boolean destroyed;
	@Override
	public int setLayoutResId() {
		return R.layout.act_home_page;
	}
	@Override
	public void initView() {
		schoolFl=(LinearLayout) findViewById(R.id.layout_school);
		classFl=(LinearLayout) findViewById(R.id.layout_class);
		beanFl=(LinearLayout) findViewById(R.id.layout_bean);
		myFl=(LinearLayout) findViewById(R.id.layout_my);
		
		schoolIv=(ImageView) findViewById(R.id.image_school);
		classIv=(ImageView) findViewById(R.id.image_class);
		beanIv=(ImageView) findViewById(R.id.image_bean);
		myIv=(ImageView) findViewById(R.id.image_my);
		
		schoolTv=(TextView) findViewById(R.id.tv_school);
		classTv=(TextView) findViewById(R.id.tv_class);
		beanTv=(TextView) findViewById(R.id.tv_bean);
		myTv=(TextView) findViewById(R.id.tv_my);
		
		schoolFl.setOnClickListener(this);
  		classFl.setOnClickListener(this);
 		beanFl.setOnClickListener(this);
 		myFl.setOnClickListener(this);
 		
 		// The school tab is the default selection, and the version check runs each time the views
 		// are built.
 		clickSchoolBtn();
 		getVersionServer();
	}
	@Override
	public void initDatas() {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_school:
			clickSchoolBtn();
			break;
		case R.id.layout_class:
			clickClassBtn();
			break;
		case R.id.layout_bean:
			clickBeanBtn();
			break;
		case R.id.layout_my:
			clickMyBtn();
			break;
		}
	}
	
	//点击学校
	private void clickSchoolBtn() {
		// A new fragment is built on every click, so tapping the tab already shown still rebuilds
		// it, and replace drops the previous fragment.
		fragmentSchool=new FragmentSchool();
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentSchool);
		fragmentTransaction.commit();
		// Only this tab gets the selected state and the active colour; the other three are reset
		// so that exactly one tab is highlighted.
		schoolFl.setSelected(true);
		schoolIv.setSelected(true);
		schoolTv.setTextColor(Color.parseColor("#FBAF28"));
		
		classFl.setSelected(false);
		classIv.setSelected(false);
		classTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		beanFl.setSelected(false);
		beanIv.setSelected(false);
		beanTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		myFl.setSelected(false);
		myIv.setSelected(false);
		myTv.setTextColor(Color.parseColor("#B9C3D8"));
	}
	//点击班级
	private void clickClassBtn() {
		fragmentClass=new FragmentClass();
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentClass);
		fragmentTransaction.commit();
		
		schoolFl.setSelected(false);
		schoolIv.setSelected(false);
		schoolTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		classFl.setSelected(true);
		classIv.setSelected(true);
		classTv.setTextColor(Color.parseColor("#FBAF28"));
		
		beanFl.setSelected(false);
		beanIv.setSelected(false);
		beanTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		myFl.setSelected(false);
		myIv.setSelected(false);
		myTv.setTextColor(Color.parseColor("#B9C3D8"));
	}
	//点击积分
	private void clickBeanBtn() {
		fragmentBean=new FragmentBean();
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentBean);
		fragmentTransaction.commit();
		
		schoolFl.setSelected(false);
		schoolIv.setSelected(false);
		schoolTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		classFl.setSelected(false);
		classIv.setSelected(false);
		classTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		beanFl.setSelected(true);
		beanIv.setSelected(true);
		beanTv.setTextColor(Color.parseColor("#FBAF28"));
		
		myFl.setSelected(false);
		myIv.setSelected(false);
		myTv.setTextColor(Color.parseColor("#B9C3D8"));
	}
	//点击我
	private void clickMyBtn() {
		fragmentMy=new FragmentMy();
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		// This tag is what onActivityResult looks up to forward results, so it must match there.
		fragmentTransaction.replace(R.id.frame_content, fragmentMy,"myInfo");
		fragmentTransaction.commit();
		
		schoolFl.setSelected(false);
		schoolIv.setSelected(false);
		schoolTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		classFl.setSelected(false);
		classIv.setSelected(false);
		classTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		beanFl.setSelected(false);
		beanIv.setSelected(false);
		beanTv.setTextColor(Color.parseColor("#B9C3D8"));
		
		myFl.setSelected(true);
		myIv.setSelected(true);
		myTv.setTextColor(Color.parseColor("#FBAF28"));
	}
	
	//每次进入页面的时候去相关的接口取当前最新版本
	private void getVersionServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url="https://www.app-update.example/app/last_version";
				// A null reply is ignored without any message, so no update check happens for that
				// visit.
				String result=NetService.getHttpService(url);
				if(result!=null){
					// The message uses code 1 and carries the raw response string, which the
					// handler parses on the UI thread.
					mHandler.obtainMessage(1, result).sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * A Handler built without a looper uses the looper of the creating thread, here the thread
	 * building the activity, so handleMessage may touch views and show dialogs.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Skips the dialog if onDestroy has already run, because it would need a live
				// context.
				if(destroyed)break;
				serverCode=parseJson(msg.obj.toString());
				// Example: a server version of 5 against a local code of 4 opens the dialog; 4 or
				// lower does nothing.
				if(serverCode>FAZapplication.localVersionCode){
					CustomVersionUpdateDialog customVersionUpdateDialog=new CustomVersionUpdateDialog(mContext,serverName,serverUrl);
					customVersionUpdateDialog.checkUpdateInfo();
				}
				break;
			}
		};
	};
	/**
	 * Fills serverName and serverUrl as side effects that the dialog reads next. If parsing
	 * throws, the previous serverCode is returned, which is 0 on the first call.
	 */
	private int parseJson(String json){
		try {
			JSONObject jsonObject=new JSONObject(json);
			serverName=jsonObject.optString("version");
			// The name and the number both come from the "version" key. optInt yields 0 when the
			// value is missing or not numeric, so no dialog appears.
			serverCode=jsonObject.optInt("version");
			serverUrl=jsonObject.optString("download_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverCode;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Example: a press at 10000 ms with the last hint at 9000 ms gives a gap of 1000,
			// which exits; a gap of 2500 shows the hint again and restarts the window.
			if(System.currentTimeMillis()-mExitTime>2000){
				Toast.makeText(this,"再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime=System.currentTimeMillis();
			}else{
				ExitApplication.getInstance().exitApp();
			}
			// Back is consumed in both branches, so the default finish never runs.
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fgt= getSupportFragmentManager().findFragmentByTag("myInfo");
		// the "myInfo" fragment only exists while the "my" tab is shown
		if(fgt!=null){
			fgt.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that a pending message sees the flag.
		destroyed=true;
		super.onDestroy();
	}
	
}

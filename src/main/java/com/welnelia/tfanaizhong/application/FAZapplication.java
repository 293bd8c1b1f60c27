/*
 * Application subclass whose onCreate runs once per process. It reads the installed version code
 * and name into static fields, configures the global ImageLoader, then starts JPush. creatFile
 * builds a welnelia directory on external storage when FileUtils reports an SD card, and otherwise
 * under the app's internal files directory.
 */
package com.welnelia.tfanaizhong.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.welnelia.tfanaizhong.utils.FileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * @包含类名: FAZapplication.java
 * @描述: 应用入口，初始化版本信息、图片加载和推送
 */
public class FAZapplication extends Application {
	/**
	 * Stays 0, and localVersionName stays null, if the package lookup throws, since the exception
	 * is only printed.
	 */
	public static int localVersionCode;
	
	public static String localVersionName;
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			PackageInfo packageInfo=getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersionCode=packageInfo.versionCode;
			localVersionName=packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setImageLoad();
		
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);
	}
	/**
	 * 图片加载类参数初始化设置
	 */
	private void setImageLoad() {
    	//设置本地缓存目录
       File cacheDir= StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/welnelia/image_cache/");
       // Disk cache entries expire after 2*24*60*60*1000 = 172,800,000 ms, which is two days;
       // 52428800 bytes is 50 x 1024 x 1024.
       ImageLoaderConfiguration imageloaderconfiguration = new ImageLoaderConfiguration.Builder(this).        
                threadPoolSize(3).
                diskCacheFileCount(50)
                .diskCacheSize(52428800). // 50MB
                diskCache(new LimitedAgeDiskCache(cacheDir,2*24*60*60*1000L)).
                memoryCache(new WeakMemoryCache()).build(); //弱引用缓存
        // ImageLoader throws if it is used before init, so this runs in onCreate ahead of any
        // screen.
        ImageLoader.getInstance().init(imageloaderconfiguration);
	}
	
	private void creatFile(){
		String path;
		if(FileUtils.hasSdcard()){
			path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/welnelia/";
		}else{
			path=getFilesDir().getAbsolutePath()+"/welnelia/";
		}
		File file =new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
	}

}

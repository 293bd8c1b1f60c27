/*
 * Static helpers for external storage: a mounted-state check, directory creation, and absolute
 * paths under the external storage root.
 */
package com.welnelia.tfanaizhong.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具：SD 卡判断、建目录、拼接外部存储路径
 */
public class FileUtils {

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 目录不存在时创建
	 */
	public static void makeFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories along the path.
			file.mkdirs();
		}
	}

	/**
	 * 外部存储根目录 + path，与 CustomPhotoDialog 拍照保存的位置一致
	 */
	public static String getUrl(Context context, String path) {
		// path is appended as is, so it should start with a separator; for example "/photo" gives
		// the root followed by "/photo".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
	}

}

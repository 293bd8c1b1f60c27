/*
 * checkUpdateInfo inflates one layout holding two panels, a prompt and a progress view, and shows
 * only the prompt. The download button swaps the panels and starts downloadApk, which writes the
 * response on a new thread to savePath/update_<serverName>.apk. That thread updates count, length
 * and progress, posting DOWN_UPDATE after every chunk and DOWN_OVER at the end of the stream.
 * mHandler then refreshes the progress views, or dismisses the dialog and launches the installer.
 * The context must be an Activity, because checkUpdateInfo casts it to read the display width.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Version update dialog: asks whether to update to serverName, then downloads the apk from
 * serverUrl into external storage while showing the progress, and starts the installer.
 */
public class CustomVersionUpdateDialog {

	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private Context mContext;
	private String serverName;
	private String serverUrl;
	private Dialog dialog;

	private View updateManagerLine, updateProgressLine;
	private ProgressBar progressBar;
	private TextView currentTv, maxTv, ratioTv;

	private String savePath;
	private String saveFileName;
	/**
	 * Written by the download thread and read in handleMessage: progress is a percent, count the
	 * bytes so far, and length the Content-Length.
	 */
	private int progress;
	private int count;
	private int length;
	/**
	 * Set by the cancel button of the progress panel; the download loop stops at the next read.
	 */
	private volatile boolean interceptFlag = false;

	/**
	 * A Handler built with no arguments binds to the creating thread's Looper, so this object must
	 * be constructed on the UI thread for handleMessage to touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressBar.setProgress(progress);
				currentTv.setText(toMb(count));
				maxTv.setText(toMb(length));
				ratioTv.setText(progress + "%");
				break;
			case DOWN_OVER:
				dialog.dismiss();
				installApk();
				break;
			}
		};
	};

	public CustomVersionUpdateDialog(Context context, String serverName,
			String serverUrl) {
		this.mContext = context;
		this.serverName = serverName;
		this.serverUrl = serverUrl;
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/download/";
		// For example, serverName "2.1" gives <external storage>/download/update_2.1.apk.
		saveFileName = savePath + "update_" + serverName + ".apk";
	}

	/**
	 * 提示用户有新版本，是否更新
	 */
	public void checkUpdateInfo() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_custom_update_manager, null);

		updateManagerLine = v.findViewById(R.id.updateManagerLine);
		updateProgressLine = v.findViewById(R.id.updateProgressLine);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		currentTv = (TextView) v.findViewById(R.id.update_current);
		maxTv = (TextView) v.findViewById(R.id.update_max);
		ratioTv = (TextView) v.findViewById(R.id.update_ratio);

		TextView info = (TextView) v.findViewById(R.id.update_info);
		info.setText("发现新版本 " + serverName + "，是否现在更新？");

		TextView cancel = (TextView) v.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView download = (TextView) v.findViewById(R.id.download_btn);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换到下载进度
				updateManagerLine.setVisibility(View.GONE);
				updateProgressLine.setVisibility(View.VISIBLE);
				downloadApk();
			}
		});

		TextView cancels = (TextView) v.findViewById(R.id.cancels_btn);
		cancels.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				interceptFlag = true;
				dialog.dismiss();
			}
		});

		updateProgressLine.setVisibility(View.GONE);

		dialog = new Dialog(mContext, R.style.custom_dialog);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The dialog takes four fifths of the display width, e.g. 1080 px gives 864.
		params.width = display.getWidth() * 4 / 5;
		dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 后台线程下载apk
	 */
	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(serverUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// getContentLength returns -1 when the server sends no length.
					length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File dir = new File(savePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(new File(
							saveFileName));
					byte[] buf = new byte[4096];
					count = 0;
					// The flag is checked before each read; after cancel, the loop ends without
					// DOWN_OVER and the partial file stays on disk.
					while (!interceptFlag) {
						int numread = is.read(buf);
						// read returns -1 at the end of the stream, which sends DOWN_OVER and ends
						// the loop.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
						count += numread;
						// Converting to float before dividing matters: count 524288 of length
						// 1048576 gives 50, whereas integer division would give 0 until the end.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
					fos.close();
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					// A failure ends the thread with only a stack trace and sends no message, so
					// the progress panel stays as it was.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private String toMb(int size) {
		// Converts bytes to megabytes with two decimals, e.g. 1572864 gives "1.50M".
		return String.format("%.2fM", size / 1024f / 1024f);
	}
}

/*
 * Shows a full-width bottom sheet that offers two ways to obtain an image: picking one from the
 * media store, or capturing one with a camera app. Either way, the app is started for a result on
 * the calling Activity. createDialog stores the context, the target path and the dialog in static
 * fields that the click handlers read later, so each call replaces whatever an earlier call set.
 * The calling Activity gets the outcome in onActivityResult and tells the two sources apart by
 * WelneLia.IMAGE_REQUEST_CODE and WelneLia.CAMERA_REQUEST_CODE.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;

import java.io.File;

public class CustomPhotoDialog {
	/**
	 * Must be an Activity, because createDialog and both launch methods cast it to one.
	 */
	private static Context mContext;
	/**
	 * Appended directly to the external storage root, so it needs a leading separator: "/a.jpg"
	 * gives "<root>/a.jpg".
	 */
	private static String mPath;
	private static Dialog dialog;

	/**
	 * Returns the dialog already showing, so the caller does not call show() again.
	 */
	public static Dialog createDialog(Context context, String path) {
		mContext = context;
		mPath = path;

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.custom_photo_dialog, null);

		// The view with id tv_camera starts camera capture through photo().
		TextView photo = (TextView) v.findViewById(R.id.tv_camera);
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
			}
		});

		// The view with id tv_photo opens the image picker through photograph().
		TextView photograph = (TextView) v.findViewById(R.id.tv_photo);
		photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photograph();
			}
		});

		TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses the sheet, so no activity is started and no result comes back.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(mContext, R.style.custom_dialog_gray);
		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		// The window is widened to the full display width so the sheet spans the screen.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = display.getWidth();
		dialogWindow.setAttributes(p);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		// Tapping outside the sheet closes it the same way cancel does.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 从相册选择
	 */
	private static void photograph() {
		// The action string equals Intent.ACTION_PICK, and typing it with the external images URI
		// limits the choice to images.
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		((Activity) mContext).startActivityForResult(intent, WelneLia.IMAGE_REQUEST_CODE);
	}

	/**
	 * 拍照
	 */
	private static void photo() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera app writes the image to this file, so the caller
		// should read the picture from the same path rather than from the result Intent.
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
				.fromFile(new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + mPath)));

		((Activity) mContext).startActivityForResult(intentFromCapture, WelneLia.CAMERA_REQUEST_CODE);
	}
}

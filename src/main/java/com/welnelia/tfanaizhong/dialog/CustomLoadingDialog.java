package com.welnelia.tfanaizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

/**
 * Small centered loading dialog (spinner and message); setLoadingDialog shows it and returns it so
 * the page can dismiss it when its data arrives.
 */
public class CustomLoadingDialog {

	/**
	 * An empty msg keeps the layout's default text "加载中...".
	 */
	public static Dialog setLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.custom_loading_page_dialog, null);

		TextView loadingTv = (TextView) v.findViewById(R.id.loading_tv);
		if (!TextUtils.isEmpty(msg)) {
			loadingTv.setText(msg);
		}

		Dialog dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(v);
		// Outside taps do not close it; the caller's dismiss ends it, and back still cancels it by
		// default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}

/*
 * Shows a full-width bottom sheet of three leave types. When the user taps one, it reports the
 * choice to a listener as a numeric code plus a display label, then closes. The listener must be
 * set with setOnRefreshTypeListener before any option is tapped, because each option handler calls
 * it directly. The dialog and context are held in static fields, so the handlers act on whatever
 * the most recent createDialog call stored.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

public class CustomVacateTypeDialog {
	/**
	 * Static, so if two instances each create a dialog, every handler dismisses the one created
	 * last.
	 */
	private static Dialog dialog;
	private static Context mContext;
	private OnRefreshTypeListener onRefreshTypeListener;

	/**
	 * Builds, configures and shows the sheet, then returns it already visible.
	 */
	public Dialog createDialog(Context context) {
		mContext = context;

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.custom_vacate_type_dialog, null);

		// The options under ids tv_camera, tv_photo and tv_other report codes 1, 2 and 3
		// respectively.
		TextView personalLeave = (TextView) v.findViewById(R.id.tv_camera);
		personalLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it receives the choice while the sheet is
				// still on screen.
				onRefreshTypeListener.getType(1, "事假");
				dialog.dismiss();
			}
		});

		TextView sickLeave = (TextView) v.findViewById(R.id.tv_photo);
		sickLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshTypeListener.getType(2, "病假");
				dialog.dismiss();
			}
		});

		TextView other = (TextView) v.findViewById(R.id.tv_other);
		other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshTypeListener.getType(3, "其他");
				dialog.dismiss();
			}
		});

		TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports nothing to the listener and only closes the sheet.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(mContext, R.style.custom_dialog_gray);
		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Full display width, bottom gravity and outside-tap cancel make this window behave like
		// the photo sheet.
		p.width = display.getWidth();
		dialogWindow.setAttributes(p);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * type is 1, 2 or 3 as passed by the option handlers, and name is that option's label string.
	 */
	public interface OnRefreshTypeListener {
		public void getType(int type, String name);
	}

	public void setOnRefreshTypeListener(
			OnRefreshTypeListener onRefreshTypeListener) {
		this.onRefreshTypeListener = onRefreshTypeListener;
	}
}

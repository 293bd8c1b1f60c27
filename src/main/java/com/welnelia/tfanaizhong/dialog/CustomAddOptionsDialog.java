/*
 * Shows a full-width, bottom-aligned dialog with one text field for naming a new entry. A text
 * watcher copies the field into info_Str on each change. The confirm view calls commit, which
 * rejects empty text with a toast, and otherwise fills a ListItem, hands it to the listener and
 * closes. The close icon reports addList(false, null) instead. setOnRefreshAddListener has to be
 * called before either button is tapped, because both call the listener directly.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CustomEditText;

public class CustomAddOptionsDialog {

	/*
	 * 用于添加新的检测项目自定义dialog
	 */
	private OnRefreshAddListener onRefreshAddListener;
	/**
	 * Each helper instance has one ListItem, and every commit writes into that same object.
	 */
	private ListItem item = new ListItem();
	private String info_Str;
	/**
	 * These are static, so a later createDialog call, on any instance, replaces the context and
	 * dialog that commit and the close icon use.
	 */
	private static Context mContext;

	private static Dialog dialog;


	public Dialog createDialog(final Context context) {
		this.mContext = context;
		View v = LayoutInflater
				.from(mContext)
				.inflate(R.layout.custom_add_dialog, null);
		
		TextView view = (TextView) v.findViewById(R.id.title_tv);
		CustomEditText info = (CustomEditText) v.findViewById(R.id.info_et);
		info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				info_Str = s.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ImageView cancel = (ImageView) v.findViewById(R.id.cancel_iv);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onRefreshAddListener.addList(false, null);
				dialog.dismiss();
			}
		});
		TextView ok = (TextView) v.findViewById(R.id.ok_tv);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		//底对齐，宽全屏
		dialog = new Dialog(mContext, R.style.custom_dialog_gray);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
	    // The context must be an Activity, since it is cast to read the display width that makes
	    // the dialog full screen width.
	    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	    WindowManager.LayoutParams params = dialogWindow.getAttributes();
	    params.width = display.getWidth();
	    dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/*
	 *提交 
	 */
	private void commit() {
		// TextUtils.isEmpty counts both null, when nothing was typed, and "" as empty.
		if(TextUtils.isEmpty(info_Str)){
			ToastUtils.setToast(mContext, "抱歉,请添加检查项");
		}else{
			item.name = info_Str;
			// Every added item gets id 3 and starts checked.
			item.id = 3;
			item.isCheck = true;
			onRefreshAddListener.addList(true, item);
			dialog.dismiss();
		}
	}
	public void setOnRefreshAddListener(OnRefreshAddListener onRefreshAddListener) {
		this.onRefreshAddListener = onRefreshAddListener;
	}
	
	public interface OnRefreshAddListener {
		void addList(boolean isAdd, ListItem item);
	}
}

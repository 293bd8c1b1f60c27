/*
 * Shows a centred, full-width dialog with one text field and a counter of its length against 200.
 * afterTextChanged stores the text in info_Str and updates the counter. The confirm view calls
 * commit, which shows a toast for empty text and otherwise passes the text to the listener's
 * getValue and closes. The close icon and the cancel text only dismiss, so the listener is needed
 * only for a confirm with text.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.utils.ToastUtils;

public class CustomAddPactDialog {
	
	private String info_Str;
	/**
	 * These are static, so a later createDialog call, on any instance, replaces the context and
	 * dialog used by every click handler and commit.
	 */
	private static Context mContext;
	private static Dialog dialog;
	private OnRefreshAddListener onRefreshAddListener;


	public Dialog createDialog(final Context context) {
		this.mContext = context;
		View v = LayoutInflater
				.from(mContext)
				.inflate(R.layout.custom_add_pact_dialog, null);
		
		EditText info = (EditText) v.findViewById(R.id.myPactAddEt);
		final TextView myPactAddCount = (TextView) v.findViewById(R.id.myPactAddCount);
		info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				info_Str = s.toString();
				// The counter shows the current length, e.g. typing "hello" shows "5 / 200".
				myPactAddCount.setText(s.length() + " / 200");
			}
		});
		
		ImageView cancel = (ImageView) v.findViewById(R.id.cancel_pact_iv);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView ok = (TextView) v.findViewById(R.id.pact_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		TextView cancelTv = (TextView) v.findViewById(R.id.pact_cancel);
		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog = new Dialog(mContext, R.style.custom_dialog_gray);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
	    // The context must be an Activity, since it is cast to read the display width used for the
	    // dialog width.
	    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	    WindowManager.LayoutParams params = dialogWindow.getAttributes();
	    params.width = display.getWidth();
	    dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.CENTER);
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
			ToastUtils.setToast(mContext, "抱歉,请输入约课内容");
		}else{
			onRefreshAddListener.getValue(info_Str);
			dialog.dismiss();
		}
	}
	public void setOnRefreshAddListener(OnRefreshAddListener onRefreshAddListener) {
		this.onRefreshAddListener = onRefreshAddListener;
	}
	
	public interface OnRefreshAddListener {
		void getValue(String str);
	}
}

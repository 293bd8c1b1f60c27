/*
 * Shows a centred, full-width dialog that lists ListItems through a ListAdapter and reports the
 * tapped item to a listener before closing. The constructor stores the context and items in static
 * fields, which the static createDialog then reads. The constructor must therefore run first, and
 * the latest instance's values win. createDialog sizes the list by its length, setDatas swaps the
 * items in the adapter it built, and the cancel view only dismisses.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.ListAdapter;
import com.welnelia.tfanaizhong.bean.ListItem;

import java.util.List;

public class CustomListConsultDialog {
	
	private static Context mContext;
	private static Dialog dialog;
	private static List<ListItem> items;
	/**
	 * This is static, so setting it through any instance changes the listener for the dialog shown
	 * by createDialog.
	 */
	private static OnItemOnClickListener onItemClickListener;
	private static ListAdapter adapter;
	
	
	public CustomListConsultDialog(Context context, List<ListItem> listItems){
		this.mContext = context;
		this.items = listItems;
	}
	
	public static Dialog createDialog() {
		View v = LayoutInflater
				.from(mContext)
				.inflate(R.layout.custom_list_consult_dialog, null);
		
		
		ListView listView = (ListView) v.findViewById(R.id.consult_listView);
		// One to four items let the list wrap its content, while an empty list or five or more
		// items get a fixed height of 220 pixels.
		if(items.size() < 5 && items.size() > 0){
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 220));
		}
		adapter = new ListAdapter(mContext, items);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map into the static items, which setDatas may have replaced; the item
				// listener must be set before any tap.
				onItemClickListener.getCurrentItem(items.get(position));
				dialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog = new Dialog(mContext, R.style.custom_dialog_gray);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
	    // mContext must be an Activity, since it is cast to read the display width used for the
	    // dialog width.
	    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
	    WindowManager.LayoutParams params = dialogWindow.getAttributes();
	    params.width = display.getWidth();
	    dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	
	
	/**
	 * Hands the items to the adapter built in createDialog too. createDialog must run first, or
	 * adapter is null.
	 */
	public void setDatas(List<ListItem> listItems){
		items = listItems;
		adapter.setList(listItems);
		adapter.notifyDataSetChanged();
	}
	
	
	public void setOnItemOnClickListener(OnItemOnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnItemOnClickListener {
		void getCurrentItem(ListItem item);
	}
}

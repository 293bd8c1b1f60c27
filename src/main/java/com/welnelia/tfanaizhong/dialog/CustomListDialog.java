/*
 * Shows a centred, full-width dialog with a title, a list of ListItems through a ListAdapter and a
 * cancel view. A tap reports the item to a listener and closes the dialog. The constructor stores
 * the context and items in static fields that the static createDialog reads, so an instance must
 * exist first, and the latest instance's values win. createDialog also finds the title view, so
 * setTitleText only works after it, while setDatas works either way.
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

public class CustomListDialog {
	
	private static Context mContext;
	private static Dialog dialog;
	private static List<ListItem> items;
	private static OnItemOnClickListener onItemClickListener;
	private static ListAdapter adapter;
	/**
	 * This is the title view from the last createDialog call, and it is null until then.
	 */
	private static TextView select_person;
	
	
	public CustomListDialog(Context context, List<ListItem> listItems){
		this.mContext = context;
		this.items = listItems;
	}
	
	public static Dialog createDialog() {
		View v = LayoutInflater
				.from(mContext)
				.inflate(R.layout.custom_list_dialog, null);
		
		select_person = (TextView) v.findViewById(R.id.select_person);
		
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
	 * Hands the items to the shown dialog's adapter too. Before createDialog() has run there is
	 * no adapter yet, and the next dialog shows the items.
	 */
	public void setDatas(List<ListItem> listItems){
		items = listItems;
		if (adapter != null) {
			adapter.setList(listItems);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Changes the title of the dialog last built; createDialog must run first, as that is where
	 * select_person is found.
	 */
	public void setTitleText(String text){
		select_person.setText(text);
	}
	
	public void setOnItemOnClickListener(OnItemOnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnItemOnClickListener {
		void getCurrentItem(ListItem item);
	}
}

package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

import java.util.ArrayList;

/**
 * Wheel adapter that shows a list of strings using the item_birth_year layout and its
 * tempValue text view (the date and address dialogs' wheels).
 */
public class WheelTextAdapter extends AbstractWheelTextAdapter {

	ArrayList<String> list;

	public WheelTextAdapter(Context context, ArrayList<String> list,
			int currentItem, int maxsize, int minsize) {
		// 0 is passed here and replaced right after by tempValue, so the text goes into that child
		// rather than the item root.
		super(context, R.layout.item_birth_year, 0, currentItem, maxsize,
				minsize);
		this.list = list;
		setItemTextResource(R.id.tempValue);
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Appending "" turns a null entry into the text "null".
		return list.get(index) + "";
	}

	/**
	 * Shows the item whose text matches currentItemText at size 24 and every other item at size
	 * 14.
	 */
	public void setTextviewSize(String currentItemText) {
		// Only views created so far are resized. Every view whose text equals currentItemText is
		// enlarged, so duplicate texts all grow. currentItemText must not be null.
		ArrayList<View> arrayList = getTextViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);
			currentText = textView.getText().toString();
			if (currentItemText.equals(currentText)) {
				textView.setTextSize(24);
			} else {
				textView.setTextSize(14);
			}
		}
	}
}

/*
 * Shows a two-wheel picker built from a list of grade maps. Each map's "grade_name" fills the
 * first wheel, and its "data" list of class maps fills the second. onCreate builds the grade wheel
 * and calls setClasses, which rebuilds the class wheel each time the grade changes. The wheel
 * listeners keep strGrade, strClass and classId on the items shown, and setTextviewSize enlarges
 * the centred text. Tapping the confirm view passes those three values to the listener from
 * setClassListener. setClass only moves the wheels when it is called before onCreate, since
 * onCreate reads strGrade and strClass once to pick the starting items.
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.AbstractWheelTextAdapter;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.OnWheelChangedListener;
import com.welnelia.tfanaizhong.view.OnWheelScrollListener;
import com.welnelia.tfanaizhong.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangeClassDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	/**
	 * Only stores the grade list; the wheels are built from it later, in onCreate.
	 */
	public ChangeClassDialog(Context context, List<Map<String, Object>> arrClassesList) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.arrClassesList = arrClassesList;
	}

	private WheelView wvGrades, wvClass;

	private View lyChangeClass, lyChangeClassChild;
	private TextView btnSure, btnCancel;

	private OnClassCListener onClassCListener;
	private Context context;

	/**
	 * These are the starting selection; getGradeItem and getClassItem reset them to the same
	 * literals when the text is not among the wheel items.
	 */
	private String strGrade = "音乐系";
	private String strClass = "1班";
	
	/**
	 * Holds the class maps of the grade on the wheel and is replaced by setClasses; the class
	 * wheel's index reads "classId" from this list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> arrClassesList = new ArrayList<Map<String, Object>>();

	private ArrayList<String> arrGrades = new ArrayList<String>();
	private ArrayList<String> arrClasses = new ArrayList<String>();

	/**
	 * Text sizes given to both adapters and used by setTextviewSize, 24 for the centred item and
	 * 14 for the rest.
	 */
	private int maxsize = 24;
	private int minsize = 14;
	/**
	 * This is the id reported on confirm; it keeps its previous value when the chosen grade has no
	 * classes.
	 */
	private int classId = 1;

	private String[] mGradeDatas;
	private JSONObject mJsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_attendance_changeclass);

		wvGrades = (WheelView) findViewById(R.id.wv_grade);
		wvClass = (WheelView) findViewById(R.id.wv_class);

		lyChangeClass = (View) findViewById(R.id.ly_attend_changeclass);

		lyChangeClassChild = (View) findViewById(R.id.ly_attend_changeclass_child);

		btnSure = (TextView) findViewById(R.id.btn_attend_sure);
		btnCancel = (TextView) findViewById(R.id.btn_attend_cancel);

		lyChangeClass.setOnClickListener(this);
		lyChangeClassChild.setOnClickListener(this);

		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Grade names are collected in list order, so wheel index i matches arrClassesList.get(i)
		// in setClasses.
		for (int i = 0; i < arrClassesList.size(); i++) {
			arrGrades.add((String) arrClassesList.get(i).get("grade_name"));
		}
		
		ToastUtils.setLog("1111====="+arrGrades.toString());

		// getGradeItem may reset strGrade and return its fallback index when strGrade is not among
		// the grade names.
		gradeAdapter = new ClassTextAdapter(context, arrGrades,
				getGradeItem(strGrade), maxsize, minsize);
		wvGrades.setVisibleItems(1);
		wvGrades.setViewAdapter(gradeAdapter);
		wvGrades.setCurrentItem(getGradeItem(strGrade));

		wvClass.setVisibleItems(2);
		// Must follow the grade wheel setup, because it reads the grade wheel's current item.
		setClasses(wvGrades.getCurrentItem());

		wvGrades.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new grade rebuilds the class wheel while trying to keep the class name. If the
				// new grade also has "1班", it stays selected. Otherwise getClassItem resets to
				// index 0, and strClass becomes that grade's first class.
				String currentText = (String) gradeAdapter.getItemText(wheel
						.getCurrentItem());
				strGrade = currentText;
				setClasses(newValue);
				setTextviewSize(currentText, gradeAdapter);
			}
		});

		wvGrades.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) gradeAdapter.getItemText(wheel
						.getCurrentItem());
				// Re-applies the sizes once scrolling stops, against the text views the adapter
				// holds at that moment.
				setTextviewSize(currentText, gradeAdapter);
			}
		});

		wvClass.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) classAdapter.getItemText(wheel
						.getCurrentItem());
				strClass = currentText;
				// dataList comes from the last setClasses call, so this index lines up with the
				// class names on the wheel.
				classId = (Integer) dataList.get(wheel.getCurrentItem()).get("classId");
				setTextviewSize(currentText, classAdapter);
			}
		});

		wvClass.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) classAdapter.getItemText(wheel
						.getCurrentItem());
				setTextviewSize(currentText, classAdapter);
			}
		});

	}

	/**
	 * Fills the class wheel with the classes of the grade at index grade (its "data" list of maps
	 * with "className" and "classId") and keeps the reported grade, class and id on what the
	 * wheels show.
	 */
	private void setClasses(int grade) {
		// An index past the list, such as getGradeItem's fallback when there are fewer grades,
		// leaves the class wheel as it was.
		if (grade >= arrClassesList.size()) {
			return;
		}
		strGrade = arrGrades.get(grade);
		// Each class map needs "className", read with toString, and "classId", cast to Integer.
		dataList = ((List<Map<String, Object>>) arrClassesList.get(grade).get("data"));
		arrClasses.clear();
		for (int j = 0; j < dataList.size(); j++) {
			arrClasses.add(dataList.get(j).get("className").toString());
		}
		// getClassItem runs against the refilled arrClasses, so strClass is looked up among this
		// grade's classes only.
		classAdapter = new ClassTextAdapter(context, arrClasses,
				getClassItem(strClass), maxsize, minsize);
		wvClass.setViewAdapter(classAdapter);
		wvClass.setCurrentItem(getClassItem(strClass));
		// An empty class list has no entry at index 0, so this guard skips it and strClass and
		// classId keep their old values.
		if (wvClass.getCurrentItem() < arrClasses.size()) {
			strClass = arrClasses.get(wvClass.getCurrentItem());
			classId = (Integer) dataList.get(wvClass.getCurrentItem()).get("classId");
		}
	}

	/**
	 * Shows the item whose text matches currentItemText at size 24 and every other item at size
	 * 14; these match maxsize and minsize.
	 */
	public void setTextviewSize(String currentItemText,
			ClassTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTextViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);
			currentText = textView.getText().toString();
			// Matching is by text, so two items with the same text are both enlarged.
			if (currentItemText.equals(currentText)) {
				textView.setTextSize(maxsize);
			} else {
				textView.setTextSize(minsize);
			}
		}
	}

	public interface OnClassCListener {
		void onClick(String grade, String className, int id);
	}

	private ClassTextAdapter gradeAdapter;
	private ClassTextAdapter classAdapter;

	/**
	 * Wheel adapter over a string list that inflates item_birth_year and writes each string into
	 * its tempValue view. It keeps the list by reference, so refilling arrClasses also changes
	 * what an older class adapter reports.
	 */
	private class ClassTextAdapter extends AbstractWheelTextAdapter {

		ArrayList<String> list;

		protected ClassTextAdapter(Context context, ArrayList<String> list,
				int currentItem, int maxsize, int minsize) {

			super(context, R.layout.item_birth_year, 0, currentItem, maxsize,
					minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index) + "";
		}
	}

	public void setClassListener(OnClassCListener onClassCListener) {
		this.onClassCListener = onClassCListener;
	}

	/**
	 * Confirm and cancel both reach the final dismiss. A tap on the inner layout returns early, so
	 * the dialog stays open, while a tap on the outer layout closes it.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (null != onClassCListener) {
				onClassCListener.onClick(strGrade, strClass, classId);
			}
		} else if (v == btnCancel) {

		} else if (v == lyChangeClassChild) {
			return;
		} else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * Returns the position of grade in arrGrades; when it is absent, strGrade is reset to the
	 * default and 22 is returned.
	 */
	public int getGradeItem(String grade) {
		boolean nograde = true;
		int gradeIndex = 0;
		for (int i = 0, size = arrGrades.size(); i < size; i++) {
			if (grade.equals(arrGrades.get(i))) {
				return gradeIndex;
			}
			gradeIndex++;
		}
		if (nograde) {
			strGrade = "音乐系";
			gradeIndex = 22;
		}
		return gradeIndex;
	}

	/**
	 * Returns the position of classes in arrClasses; when it is absent, or the list is empty,
	 * strClass is reset to the default and 0 is returned.
	 */
	public int getClassItem(String classes) {
		boolean noclass = true;
		int classIndex = 0;
		for (int i = 0, size = arrClasses.size(); i < size; i++) {
			System.out.println(arrClasses.get(i));
			if (classes.equals(arrClasses.get(i))) {
				return classIndex;
			}
			classIndex++;
		}
		if (noclass) {
			strClass = "1班";
			classIndex = 0;
		}
		return classIndex;
	}

	/**
	 * Null or empty arguments leave the current choice unchanged.
	 */
	public void setClass(String grade, String classes) {
		if (grade != null && grade.length() > 0) {
			strGrade = grade;
		}
		if (classes != null && classes.length() > 0) {
			strClass = classes;
		}
	}
}

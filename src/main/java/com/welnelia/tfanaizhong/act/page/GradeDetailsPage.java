/*
 * Shows one grade record passed in as the serialized "grades" extra. The title, uploading teacher
 * and upload date go into text views, and the record's subject items go into a grid through
 * GradeDetailAdapter. Tapping the navigation bar's left button closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.widget.GridView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.GradeDetailAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.GradeItem;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * 成绩详情
 *
 */
public class GradeDetailsPage extends BaseActPage {
	private NavigationBarView headView;
	private GradeItem gradeItem;
	private TextView grade_detail_title;
	private TextView grade_detail_up;//上传老师
	private TextView grade_detail_time;//上传时间
	private TextView grade_detail_order;
	private GridView grade_detail_gridView;
	private GradeDetailAdapter adapter;

	@Override
	public int setLayoutResId() {
		return R.layout.act_grades_details_page;
	}
	@Override
	public void initView() {
		super.initView();
		
		// Every field used below is read from gradeItem, so the launching Intent must carry a
		// GradeItem under "grades".
		gradeItem = (GradeItem) getIntent().getSerializableExtra("grades");
		headView = (NavigationBarView) findViewById(R.id.gradeNavBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		
		grade_detail_title = (TextView) findViewById(R.id.grade_detail_title);
		grade_detail_up = (TextView) findViewById(R.id.grade_detail_up);
		grade_detail_time = (TextView) findViewById(R.id.grade_detail_time);
		grade_detail_order = (TextView) findViewById(R.id.grade_detail_order);
		
		grade_detail_title.setText(gradeItem.gradeTitle);
		// A teacher value such as "Li" is shown as "Li老师上传".
		grade_detail_up.setText(gradeItem.teacher+"老师上传");
		grade_detail_time.setText(gradeItem.creatDate);
		// The order field always shows the fixed text "无". No value is read for it from gradeItem.
		grade_detail_order.setText("无");
		
		grade_detail_gridView = (GridView) findViewById(R.id.grade_detail_gridView);
		adapter = new GradeDetailAdapter(mContext, gradeItem.subjectItems);
		grade_detail_gridView.setAdapter(adapter);
	}
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {
			
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
}

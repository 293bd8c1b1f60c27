/*
 * Shows one discipline record passed in by the list page as a serialized DisciplineItem under the
 * "discipline" extra: its type, the reporting teacher behind a label prefix, the creation time and
 * the description, then one thumbnail per image URL in a FlowLayout. The navigation bar's left
 * button closes the page and its right button does nothing.
 */
package com.welnelia.tfanaizhong.act.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.DisciplineItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.view.FlowLayout;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * 纪律详情页
 * */
public class DisciplineDetailsPage extends BaseActPage{
	private DisciplineItem disciplineItem;
	private NavigationBarView headView;
	private FlowLayout imageLine;
	private TextView typeTv,teacherTv,dateTv,descriptionTv;
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_discipline_details_page;
	}
	@Override
	public void initView() {
		super.initView();
		// Every field shown below is read from this item, so the extra must be present; without it
		// getSerializableExtra returns null.
		disciplineItem=(DisciplineItem) getIntent().getSerializableExtra("discipline");
		headView=(NavigationBarView)findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		
		typeTv=(TextView)findViewById(R.id.disciplineType_tv);
		typeTv.setText(disciplineItem.type);
		teacherTv=(TextView)findViewById(R.id.disciplineTeacher_tv);
		teacherTv.setText("反馈人："+disciplineItem.teacher);
		dateTv=(TextView)findViewById(R.id.disciplineTime_tv);
		// Shows the creation timestamp, not the check date.
		dateTv.setText(disciplineItem.creatDate);
		descriptionTv=(TextView)findViewById(R.id.disciplineInfo_tv);
		descriptionTv.setText(disciplineItem.description);
		
		imageLine = (FlowLayout) findViewById(R.id.imgeList_line);
		addView();
	}
	
	/**
	 * Inflates item_image once per URL and loads each image with a square placeholder; an empty
	 * array adds no views. All thumbnails share one margin set of 5 left, right and bottom and 10
	 * on top, in raw pixels, since MarginLayoutParams takes pixel values.
	 */
	private void addView(){
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5; 
		lp.rightMargin = 5; 
		lp.topMargin = 10; 
		lp.bottomMargin = 5;
		if(disciplineItem.images.length>0){
			for (int i=0;i<disciplineItem.images.length;i++) {
				View mView=LayoutInflater.from(this).inflate(R.layout.item_image,null);
				ImageView imageIv=(ImageView) mView.findViewById(R.id.imageBg_iv);
				ImageLoadingUtils.setImageUrl(disciplineItem.images[i], imageIv, R.drawable.icon_image_square);
				imageLine.addView(mView,lp);
			}
		}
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

/*
 * Shows one discipline or hygiene record passed in through the launching Intent. The record
 * arrives as the serialized "dyItems" extra, and the integer "flags" extra chooses the title.
 * initView fills one text view per record field, then addView adds one thumbnail per image URL to
 * a flow layout. Tapping the navigation bar's left button closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.DyItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.view.FlowLayout;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * 纪律&卫生 详情界面
 */
public class DyItemsDetailsPage extends BaseActPage {
	private NavigationBarView headView;
	private TextView dyCheckDetails_tv;
	private TextView dyCheckClassDetails_tv;
	private TextView dyChargePersonDetails_tv;
	private TextView dyFeedbackPersonDetails_tv;
	private TextView dyTimeDetails_tv;
	private TextView dyDescribeDetails_tv;
	private FlowLayout imgeLine_tv;
	/**
	 * Holds the "flags" extra. The value 1 selects the discipline title, and any other value,
	 * including the default 0 when the extra is absent, selects the hygiene title.
	 */
	private int flags;
	private DyItem dyItem;

	@Override
	public int setLayoutResId() {
		return R.layout.dyitems_details;
	}

	@Override
	public void initView() {
		super.initView();

		flags = getIntent().getIntExtra("flags", 0);
		// The rest of initView dereferences dyItem, so the launching Intent must carry a DyItem
		// under "dyItems".
		dyItem = (DyItem) getIntent().getSerializableExtra("dyItems");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		if(flags == 1){
			headView.setTitleText("纪律详情");
		}else{
			headView.setTitleText("卫生详情");
		}
		
		dyCheckDetails_tv = (TextView) findViewById(R.id.dyCheckDetails_tv);
		dyCheckDetails_tv.setText(dyItem.type);
		dyCheckClassDetails_tv = (TextView) findViewById(R.id.dyCheckClassDetails_tv);
		dyCheckClassDetails_tv.setText(dyItem.classe);
		dyChargePersonDetails_tv = (TextView) findViewById(R.id.dyChargePersonDetails_tv);
		dyChargePersonDetails_tv.setText(dyItem.dutyName);
		dyFeedbackPersonDetails_tv = (TextView) findViewById(R.id.dyFeedbackPersonDetails_tv);
		dyFeedbackPersonDetails_tv.setText(dyItem.teacher);
		dyTimeDetails_tv = (TextView) findViewById(R.id.dyTimeDetails_tv);
		dyTimeDetails_tv.setText(dyItem.checkDate);
		dyDescribeDetails_tv = (TextView) findViewById(R.id.dyDescribeDetails_tv);
		dyDescribeDetails_tv.setText(dyItem.description);
		imgeLine_tv = (FlowLayout) findViewById(R.id.imgeLine_tv);
		// addView runs last because it needs both dyItem and imgeLine_tv to be set.
		addView();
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
	
	private void addView(){
	
		// One MarginLayoutParams instance is built once and passed to every added child. The
		// margins are raw pixel values, not dp.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
        lp.topMargin = 10;
        lp.bottomMargin = 5;
		// If the images array is empty, nothing is added to the flow layout and the method
		// returns. The array itself must not be null.
		if(dyItem.images.length > 0){
			for(int i = 0; i < dyItem.images.length; i++){
				//动态创建一个布局view
				View mView = LayoutInflater.from(this).inflate(R.layout.item_image, null);
				ImageView imageIv = (ImageView)mView.findViewById(R.id.imageBg_iv);
				ImageLoadingUtils.setImageUrl(dyItem.images[i], imageIv, R.drawable.icon_image_square);
				imgeLine_tv.addView(mView, lp);
			}
		}else{
			return;
		}
	}

}

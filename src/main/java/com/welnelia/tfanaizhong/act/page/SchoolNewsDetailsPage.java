/*
 * Shows one school news item passed in by the list page. It reads the NewsItem from the "news"
 * intent extra, fills the title, date and text views, then adds one image view per image URL to a
 * vertical container. The extra must be present, since its fields are read without a null check.
 */
package com.welnelia.tfanaizhong.act.page;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.NewsItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * 校园新闻详情
 */
public class SchoolNewsDetailsPage extends BaseActPage{
	private NewsItem newsItem;
	
	private NavigationBarView headView;     //页头
	private TextView titleTv,dateTv,infoTv;
	private LinearLayout imageLine;

	@Override
	public int setLayoutResId() {
		return R.layout.act_school_news_details_page;
	}

	@Override
	public void initView() {
		super.initView();
		newsItem = (NewsItem)getIntent().getSerializableExtra("news");
		headView = (NavigationBarView)findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		titleTv = (TextView)findViewById(R.id.newsTitle_tv);
		titleTv.setText(newsItem.title);
		dateTv = (TextView)findViewById(R.id.newsDate_tv);
		dateTv.setText(newsItem.date);
		infoTv = (TextView)findViewById(R.id.newsInfo_tv);
		infoTv.setText(newsItem.info);
		imageLine = (LinearLayout)findViewById(R.id.newsImage_tv);
		addImageView();
	}
	
	/**
	 * Does nothing when imags is null, and an empty array adds no views.
	 */
	private void addImageView(){
		if(newsItem.imags!=null){
			for(int i=0;i<newsItem.imags.length;i++){
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams ImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only images after the first get a 20-pixel top gap, so three images get gaps
				// before the second and third only.
				if(i!=0){
					ImageLp.topMargin=20;
				}
				imageView.setLayoutParams(ImageLp);
				// Loading is handed to ImageLoadingUtils with the URL, the target view and a
				// placeholder drawable.
				ImageLoadingUtils.setImageCacheUrl(newsItem.imags[i], imageView, R.drawable.icon_image_rectangle);
				imageLine.addView(imageView);
			}
		}
	}
	
	/**头部点击事件，右按钮无操作*/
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

/*
 * Shows the image named by the "image" extra, loaded through ImageLoadingUtils with a square
 * placeholder, and attaches PhotoViewAttacher so the user can zoom and pan it. Each matrix change
 * writes the displayed rectangle to mCurrMatrixTv, and a tap cancels any toast held in
 * mCurrentToast.
 */
package com.welnelia.tfanaizhong.act.page;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageScaleClassPage extends BaseActPage {

	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	private Toast mCurrentToast;
	private PhotoViewAttacher mAttacher;
	private ImageView mImageView;
	private TextView mCurrMatrixTv;
	private String imageUrl;

	@Override
	public int setLayoutResId() {
		return R.layout.act_message_details_page_image_scale;
	}

	@Override
	public void initView() {
		super.initView();
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mCurrMatrixTv = (TextView) findViewById(R.id.tv_current_matrix);
		imageUrl = getIntent().getStringExtra("image");
		getIntent().getExtras().getInt("i");
		ImageLoadingUtils.setImageCacheUrl(imageUrl, mImageView, R.drawable.icon_image_square);
		// The attacher wraps mImageView after the load call is made, and both listeners below are
		// registered on it.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());

		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// Shows the image's current bounds in view coordinates, updated after every zoom or
			// pan.
			mCurrMatrixTv.setText(rect.toString());
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xPercentage = x * 10f;
			float yPercentage = y * 10f;
			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}
		}
	}
}

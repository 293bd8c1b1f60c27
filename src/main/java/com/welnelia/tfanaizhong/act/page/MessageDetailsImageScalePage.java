/*
 * Shows one image from a message with pinch zoom. initView takes the serialized MessageItem and
 * index "i" from the Intent, loads that entry of message.images into the ImageView, and then wraps
 * the view in a PhotoViewAttacher for zoom and pan. A matrix listener writes the displayed bounds
 * into a TextView on each change.
 */
package com.welnelia.tfanaizhong.act.page;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MessageDetailsImageScalePage extends BaseActPage {

	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private TextView mCurrMatrixTv;
	private Toast mCurrentToast;
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	private MessageItem message;

	@Override
	public int setLayoutResId() {
		return R.layout.act_message_details_page_image_scale;
	}

	@Override
	public void initView() {
		super.initView();

		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mCurrMatrixTv = (TextView) findViewById(R.id.tv_current_matrix);
		message = (MessageItem) this.getIntent().getSerializableExtra("message");
		// Bundle.getInt returns 0 when "i" is absent; the value must be a valid index into
		// message.images.
		int i = this.getIntent().getExtras().getInt("i");
		
        ImageLoadingUtils.setImageCacheUrl(message.images.get(i), mImageView,R.drawable.icon_image_square);

		mAttacher = new PhotoViewAttacher(mImageView);

		// Lets attach some listeners, not required though!
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			// x and y arrive as fractions of the photo's size, so a tap at 0.25 gives 25 percent.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}
		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
			// rect is the image's current on-screen bounds after zoom and pan, shown as its text
			// form.
			mCurrMatrixTv.setText(rect.toString());
		}
	}
}

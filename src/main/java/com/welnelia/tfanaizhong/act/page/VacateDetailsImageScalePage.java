/*
 * Displays one image, picked from a String array passed in the intent, in a zoomable view. The
 * image is loaded with a placeholder, and PhotoViewAttacher adds pinch and pan on the same
 * ImageView. Each matrix change writes the displayed bounds into a text view.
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

/**
 * 放假妙招--详情图片点击查看大图</p>
 *         this is a simple example of how to use a {@link PhotoViewAttacher} to
 *         zoom into an ImageView. Also see PhotoViewAttacher for more
 *         information on PhotoViewAttacher.
 */
public class VacateDetailsImageScalePage extends BaseActPage {

	private Toast mCurrentToast;
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private String[] images;

	/** used for displaying the current matrix */
	private TextView mCurrMatrixTv;

	/** format text for a photo tap toast */
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";

	@Override
	public int setLayoutResId() {
		return R.layout.act_message_details_page_image_scale;
	}

	@Override
	public void initView() {
		super.initView();
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mCurrMatrixTv = (TextView) findViewById(R.id.tv_current_matrix);
		// Needs a String array under "message" and an index under "i". An index outside the array
		// throws here.
		images = (String[]) getIntent().getSerializableExtra("message");
		int i = getIntent().getExtras().getInt("i");
		ImageLoadingUtils.setImageCacheUrl(images[i], mImageView, R.drawable.icon_image_square);
		// Attaches zoom handling to mImageView; both listeners below are set on this attacher.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// x and y arrive as fractions of the image, so 0.25 becomes 25.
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
			// rect holds the drawable's current on-screen bounds after any zoom or pan.
			mCurrMatrixTv.setText(rect.toString());
		}
	}
}

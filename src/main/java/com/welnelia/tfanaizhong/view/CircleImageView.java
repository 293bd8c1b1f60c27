/*
 * Draws the current drawable as a center-cropped circle with an optional ring. onDraw reruns setup
 * only when the drawable object or the view size has changed since the last pass; otherwise it
 * reuses the shader, radii and matrix cached in fields. setup turns the drawable into a bitmap,
 * derives both radii from the view bounds and the border width, and builds a matrix that scales
 * and centers the bitmap inside the image rectangle.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnelia.tfanaizhong.R;

/**
 * 圆形头像：把图片按 CENTER_CROP 裁成圆形绘制，可带一圈边框（border_width/border_color/border_overlay）
 */
public class CircleImageView extends ImageView {

	/**
	 * Area the image fills: the whole view, or the view inset by the border width unless the
	 * border overlays the image.
	 */
	private final RectF mDrawableRect = new RectF();
	/**
	 * Whole view bounds; the ring is sized from this rectangle.
	 */
	private final RectF mBorderRect = new RectF();
	/**
	 * Maps bitmap pixels into view coordinates for the BitmapShader.
	 */
	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint();
	private final Paint mBorderPaint = new Paint();

	/** 边框宽度(px) */
	private int mBorderWidth;
	/** 边框颜色 */
	private int mBorderColor;
	/** 边框是否压在图片上 */
	private boolean mBorderOverlay;

	/** 已生成着色器的图片及尺寸，变化时重新生成 */
	private Drawable mDrawable;
	/**
	 * View size at the last setup, compared in onDraw to detect a resize.
	 */
	private int mWidth, mHeight;

	/**
	 * Radius of the image circle: the smaller half-side of mDrawableRect.
	 */
	private float mDrawableRadius;
	/**
	 * Radius of the ring's stroke center line, chosen so a stroke of mBorderWidth stays inside the
	 * view.
	 */
	private float mBorderRadius;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		// onDraw never calls super, so the scale type does not drive drawing; setup performs the
		// center crop itself.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The drawable is compared by identity, so a new drawable object or a resize triggers
		// setup, but changing the pixels of the same drawable does not.
		if (drawable != mDrawable || getWidth() != mWidth || getHeight() != mHeight) {
			setup(drawable);
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius, mBitmapPaint);
		// A border width of 0 skips the ring.
		if (mBorderWidth > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mBorderRadius, mBorderPaint);
		}
	}

	/**
	 * 取图片的位图，按视图大小算出圆和边框的半径及着色器矩阵
	 */
	private void setup(Drawable drawable) {
		mDrawable = drawable;
		mWidth = getWidth();
		mHeight = getHeight();
		Bitmap bitmap = getBitmapFromDrawable(drawable);

		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		mBorderRect.set(0, 0, mWidth, mHeight);
		// The stroke is centered on the path, so half the width lies on each side. For example,
		// 100 x 100 with border 4 gives radius 48, and the stroke covers 46 to 50.
		mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2,
				(mBorderRect.width() - mBorderWidth) / 2);

		mDrawableRect.set(mBorderRect);
		if (!mBorderOverlay) {
			// Without overlay the image shrinks by the border width on every side. For example,
			// 100 becomes 92 wide with radius 46, which meets the ring's inner edge.
			mDrawableRect.inset(mBorderWidth, mBorderWidth);
		}
		mDrawableRadius = Math.min(mDrawableRect.height() / 2, mDrawableRect.width() / 2);

		// CENTER_CROP：按较大的缩放比例铺满，再居中
		float scale;
		float dx = 0, dy = 0;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// A cross-multiplied aspect check: it is true when the bitmap is relatively wider, so the
		// heights are matched and the sides are cropped. For example, a 200 x 100 bitmap in 92 x
		// 92 gives scale 0.92, width 184 and dx -46.
		if (bw * mDrawableRect.height() > mDrawableRect.width() * bh) {
			scale = mDrawableRect.height() / bh;
			dx = (mDrawableRect.width() - bw * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / bw;
			dy = (mDrawableRect.height() - bh * scale) * 0.5f;
		}
		mShaderMatrix.setScale(scale, scale);
		// Rounds the offsets to whole pixels and shifts them by the rectangle's origin; for
		// example, dx -46 with left 4 gives -42.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left,
				(int) (dy + 0.5f) + mDrawableRect.top);
		// getShader returns the BitmapShader set earlier in this method.
		mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
	}

	/**
	 * BitmapDrawable 直接取位图，其它图片按固有大小（没有时按视图大小）画到新位图上
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a ColorDrawable, report -1 and are rendered
		// at the view size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : mWidth;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : mHeight;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set before drawing, because a drawable draws only inside its bounds.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}

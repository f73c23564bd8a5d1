/*
 * Draws a filled disc with a clockwise progress ring at its edge, an optional background ring for
 * the unfilled part, and centred text. Sizes and colours come from XML attributes read once in the
 * constructor, while onDraw recomputes the centre each time. An optional CallBack replaces the
 * default "N%" text and receives the progress on clicks.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrera.e_health.R;

public class CircleProgressView extends View {

	private Paint mCirclePaint;
	private Paint mRingPaint;
	private Paint mTextPaint;
	private Paint mBackRingPaint;
	private float mRadius;// 半径
	private float mRingRadius;
	private float mStrokeWidth;// 圆环的宽度
	private int mCircleColor;// 圆心颜色
	private int mRingColor;// 圆环颜色
	private int mBackRingColor;// 圆环颜色
	private int mProgress;// 圆环的进度
	private int mTotalProgress = 100;// 圆环的总进度
	private float mTextHeight;
	private float mTextWidth;
	private int mXCenter;// 圆心x坐标
	private int mYCenter;// 圆心y坐标
	private boolean mDrawBackRing = false;

	CallBack mCallBack = null;

	/**
	 * Only the attribute-set constructor exists, so the view is built from layout XML.
	 */
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttrs(context, attrs);
		initVariable();

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (null != mCallBack) {
					mCallBack.onClick(mProgress);
				}
			}
		});
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CircleProgressView, 0, 0);
		mRadius = typedArray.getDimension(R.styleable.CircleProgressView_radius2,
				80);
		mStrokeWidth = typedArray.getDimension(
				R.styleable.CircleProgressView_strokeWidth2, 10);
		mCircleColor = typedArray.getColor(
				R.styleable.CircleProgressView_circleColor2, 0xFFFFFFFF);
		mRingColor = typedArray.getColor(
				R.styleable.CircleProgressView_ringColor2, 0xFFFFFFFF);
		mProgress = typedArray.getInt(
				R.styleable.CircleProgressView_progress2, 0);
		mDrawBackRing = typedArray.getBoolean(
				R.styleable.CircleProgressView_drawBackRing2, false);
		mBackRingColor = typedArray.getColor(
				R.styleable.CircleProgressView_backRingColor2, 0xFFFFFFFF);
		typedArray.recycle();
		
		// Puts the ring just outside the disc: radius 80 and stroke 10 give a ring radius of 85,
		// covering 80 to 90 from the centre.
		mRingRadius = mRadius + mStrokeWidth / 2;
	}

	private void initVariable() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		mTextPaint.setTextSize(mRadius / 2);

		mBackRingPaint = new Paint();
		mBackRingPaint.setAntiAlias(true);
		mBackRingPaint.setColor(mBackRingColor);
		mBackRingPaint.setStyle(Paint.Style.STROKE);
		mBackRingPaint.setStrokeWidth(mStrokeWidth);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// onDraw lowers the baseline by a quarter of this height to bring the text near the
		// vertical centre.
		mTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;

		// 画圆
		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);
		// 画圆弧

		RectF oval = new RectF();

		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

		// Both arcs start at 12 o'clock. At progress 25 of 100 the ring sweeps 90° clockwise and
		// the background the other 270° counter-clockwise.
		if (mDrawBackRing) {
			canvas.drawArc(
					oval,
					-90,
					-(360 - (float) mProgress / mTotalProgress * 360),
					false, mBackRingPaint);
		}

		if (mProgress > 0) {
			canvas.drawArc(oval, -90,
					(float) mProgress / mTotalProgress * 360, false, mRingPaint);
		}

		String text = mProgress + "%";

		// The callback must return non-null text, since its length is measured next.
		if (null != mCallBack) {
			text = mCallBack.drawText(mProgress);
		}

		mTextWidth = mTextPaint.measureText(text, 0, text.length());

		canvas.drawText(text, mXCenter - mTextWidth / 2,
				mYCenter + mTextHeight / 4, mTextPaint);
	}

	/**
	 * postInvalidate lets this be called from any thread; progress is not checked against
	 * mTotalProgress.
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	public interface CallBack {

		public String drawText(int progress);

		public void onClick(int progress);
	}
}

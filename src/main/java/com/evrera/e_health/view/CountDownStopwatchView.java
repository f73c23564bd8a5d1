/*
 * Draws a round countdown dial: a filled disc showing MM:SS with a "MIN SEC" caption, a stopwatch
 * icon above and THR and BPM readouts below, inside a ring whose arc follows the seconds, plus a
 * thin outer circle. Every size is derived in onDraw from the view's smaller side, so the layout
 * scales with the view. The three icons are decoded once in the constructor and reused on each
 * draw. The setters store a value and post a redraw; no timer runs in this class, so the shown
 * time changes only through setTime.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrera.e_health.R;

public class CountDownStopwatchView extends View {

	private Paint mCirclePaint;
	private Paint mRingPaint;
	private Paint mTextPaint;
	private Paint mBackRingPaint;
	private float mCircleRadius;
	private float mRingRadius;
	private float mStrokeWidth;// 圆环的宽度
	private int mCircleColor;// 圆心颜色
	private int mRingColor;// 圆环颜色
	private int mBackRingColor;// 圆环颜色
	private int mTotalSecond = 60;
	private int mMinute = 0;
	private int mSecond = 0;
	private int mThr = 0;
	private int mBpm = 0;
	private float mTextHeight;
	private float mTextWidth;
	private int mXCenter;// 圆心x坐标
	private int mYCenter;// 圆心y坐标

	Bitmap mStopwatchBitmap = null;
	Bitmap mBpmBitmap = null;
	Bitmap mBpmBitmapRed = null;

	public CountDownStopwatchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttrs(context, attrs);
		initVariable();

		mStopwatchBitmap = BitmapFactory.decodeResource(
				this.getContext().getResources(),
				R.drawable.img_quick_start_stopwatch);
		mBpmBitmap = BitmapFactory.decodeResource(
				this.getContext().getResources(),
				R.drawable.icon_sport_infomation_bpm);
		mBpmBitmapRed = BitmapFactory.decodeResource(
				this.getContext().getResources(),
				R.drawable.icon_sport_infomation_bpm_red);
	}

	/**
	 * Time, colours, stroke width (default 40) and the THR and BPM values can all be preset from
	 * XML.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CountDownStopwatchView, 0, 0);
		mMinute = typedArray.getInteger(
				R.styleable.CountDownStopwatchView_minute, 0);
		mSecond = typedArray.getInteger(
				R.styleable.CountDownStopwatchView_second, 0);
		mStrokeWidth = typedArray.getDimension(
				R.styleable.CountDownStopwatchView_strokeWidth, 40);
		mCircleColor = typedArray.getColor(
				R.styleable.CountDownStopwatchView_circleColor,
				0xFF0000FF);
		mRingColor = typedArray.getColor(
				R.styleable.CountDownStopwatchView_ringColor,
				0xFFFF0000);
		mBackRingColor = typedArray.getColor(
				R.styleable.CountDownStopwatchView_backRingColor,
				0xFFFFFFFF);
		mThr = typedArray.getInteger(R.styleable.CountDownStopwatchView_thr, 0);
		mBpm = typedArray.getInteger(R.styleable.CountDownStopwatchView_bpm, 0);
		typedArray.recycle();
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
		// mCircleRadius is still 0 here; onDraw sets the real text sizes.
		mTextPaint.setTextSize(mCircleRadius / 3);

		mBackRingPaint = new Paint();
		mBackRingPaint.setAntiAlias(true);
		mBackRingPaint.setColor(mBackRingColor);
		mBackRingPaint.setStyle(Paint.Style.STROKE);
		mBackRingPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int height = this.getHeight();
		int width = this.getWidth();
		// Leaves 80 px outside the ring for the outer circle. A 600 x 800 view with stroke 40
		// gives ring radius 220, inner radius 200, disc radius 190 and outer circle radius 220 +
		// 20 + 20 = 260.
		mRingRadius = Math.min(height, width) / 2 - 80;
		mCircleRadius = mRingRadius - mStrokeWidth / 2;
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		mTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
		mXCenter = width / 2;
		mYCenter = height / 2;

		// 画圆
		canvas.drawCircle(mXCenter, mYCenter, mCircleRadius - 10, mCirclePaint);

		// 画剩余圆环
		RectF oval = new RectF();

		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

		// The same paint is narrowed to 4 px further down; without this reset the next draw's
		// background ring would be 4 px wide.
		mBackRingPaint
				.setStrokeWidth(mStrokeWidth);

		// Only mSecond drives the rings, against 60: at 15 s the coloured arc sweeps 90° clockwise
		// from 12 o'clock and the background arc the other 270°.
		canvas.drawArc(oval, -90,
				-(360 - (float) mSecond / mTotalSecond * 360), false,
				mBackRingPaint);

		// 画时间圆环

		if (mSecond > 0) {
			canvas.drawArc(oval, -90, (float) mSecond / mTotalSecond * 360,
					false, mRingPaint);
		}

		// 画外圆环
		mBackRingPaint.setStrokeWidth(4);

		RectF outerOval = new RectF();

		outerOval.left = mXCenter - mRingRadius - mStrokeWidth / 2 - 20;
		outerOval.top = mYCenter - mRingRadius - mStrokeWidth / 2 - 20;
		outerOval.right = mRingRadius * 2 + (mXCenter - mRingRadius)
				+ mStrokeWidth / 2 + 20;
		outerOval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius)
				+ mStrokeWidth / 2 + 20;

		canvas.drawArc(outerOval, -90, 360, false, mBackRingPaint);

		// smallPart

		float smallHeight = (mCircleRadius * 2 - 20) / 3;
		float smallWidth = (mCircleRadius * 2 - 20) / 2;
		float topMargin = mYCenter - mCircleRadius + 10;

		RectF watchRect = new RectF();
		// The square's side is smallHeight / 1.5 and its left edge is half a side left of centre,
		// so the icon is centred horizontally.
		watchRect.left = mXCenter - smallHeight / 3;
		watchRect.top = topMargin + smallHeight / 3;
		watchRect.right = watchRect.left + smallHeight / 1.5f;
		watchRect.bottom = watchRect.top + smallHeight / 1.5f;

		canvas.drawBitmap(mStopwatchBitmap, null, watchRect, null);

		// timePart

		mTextPaint.setTextSize(mCircleRadius / 3);

		// Fields below 10 get a leading zero, so 5 minutes 7 seconds shows as "05:07".
		String timeStr = (mMinute < 10 ? "0" + mMinute : mMinute) + ":"
				+ (mSecond < 10 ? "0" + mSecond : mSecond);
		mTextWidth = mTextPaint.measureText(timeStr, 0, timeStr.length());
		canvas.drawText(timeStr, mXCenter - mTextWidth / 2, topMargin
				+ smallHeight * 1.5f, mTextPaint);

		mTextPaint.setTextSize(mCircleRadius / 6);

		String unitText = "MIN   SEC";
		float unitWidth = mTextPaint.measureText(unitText, 0, unitText.length());
		canvas.drawText(unitText, mXCenter - unitWidth / 2, topMargin
				+ smallHeight * 1.9f, mTextPaint);

		// thrRect

		mBackRingPaint.setStrokeWidth(4);
		// Divider between the THR half on the left and the BPM half on the right.
		canvas.drawLine(mXCenter, topMargin + smallHeight * 2.1f, mXCenter,
				topMargin + smallHeight * 2.7f, mBackRingPaint);

		RectF thrRect = new RectF();
		thrRect.left = mXCenter - smallWidth / 2;
		thrRect.right = mXCenter;
		thrRect.top = topMargin + smallHeight * 2.1f;
		thrRect.bottom = topMargin + smallHeight * 2.65f;

		mTextPaint.setTextSize(mCircleRadius / 7);

		String thrString = "THR";
		float thrWidth = mTextPaint.measureText(thrString, 0,
				thrString.length());

		// The caption's baseline is one text size below the box top; the value's baseline is the
		// box bottom.
		canvas.drawText(thrString, (thrRect.left + thrRect.right) / 2
				- thrWidth / 2, thrRect.top + mTextPaint.getTextSize(),
				mTextPaint);

		String thrValue = "" + mThr;

		mTextPaint.setTextSize(mCircleRadius / 5);

		float thrValWidth = mTextPaint.measureText(thrValue, 0,
				thrValue.length());

		canvas.drawText(thrValue,
				(thrRect.left + thrRect.right) / 2 - thrValWidth / 2,
				thrRect.bottom, mTextPaint);

		// bpmRect

		RectF bpmRect = new RectF();
		bpmRect.left = mXCenter;
		bpmRect.right = mXCenter + smallWidth / 2;
		bpmRect.top = topMargin + smallHeight * 2.1f;
		bpmRect.bottom = topMargin + smallHeight * 2.65f;

		RectF bpmIconRect = new RectF();
		// The icon is 40% of the box width wide, centred, and 30% of it tall: with smallWidth 190
		// the box is 95 px and the icon 38 x 28.5 px.
		bpmIconRect.left = (bpmRect.left + bpmRect.right) / 2
				- (bpmRect.right - bpmRect.left) * 0.2f;
		bpmIconRect.right = (bpmRect.left + bpmRect.right) / 2
				+ (bpmRect.right - bpmRect.left) * 0.2f;
		bpmIconRect.top = bpmRect.top;
		bpmIconRect.bottom = bpmRect.top
				+ (bpmRect.right - bpmRect.left) * 0.3f;

		if (mBpm > 0) {
			// A positive BPM picks the bitmap by the parity of the current 100 ms tick; nothing
			// here schedules redraws, so the icon changes only when the view is drawn again.
			if ((System.currentTimeMillis() / 100) % 2 == 0) {
				canvas.drawBitmap(mBpmBitmap, null, bpmIconRect, null);
			} else {
				canvas.drawBitmap(mBpmBitmapRed, null, bpmIconRect, null);
			}
		}else{
			canvas.drawBitmap(mBpmBitmap, null, bpmIconRect, null);
		}

		String bpmValue = "" + mBpm;

		mTextPaint.setTextSize(mCircleRadius / 5);

		float bpmValWidth = mTextPaint
				.measureText(bpmValue, 0, bpmValue.length());

		canvas.drawText(bpmValue,
				(bpmRect.left + bpmRect.right) / 2 - bpmValWidth / 2,
				bpmRect.bottom, mTextPaint);
	}

	/**
	 * Both values are stored unchecked, and postInvalidate lets this run off the UI thread.
	 */
	public void setTime(int minute, int second) {

		mMinute = minute;
		mSecond = second;
		postInvalidate();
	}

	public int getMinute() {
		return mMinute;
	}

	public int getSecond() {
		return mSecond;
	}

	public void setBpm(int bpm) {

		mBpm = bpm;
		postInvalidate();
	}

	public void setThr(int thr) {
		mThr = thr;
		postInvalidate();
	}

	public int getBpm() {
		return mBpm;
	}

	public int getThr() {
		return mThr;
	}
}

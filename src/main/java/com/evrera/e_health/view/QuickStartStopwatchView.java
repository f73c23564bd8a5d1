/*
 * Draws a stopwatch face: a filled inner circle and a thick ring, split into a progress arc and a
 * background arc by the seconds value. Around these sit a thin outer ring, the time as mm:ss with
 * a MIN/SEC label, and an image near the top. All geometry is worked out from the view size on
 * each draw, so setTime only stores the values and posts a redraw.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrera.e_health.R;

/**
 * 快速启动的计时视图
 */
public class QuickStartStopwatchView extends View {
	/**
	 * 圆环半径
	 */
	private float mRingRadius;
	/**
	 * 内层圆半径
	 */
	private float mCircleRadius;
	/**
	 * 外圈圆环厚度
	 */
	private float mStrokeWidth;
	/**
	 * 外圈圆环颜色
	 */
	private int mRingColor;
	/**
	 * 内层圆颜色
	 */
	private int mCircleColor;
	/**
	 * 内层圆背景圆环颜色
	 */
	private int mBackRingColor; 
	/**
	 * 圆心x坐标
	 */
	private int mXCenter;
	/**
	 * 圆心y坐标
	 */
	private int mYCenter;
	/**
	 * 文本数值宽度
	 */
	private float mTextWidth;
	/**
	 * 文本数值高度
	 */
	private float mTextHeight;
	/**
	 * 环绘图笔
	 */
	private Paint mRingPaint;
	/**
	 * 内层圆绘图笔
	 */
	private Paint mCirclePaint;
	/**
	 * 内层圆环背景画笔
	 */
	private Paint mBackRingPaint;
	/**
	 * 文本数值绘图笔
	 */
	private Paint mTextPaint;
	/**
	 * 圆环总体时间长度
	 */
	private int mTotalSecond = 60;
	/**
	 * 分钟
	 */
	private int mMinute = 0;
	/**
	 * 秒
	 */
	private int mSecond = 0;
	/**
	 * Decoded once in the constructor and scaled into place on each draw.
	 */
	Bitmap bitmap = null;

	public QuickStartStopwatchView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// Attributes are read first because initVariable copies the colours and stroke width into
		// the paints.
		initAttrs(ctx, attrs);
		initVariable();
		bitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.img_quick_start_stopwatch);
	}

	/**
	 * 获取自定义属性-时间、圆环厚度、颜色
	 * 
	 * @param ctx
	 * @param attrs
	 */
	private void initAttrs(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.getTheme().obtainStyledAttributes(attrs,
				R.styleable.QuickStartStopwatchView, 0, 0);
		mMinute = ta.getInteger(
				R.styleable.QuickStartStopwatchView_qs_custom_d_minute, 0);
		mSecond = ta.getInteger(
				R.styleable.QuickStartStopwatchView_qs_custom_d_second, 0);
		mStrokeWidth = ta.getDimension(
				R.styleable.QuickStartStopwatchView_qs_custom_ring_thickness,
				40);
		mCircleColor = ta.getColor(
				R.styleable.QuickStartStopwatchView_qs_custom_circle_color,
				Color.BLUE);
		mRingColor = ta.getColor(
				R.styleable.QuickStartStopwatchView_qs_custom_ring_color,
				Color.RED);
		mBackRingColor = ta.getColor(
				R.styleable.QuickStartStopwatchView_qs_custom_back_ring_color,
				Color.WHITE);
		ta.recycle();

	}

	/**
	 * 对画笔初始化
	 */
	private void initVariable() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Style.FILL);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Style.FILL);
		mTextPaint.setARGB(255, 255, 255, 255);
		// mCircleRadius is still zero here; onDraw sets the real text size on every pass.
		mTextPaint.setTextSize(mCircleRadius / 3);

		mBackRingPaint = new Paint();
		mBackRingPaint.setAntiAlias(true);
		mBackRingPaint.setColor(mBackRingColor);
		mBackRingPaint.setStyle(Style.STROKE);
		mBackRingPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		int width = getWidth();
		int minSide = Math.min(height, width);
		// Example: a 600 x 800 view gives minSide 600 and a ring radius of 220, and with the
		// default 40 px stroke an inner radius of 200.
		mRingRadius = minSide / 2 - 80;// 圆环半径
		mCircleRadius = mRingRadius - mStrokeWidth / 2;// 内层圆半径

		mTextPaint.setTextSize(mCircleRadius / 3);// 文本数值初始大小为内层圆半径的三分之一
		FontMetrics fm = mTextPaint.getFontMetrics();// 获取文本数值大小规格
		mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);// 计算文本高度

		mXCenter = width / 2;// 重心X
		mYCenter = height / 2;// 重心Y
		// The fill radius is 10 px less than the ring's inner edge, so a gap shows between them.
		canvas.drawCircle(mXCenter, mYCenter, mCircleRadius - 10, mCirclePaint);// 画内层圆

		// The ring is stroked along this square's inscribed circle, with half the stroke on each
		// side of mRingRadius.
		RectF oval = new RectF();// 圆环的外切矩形
		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = (mXCenter - mRingRadius) + mRingRadius * 2;
		oval.bottom = (mYCenter - mRingRadius) + mRingRadius * 2;

		mBackRingPaint.setStrokeWidth(mStrokeWidth);// 线条宽度
		// The background arc sweeps counter-clockwise from the top over the part not yet reached;
		// for mSecond = 15 of 60 it covers -270 degrees, while the progress arc covers 90 degrees
		// clockwise, and together they close the circle.
		canvas.drawArc(oval, -90,// 画内层圆背景圆环
				-(360 - ((float) mSecond / mTotalSecond) * 360), false,
				mBackRingPaint);

		// Skipped at zero seconds, which leaves the background arc as a full circle.
		if (mSecond > 0) {
			canvas.drawArc(oval, -90,// 画内层圆圆环
					((float) mSecond / mTotalSecond) * 360, false, mRingPaint);
		}
		// The same paint draws the thin outer ring, which is why its thick width is set again
		// before the background arc on each draw.
		mBackRingPaint.setStrokeWidth(4);

		RectF outerRect = new RectF();// 外圈
		// The outer ring sits 20 px beyond the thick ring's outer edge; in the example its radius
		// is 220 + 20 + 20 = 260.
		outerRect.left = mXCenter - mRingRadius - mStrokeWidth / 2 - 20;
		outerRect.top = mYCenter - mRingRadius - mStrokeWidth / 2 - 20;
		outerRect.right = (mXCenter - mRingRadius) + mRingRadius * 2
				+ mStrokeWidth / 2 + 20;
		outerRect.bottom = (mYCenter - mRingRadius) + mRingRadius * 2
				+ mStrokeWidth / 2 + 20;
		canvas.drawArc(outerRect, -90, 360, false, mBackRingPaint);

		// Each value is zero-padded to two digits, so 5 minutes 7 seconds reads 05:07.
		String str = (mMinute >= 10 ? mMinute : "0" + mMinute) + ":"
				+ (mSecond >= 10 ? mSecond : "0" + mSecond);
		mTextWidth = mTextPaint.measureText(str, 0, str.length());

		// Centred horizontally by the measured width; the baseline sits a quarter of the text
		// height below the centre.
		canvas.drawText(str,// 绘制时间
				mXCenter - mTextWidth / 2, mYCenter + mTextHeight / 4,
				mTextPaint);
		// Halves the text size for the label; the next draw restores the larger size before
		// measuring again.
		mTextPaint.setTextSize(mCircleRadius / 6);

		String min_sec = "MIN   SEC";// 分秒
		float minSecWidth = mTextPaint.measureText(min_sec, 0, min_sec.length());
		canvas.drawText(min_sec, mXCenter - minSecWidth / 2, mYCenter
				+ mCircleRadius / 2, mTextPaint);
		// With an inner radius of 200, smallHeight = (400 - 20)/3 ≈ 126.7, giving an image square
		// of about 84.4 px centred horizontally, its top 42.2 px below a point 10 px inside the
		// circle's top.
		float smallHeight = (2 * mCircleRadius - 20) / 3;
		float topMargin = mYCenter - mCircleRadius + 10;
		RectF watchRect = new RectF();// 图像
		watchRect.left = mXCenter - smallHeight / 3;
		watchRect.top = topMargin + smallHeight / 3;
		watchRect.right = watchRect.left + smallHeight / 1.5f;
		watchRect.bottom = watchRect.top + smallHeight / 1.5f;
		canvas.drawBitmap(bitmap, null, watchRect, null);
	}

	/**
	 * 设置数值
	 * 
	 * @param minute
	 * @param second
	 */
	public void setTime(int minute, int second) {
		// Only stores the values; postInvalidate allows calls from a thread other than the UI
		// thread.
		this.mMinute = minute;
		this.mSecond = second;
		postInvalidate();
	}

	public int getMinute() {
		return mMinute;
	}

	public int getSecond() {
		return mSecond;
	}

}

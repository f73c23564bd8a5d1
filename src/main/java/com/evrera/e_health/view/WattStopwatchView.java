/*
 * Draws a circular stopwatch dial. It has a filled centre disc, a ring whose coloured part covers
 * mSecond / 60 of the circle, a thin outer ring, "MM:SS" text, a "WATT" label with its value, and
 * a stopwatch bitmap above the time. Colours, stroke width and the initial values come from XML
 * attributes. The sizes are recomputed from the current view size on every onDraw. setTime and
 * setWatt only store values and call postInvalidate, which also works from threads other than the
 * UI thread.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrera.e_health.R;

/**
 * 自定义View
 *
 */
public class WattStopwatchView extends View {

    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mBackRingPaint;
    private Paint mTextPaint;

    private int mCircleColor;
    private int mRingColor;
    private int mBackRingColor;

    private float mStrokeWidth;
    private float mRingRadius;
    private float mCircleRadius;

    private float mTextWidth;
    private float mTextHeight;

    private int mXCenter;
    private int mYCenter;

    private int mTotalSecond = 60;
    private int mMinute = 0;
    private int mSecond = 0;

    private int mWatt = 0;



    Bitmap stopwatchBitmap = null;

    Bitmap wattIconBitmap = null;

    public WattStopwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initAttrs must run first, because initVariable copies the colours and stroke width it
        // reads into the paints.
        initAttrs(context, attrs);
        initVariable();

        stopwatchBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.img_quick_start_stopwatch);

        wattIconBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.icon_sport_infomation_watt);

    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.WattStopwatchView, 0, 0);

        mMinute = typedArray.getInteger(R.styleable.WattStopwatchView_minute, 0);
        mSecond = typedArray.getInteger(R.styleable.WattStopwatchView_second, 0);
        mStrokeWidth = typedArray.getDimension(R.styleable.WattStopwatchView_strokeWidth, 40);
        mCircleColor = typedArray.getColor(R.styleable.WattStopwatchView_circleColor, Color.BLUE);
        mRingColor = typedArray.getColor(R.styleable.WattStopwatchView_ringColor, Color.RED);
        mBackRingColor = typedArray.getColor(R.styleable.WattStopwatchView_backRingColor, Color.WHITE);

        mWatt = typedArray.getInteger(R.styleable.WattStopwatchView_watt, 0);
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
        mTextPaint.setARGB(255, 255, 255, 255);
        // mCircleRadius is still 0 at this point, so the size only takes effect once onDraw resets
        // it.
        mTextPaint.setTextSize(mCircleRadius / 3);

        mBackRingPaint = new Paint();
        mBackRingPaint.setAntiAlias(true);
        mBackRingPaint.setColor(mBackRingColor);
        mBackRingPaint.setStyle(Paint.Style.STROKE);
        mBackRingPaint.setStrokeWidth(mStrokeWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        // The ring radius is half the shorter side (integer division) minus an 80 px margin.
        // Example: a 600x800 view gives 220, so with a stroke of 40 the inner disc radius is 200
        // and the time text size is about 66.7.
        mRingRadius = (Math.min(height, width) / 2) - 80;
        mCircleRadius = mRingRadius - mStrokeWidth / 2;

        mTextPaint.setTextSize(mCircleRadius / 3);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);

        mXCenter = width / 2;
        mYCenter = height / 2;

        // The inner edge of the ring lies at mCircleRadius, so shrinking the disc by 10 leaves a
        // 10 px gap inside the ring.
        canvas.drawCircle(mXCenter, mYCenter, mCircleRadius - 10, mCirclePaint);

        RectF oval = new RectF();
        oval.left = mXCenter - mRingRadius;
        oval.top = mYCenter - mRingRadius;
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

        mBackRingPaint.setStrokeWidth(mStrokeWidth);
        // The white arc starts at the top and sweeps anticlockwise over the unused fraction.
        // Example: mSecond 15 gives a red sweep of 90° clockwise and a white sweep of -270°, both
        // ending at three o'clock.
        canvas.drawArc(oval, -90,
                -(360 - (float)mSecond / mTotalSecond * 360),
                false, mBackRingPaint);

        if (mSecond > 0) {
            canvas.drawArc(oval, -90, (float)mSecond / mTotalSecond * 360, false, mRingPaint);
        }

        mBackRingPaint.setStrokeWidth(4);
        RectF bigOval = new RectF();
        // The outer ring sits 20 px outside the outer edge of the thick ring.
        bigOval.left = mXCenter - mRingRadius - mStrokeWidth / 2 - 20;
        bigOval.top = mYCenter - mRingRadius - mStrokeWidth / 2 - 20;
        bigOval.right = mRingRadius * 2 + (mXCenter - mRingRadius) + mStrokeWidth / 2 + 20;
        bigOval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius) + mStrokeWidth / 2 + 20;
        canvas.drawArc(bigOval, -90, 360, false, mBackRingPaint);

        // Values under 10 are zero-padded, so 3 minutes 7 seconds shows "03:07".
        String timeText = "" + ((mMinute >= 10) ? mMinute : "0" + mMinute)
                + ":" + ((mSecond >= 10) ? mSecond : "0" + mSecond);

        mTextWidth = mTextPaint.measureText(timeText, 0, timeText.length());
        canvas.drawText(timeText, mXCenter - mTextWidth / 2, mYCenter + mTextHeight / 4, mTextPaint);

        mTextPaint.setTextSize(mCircleRadius / 6);
        String wattText = "WATT";
        float wattTextWidth = mTextPaint.measureText(wattText, 0, wattText.length());
        canvas.drawText(wattText, mXCenter - wattTextWidth / 2, mYCenter + mCircleRadius / 2, mTextPaint);

        String wattValueText = "" + mWatt;
        mTextPaint.setTextSize(mCircleRadius / 6);
        float wattValueTextWidth = mTextPaint.measureText(wattValueText, 0, wattValueText.length());
        // The value sits one label height (mCircleRadius / 6) below "WATT".
        canvas.drawText(wattValueText, mXCenter - wattValueTextWidth / 2,
                mYCenter + mCircleRadius / 2 + mCircleRadius / 6, mTextPaint);


        RectF stopwatchRectF = new RectF();
        // This is a third of the disc's diameter, drawn as 2 * mCircleRadius minus 20. The icon is
        // a square two-thirds of that wide, centred horizontally and placed a ninth of the
        // diameter below the disc top. Example: mCircleRadius 200 gives a side of ≈ 84.4, with the
        // top edge at mYCenter - 147.8.
        float height_one_third = (mCircleRadius * 2 - 20) / 3;
        float top = mYCenter - mCircleRadius + 10;
        stopwatchRectF.left = mXCenter - height_one_third / 3;
        stopwatchRectF.top = top + height_one_third / 3;
        stopwatchRectF.right = stopwatchRectF.left + height_one_third / 1.5f;
        stopwatchRectF.bottom = stopwatchRectF.top + height_one_third / 1.5f;

        // A null source rect scales the whole bitmap into stopwatchRectF.
        canvas.drawBitmap(stopwatchBitmap, null, stopwatchRectF, null);

    }

    /**
     * The values are stored without a range check; a second above 60 makes the red sweep pass a
     * full circle.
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

    public void setWatt(int watt) {
        mWatt = watt;
        postInvalidate();
    }

}

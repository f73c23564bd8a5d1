/*
 * Draws a column chart over a fixed grid: every column gets a full-height background strip. Each
 * program data entry then becomes that many stacked cells in its column, and the reached data is
 * drawn the same way on top in a third colour. Grid size, colours and gaps come from XML
 * attributes, and the two arrays are supplied at run time.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrera.e_health.R;

public class ProgramView extends View {
	private Paint mPaint;

	private int mColumns;
	private int mRows;

	private float mXDividerWidth;
	private float mYDividerHeight;

	private int mBgColor;
	private int mDefaultBgColor;
	private int mReachedBgColor;

	/**
	 * Each entry is one column's height in cells; with both arrays empty only the background
	 * strips are drawn.
	 */
	private int[] mData = new int[0];
	private int[] mReachedData = new int[0];

	public ProgramView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initAttrs(ctx, attrs);
		initVariable();

	}

	private void initAttrs(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ProgramView, 0, 0);
		mColumns = ta.getInteger(
				R.styleable.ProgramView_pv_custom_grid_columns, 16);
		mRows = ta.getInteger(R.styleable.ProgramView_pv_custom_grid_rows, 12);
		mBgColor = ta.getColor(R.styleable.ProgramView_pv_custom_bg_color,
				0xFF939393);
		mDefaultBgColor = ta.getColor(
				R.styleable.ProgramView_pv_custom_default_bg_color, 0xFF1F2630);
		mReachedBgColor = ta.getColor(
				R.styleable.ProgramView_pv_custom_reached_bg_color, 0xFFFFFFFF);
		mXDividerWidth = ta.getDimension(
				R.styleable.ProgramView_pv_custom_grid_x_divider, 6);
		mYDividerHeight = ta.getDimension(
				R.styleable.ProgramView_pv_custom_grid_y_divider, 6);
		ta.recycle();
	}

	private void initVariable() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int height = getHeight();
		int width = getWidth();

		// Cell sizes are cut to whole pixels. Example: height 600, 12 rows and 6 px gaps give (600
		// - 66)/12 = 44; width 1000 and 16 columns give (1000 - 90)/16 = 56, so column i starts at
		// x = 62*i.
		int grid_height = (int) ((height - mYDividerHeight * (mRows - 1)) / mRows);
		int grid_width = (int) ((width - mXDividerWidth * (mColumns - 1)) / mColumns);

		// 先画grid
		mPaint.setColor(mDefaultBgColor);
		for (int i = 0; i < mColumns; i++) {

			canvas.drawRect(i * (grid_width + mXDividerWidth), 0, i
					* (grid_width + mXDividerWidth) + grid_width, height, mPaint);

		}

		// 再画数据
		mPaint.setColor(mBgColor);
		for (int i = 0; i < mData.length; i++) {
			int dataHeight = mData[i];
			for (int j = 0; j < dataHeight; j++) {
				float startX = i * (grid_width + mXDividerWidth);
				// Cells stack upward from the bottom edge: cell j spans startY - grid_height to
				// startY, so in the example cell 1 covers y 506 to 550.
				float startY = height - j * (grid_height + mYDividerHeight);

				canvas.drawRect(startX, startY - grid_height, startX
						+ grid_width, startY, mPaint);
			}
		}

		// Drawn after the program data so reached cells cover the cells beneath them in the same
		// positions.
		mPaint.setColor(mReachedBgColor);
		for (int i = 0; i < mReachedData.length; i++) {
			int dataHeight = mReachedData[i];
			for (int j = 0; j < dataHeight; j++) {
				float startX = i * (grid_width + mXDividerWidth);
				float startY = height - j * (grid_height + mYDividerHeight);

				canvas.drawRect(startX, startY - grid_height, startX
						+ grid_width, startY, mPaint);
			}

		}
	}

	public int[] getProgramData() {
		return mData;
	}

	/**
	 * A null array is ignored, but a redraw is still posted; postInvalidate lets this be called
	 * from a thread other than the UI thread.
	 */
	public void setProgramData(int[] pv_data) {
		if (null != pv_data) {
			mData = pv_data;
		}
		postInvalidate();
	}

	public int[] getReachedProgramData() {
		return mReachedData;
	}

	public void setReachedProgramData(int[] reach_data) {
		if (null != reach_data) {
			mReachedData = reach_data;
		}
		postInvalidate();
	}

}

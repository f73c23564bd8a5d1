package com.evrera.e_health.fragment;

import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.BarAndLineChartView;

import java.util.HashMap;
import java.util.Map;

public class MapBarLineDataFragment extends BaseFragment {
	private BarAndLineChartView mBarAndLineChartView;
	private Map<Integer, Integer> barMap = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> lineMap = new HashMap<Integer, Integer>();
	private Map<Integer, String> scaleY = new HashMap<Integer, String>();
	private Map<Integer, String> scaleX = new HashMap<Integer, String>();

	private int lastIndex;
	/** 现在所在的大格,每个大格中有20个小格 */
	private static int barLineCount = 0;

	private int[] programData = null;
	private int[] programLineData = null;

	private int state = 0;// 0为电脑控制，1为手动控制

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_map_bar_line;
	}

	@Override
	public void findView(View view) {
		mBarAndLineChartView = (BarAndLineChartView) view
				.findViewById(R.id.mBarAndLineView);

		for (int i = 1; i < 25; i++) {
			scaleY.put(i, i + "");
		}

		for (int i = 1; i < 21; i++) {
			scaleX.put(i, (i + barLineCount * 20) + "");
		}

		// Both arrays need at least 20 entries, or this loop throws an
		// ArrayIndexOutOfBoundsException.
		if (programData != null && programLineData != null) {
			for (int i = 0; i < 20; i++) {
				barMap.put(i + 1, programData[i]);
				lineMap.put(i + 1, programLineData[i]);
			}
		} else {
			for (int i = 0; i < 20; i++) {
				barMap.put(i + 1, 1);
				lineMap.put(i + 1, 0);
			}
		}

		mBarAndLineChartView.setScaleYMap(scaleY);
		mBarAndLineChartView.setScaleXMap(scaleX);
		mBarAndLineChartView.setBarMap(barMap);
		mBarAndLineChartView.setLineMap(lineMap);
	}

	/**
	 * Returns early while the chart view is not yet bound. Column keys run from 1 to 20, one above
	 * the zero-based index.
	 */
	public void setData(int count, int index, int y, int x,
			int preSportTimeMinute, int sportTimeMinute, int sportTimeSecond) {
		if (mBarAndLineChartView == null) {
			return;
		}
		// Seconds between the pre-set minutes and the elapsed time. With 10 pre-set minutes and
		// 3:30 elapsed this gives |600 - 210| = 390.
		int second = Math.abs(preSportTimeMinute * 60
				- (sportTimeMinute * 60 + sportTimeSecond));
		if (state == 1) {
			// In manual mode an index of 20 or more skips the value update but still moves the
			// flashing to index + 1. The index must not be negative, because the map lookup would
			// return null and fail on unboxing.
			if (index < 20) {
				if (y != lineMap.get(index + 1)) {
					lineMap.put(index + 1, y);
					mBarAndLineChartView.setLineMap(lineMap);
				}
				if (x != barMap.get(index + 1)) {
					barMap.put(index + 1, x);
					mBarAndLineChartView.setBarMap(barMap);
				}
			}
			// lastIndex holds the column that is flashing, so the flashing restarts only when the
			// column changes.
			if (lastIndex != index + 1) {
				mBarAndLineChartView.stopFlashing();
				mBarAndLineChartView.startFlashing(index + 1);
				lastIndex = index + 1;
			}
		} else {
			// 按已运动的分钟数定位当前格子
			int minuteIndex = ((second / 60) % 20);
			if (minuteIndex < 20) {
				if (y != lineMap.get(minuteIndex + 1)) {
					lineMap.put(minuteIndex + 1, y);
					mBarAndLineChartView.setLineMap(lineMap);
				}
				if (x != barMap.get(minuteIndex + 1)) {
					barMap.put(minuteIndex + 1, x);
					mBarAndLineChartView.setBarMap(barMap);
				}
			}
			if (lastIndex != minuteIndex + 1) {
				mBarAndLineChartView.stopFlashing();
				mBarAndLineChartView.startFlashing(minuteIndex + 1);
				lastIndex = minuteIndex + 1;
			}
		}
	}

	@Override
	public void initDate() {
	}

	@Override
	public void initView() {

	}

	@Override
	public void setOnClick() {
	}

	public int[] getProgramData() {
		return programData;
	}

	/**
	 * Only findView reads this array, so setting it afterwards does not redraw the chart. The same
	 * applies to setProgramLineData.
	 */
	public void setProgramData(int[] programData) {
		this.programData = programData;
	}

	public int[] getProgramLineData() {
		return programLineData;
	}

	public void setProgramLineData(int[] programLineData) {
		this.programLineData = programLineData;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}

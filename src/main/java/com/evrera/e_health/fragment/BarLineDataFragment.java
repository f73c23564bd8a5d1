/*
 * Chart page that draws 20 columns as bars (rpm) and a line (speed) on a BarAndLineChartView.
 * findView fills the axis labels and starting values, using the program arrays if both were set
 * beforehand and flat defaults otherwise. setData then updates one column per call and moves the
 * flashing marker to it. The column comes either from a program index (state 1) or from the
 * remaining time in minutes (any other state). The maps are kept and handed back to the view after
 * each change.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.BarAndLineChartView;

import java.util.HashMap;
import java.util.Map;

/**
 * 柱状图和线性图数据图表page
 */
public class BarLineDataFragment extends BaseFragment {

    private BarAndLineChartView mBarAndLineChartView;
    /**
     * Keys are column numbers 1 to 20. findView puts every key in, so the get() calls in setData
     * never return null.
     */
    private Map<Integer, Integer> barMap = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> lineMap = new HashMap<Integer, Integer>();
    private Map<Integer, String> scaleY = new HashMap<Integer, String>();
    private Map<Integer, String> scaleX = new HashMap<Integer, String>();
    private int[] programData = null;
    private int[] programLineData = null;

    /**
     * 1 means columns follow the index passed to setData. Any other value means columns follow the
     * remaining minutes.
     */
    private int state = 0;
    /**
     * Starts at 0, which is never a column number, so the first setData call always starts the
     * flashing.
     */
    private int lastIndex;

    /**
     * Static, so it is shared by every instance. It shifts the X labels by 20 per step: with value
     * 1 the labels run 21 to 40.
     */
    private static int barLineCount=0;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_bar_line;
    }

    @Override
    public void findView(View view) {
        mBarAndLineChartView = (BarAndLineChartView) view.findViewById(R.id.mBarAndLineView);

        // Y labels 1 to 24.
        for (int i = 1; i < 25; i++) {
            scaleY.put(i, "" + i);
        }
        for (int i = 1; i < 21; i++) {
            scaleX.put(i, "" + (i + (20 * barLineCount)));
        }
        // Each program array needs at least 20 entries. setProgramData and setProgramLineData only
        // take effect if they are called before findView runs.
        if (programData != null && programLineData != null) {
            for (int i = 0; i < 20; i++) {
                barMap.put(i + 1, programData[i]);
                lineMap.put(i + 1, programLineData[i]);
            }
        } else {
            // With no program, bars start at 1 and the line at 0.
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

    @Override
    public void initView() {

    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initDate() {

    }

    /**
     * Does nothing until findView has created the chart view.
     */
    public void setData(int program, int index, int speed, int rpm, int totalMinute, int minute, int second) {
        if(mBarAndLineChartView==null){
            return;
        }
        // remaining time in seconds
        int totalTime = Math.abs((totalMinute * 60) - (minute * 60 + second));
        // An index of 20 or more changes no data but still moves the flash to column index+1.
        if (state == 1) {
            if (index < 20) {
                // The line value is handed back to the view only when it changed, which avoids
                // redrawing on repeated samples.
                if (speed != lineMap.get(index + 1)) {
                    lineMap.put(index + 1, speed);
                    mBarAndLineChartView.setLineMap(lineMap);
                }
                if (rpm != barMap.get(index + 1)) {
                    barMap.put(index + 1, rpm);
                    mBarAndLineChartView.setBarMap(barMap);
                }
            }
            // The flash is restarted only when the column changes, so repeated calls for the same
            // column leave it running.
            if (lastIndex != index + 1) {
                mBarAndLineChartView.stopFlashing();
                mBarAndLineChartView.startFlashing(index + 1);
                lastIndex = index + 1;
            }
        } else {
            int remainingMinute = totalTime / 60;
            // Example: 1050 s gives remainingMinute 17, so column 18. The modulo keeps
            // minuteIndex in 0..19.
            int minuteIndex = remainingMinute % 20;
            if (minuteIndex < 20) {
                // Same update rule as the indexed branch, but keyed by the minute column.
                if (speed != lineMap.get(minuteIndex + 1)) {
                    lineMap.put(minuteIndex + 1, speed);
                    mBarAndLineChartView.setLineMap(lineMap);
                }
                if (rpm != barMap.get(minuteIndex + 1)) {
                    barMap.put(minuteIndex + 1, rpm);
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

    public int[] getProgramData() {
        return programData;
    }

    /**
     * Stored by reference. It is read only in findView.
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

    /**
     * Can be switched between calls. The next setData call uses the new mode.
     */
    public void setState(int state) {
        this.state = state;
    }

}

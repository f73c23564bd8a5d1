/*
 * Shows the current level and incline in a settings bar and lets the user change either one in a
 * popup. The popup holds a seek bar, minus and plus buttons and a text label that slides along
 * with the thumb. Tapping a bar item selects it and calls showBarPopWindow with its mode. Each
 * change the user makes goes through showSeekBarValue, which moves the label and reports the new
 * value to the CallBack. The maxima and current values come from setLevelValue, setInclineValue
 * and BluetoothEvent updates, and they only seed the next popup. findView must run before
 * setOnClick and before any popup opens, since both use the views it looks up.
 */
package com.evrera.e_health.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.houwei.utils.view.ScreenUtils;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.view.TextMoveLayout;

public class QuickStartInclineSeekBarFragment extends BaseFragment {

    public final static int SETTING_LEVEL_MODE = 0;
    public final static int SETTING_INCLINE_MODE = 1;

    private CallBack mCallBack;

    private TextView mMoveTextView;
    private TextView mValueWideTextView;
    private SeekBar seekbar;
    private TextView mTitleTextView;
    private TextMoveLayout textLayout;
    private ImageButton mReduceButton;
    private ImageButton mAddButton;
    private float moveStep;
    private int sreenWidth;
    private ViewGroup.LayoutParams layoutParams;
    private PopupWindow window;

    private RelativeLayout mSettingBarLayout;
    private TextView mLevelValue, mInclineValue;
    private LinearLayout mLevelLayout, mInclineLayout;


    /**
     * Level is shown as 1..levelMax and incline as 0..inclineMax; these defaults hold until
     * setLevelValue or setInclineValue replaces them.
     */
    private int levelMax = 2;  // 默认参数，最大速度模式
    private int inclineMax = 12;
    /**
     * Starting values for the next popup; a popup already open keeps the progress it was built
     * with.
     */
    private int currentLevelValue = 1;
    private int currentInclineValue = 0;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_quick_start_incline_seek_bar;
    }

    @Override
    public void findView(View inflateView) {
        mSettingBarLayout = (RelativeLayout) inflateView.findViewById(R.id.mSettingBarLayout);
        mLevelValue = (TextView) inflateView.findViewById(R.id.mLevelValue);
        mInclineValue = (TextView) inflateView.findViewById(R.id.mInclineValue);
        mLevelLayout = (LinearLayout) inflateView.findViewById(R.id.mLevelLayout);
        mInclineLayout = (LinearLayout) inflateView.findViewById(R.id.mInclineLayout);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setOnClick() {
        mLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLevelLayout.setSelected(true);
                mInclineLayout.setSelected(false);
                showBarPopWindow(SETTING_LEVEL_MODE);
            }
        });
        mInclineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLevelLayout.setSelected(false);
                mInclineLayout.setSelected(true);
                showBarPopWindow(SETTING_INCLINE_MODE);
            }
        });
    }

    @Override
    public void initDate() {

    }

    /**
     * Each call inflates a new popup and reassigns the shared view fields, sreenWidth and
     * moveStep, so showSeekBarValue always works on the popup opened last. mode picks the range,
     * title and callback that apply, and the listeners set up here capture it.
     */
    public void showBarPopWindow(final int mode) {
        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.pop_level_incline_layout, null);
        mTitleTextView = (TextView) layoutView.findViewById(R.id.mTitleTextView);
        mValueWideTextView = (TextView) layoutView.findViewById(R.id.mValueWideTextView);
        seekbar = (SeekBar) layoutView.findViewById(R.id.seekbar);
        textLayout = (TextMoveLayout) layoutView.findViewById(R.id.textLayout);
        mReduceButton = (ImageButton) layoutView.findViewById(R.id.mReduceButton);
        mAddButton = (ImageButton) layoutView.findViewById(R.id.mAddButton);

        // 屏幕宽度
        sreenWidth = ScreenUtils.getScreenWidth(getActivity()) - 10;
        // The label is added with the full usable width and a height of 50 px; layout() later sets
        // its left edge to slide it, always with top 20 and bottom 80.
        mMoveTextView = new TextView(getActivity());
        mMoveTextView.setTextSize(16);
        mMoveTextView.setTextColor(Color.BLACK);
        layoutParams = new ViewGroup.LayoutParams(sreenWidth, 50);
        textLayout.addView(mMoveTextView, layoutParams);
        // A transparent background together with focusable and outside-touchable lets a tap
        // outside the popup dismiss it. That fires the dismiss listener below, which clears both
        // selections.
        window = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAtLocation(mSettingBarLayout, Gravity.CENTER, 0, 100);
        window.showAsDropDown(mSettingBarLayout, 0, 20);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mLevelLayout.setSelected(false);
                mInclineLayout.setSelected(false);
            }
        });
        // Uses the max that the mode's setMax below gives the bar. The int division runs before
        // the 0.7, e.g. width 1070 and max 12 give 89 * 0.7 = 62.3 px per step.
        moveStep = (float) (sreenWidth / (mode == SETTING_LEVEL_MODE ? levelMax - 1 : inclineMax) * 0.7);
        switch (mode) {
            case SETTING_LEVEL_MODE:
                mTitleTextView.setText(R.string.level);
                mValueWideTextView.setText("1~" + levelMax);
                // Level is stored 1-based but the bar starts at 0, e.g. levelMax 10 and
                // currentLevelValue 4 give bar max 9, progress 3 and label text 4.
                seekbar.setMax(levelMax - 1);
                seekbar.setProgress(currentLevelValue - 1);
                mMoveTextView.layout((int) (seekbar.getProgress() * moveStep), 20, sreenWidth, 80);
                mMoveTextView.setText("" + (seekbar.getProgress() + 1));
                break;
            case SETTING_INCLINE_MODE:
                mTitleTextView.setText(R.string.incline);
                mValueWideTextView.setText("0~" + inclineMax);
                // Incline maps straight onto progress, from 0 to inclineMax.
                seekbar.setMax(inclineMax);
                seekbar.setProgress(currentInclineValue);
                mMoveTextView.layout((int) (seekbar.getProgress() * moveStep), 20, sreenWidth, 80);
                mMoveTextView.setText("" + seekbar.getProgress());
                break;
        }

        // Only drags report here. The buttons set progress themselves, which arrives with fromUser
        // false, and then call showSeekBarValue directly, so each change is reported once.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("seekBar", "" + progress + "   moveStep: " + moveStep + "progressxx: " + progress * moveStep);
                if (fromUser) showSeekBarValue(mode, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the lower end, as the add button guards the upper, so a tap at an end
                // reports nothing.
                if (seekbar.getProgress() > 0) {
                    seekbar.setProgress(seekbar.getProgress() - 1);
                    showSeekBarValue(mode, seekbar.getProgress());
                }
            }
        });
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekbar.getProgress() < seekbar.getMax()) {
                    seekbar.setProgress(seekbar.getProgress() + 1);
                    showSeekBarValue(mode, seekbar.getProgress());
                }
            }
        });
    }

    /**
     * Places the label progress * moveStep from the left and turns progress back into the mode's
     * value: progress + 1 for level, progress itself for incline. The callback is skipped while
     * none is set.
     */
    public void showSeekBarValue(int mode, int progress) {
        mMoveTextView.layout((int) (progress * moveStep), 20, sreenWidth, 80);
        switch (mode) {
            case SETTING_LEVEL_MODE:
                mMoveTextView.setText("" + (progress + 1) + "");
                if (mCallBack != null) mCallBack.onProgressLevelChanged(progress + 1);
                break;
            case SETTING_INCLINE_MODE:
                mMoveTextView.setText("" + progress + "");
                if (mCallBack != null) mCallBack.onProgressInclineChanged(progress);
                break;
        }
    }

    /**
     * SeekBar进度值改变回调
     */
    public interface CallBack {
        /**
         * Receives a level in 1..levelMax.
         */
        void onProgressLevelChanged(int level);

        /**
         * Receives an incline in 0..inclineMax.
         */
        void onProgressInclineChanged(int incline);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 设置跑步机最大速度模式的值
     *
     * @param levelMax 最大速度模式值
     */
    public void setLevelValue(int levelMax, int currentspeedLevel) {
        // Only stores the values. The level bar takes levelMax - 1 as its max and this level as
        // its start the next time its popup opens.
        this.currentLevelValue = currentspeedLevel;
        this.levelMax = levelMax;
    }

    /**
     * Stored like the level values, for the incline popup opened next.
     */
    public void setInclineValue(int inclineMax, int currentInclineValue) {
        this.currentInclineValue = currentInclineValue;
        this.inclineMax = inclineMax;
    }

    /**
     * Device updates refresh the numbers shown in the settings bar and the starting values of the
     * next popup; an open seek bar is not moved.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                currentInclineValue = event.sportData.getIncline();
                currentLevelValue = event.sportData.getLevel();
                mLevelValue.setText("" + currentLevelValue);
                mInclineValue.setText("" + currentInclineValue);
                break;
            default:
                break;
        }
    }
}

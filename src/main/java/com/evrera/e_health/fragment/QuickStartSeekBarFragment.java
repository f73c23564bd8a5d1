/*
 * Shows one seek bar for a level from 1 to levelMax, stored as progress 0 to levelMax - 1, with
 * minus and plus buttons and a text label that slides along with the thumb. User changes go
 * through showSeekBarValueChange, which moves the label and reports the level to the CallBack.
 * BluetoothEvent updates move the bar without reporting. When isChangeValue is false the fragment
 * only displays; setIsChangeValue must be called before initView and setOnClick, as both read it
 * once. setMaxValue may come before the views exist, and initView then applies the stored
 * levelMax.
 */
package com.evrera.e_health.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.houwei.utils.view.ScreenUtils;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.util.L;
import com.evrera.e_health.view.TextMoveLayout;

public class QuickStartSeekBarFragment extends BaseFragment {

    private TextMoveLayout textLayout;
    private SeekBar seekbar;
    private TextView mMoveTextView;
    private ImageButton mReduceButton;
    private ImageButton mAddButton;

    private CallBack mCallBack;

    private int levelMax = 2;  // 默认参数，最大速度模式
    private float moveStep;
    private int sreenWidth;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * When false, the buttons are hidden and get no listeners, and touches on the seek bar are
     * swallowed.
     */
    private boolean isChangeValue = true;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_quick_start_seek_bar;
    }

    @Override
    public void findView(View inflateView) {
        textLayout = (TextMoveLayout) inflateView.findViewById(R.id.textLayout);
        seekbar = (SeekBar) inflateView.findViewById(R.id.seekbar);
        mReduceButton = (ImageButton) inflateView.findViewById(R.id.mReduceButton);
        mAddButton = (ImageButton) inflateView.findViewById(R.id.mAddButton);
    }

    @Override
    public void initView() {
        // Applies a levelMax given before the views existed. moveStep here uses whatever
        // sreenWidth holds at that moment, and onActivityCreated computes it again from the screen
        // width.
        setMaxValue(levelMax);
        if (!isChangeValue) {
            mReduceButton.setVisibility(View.INVISIBLE);
            mAddButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 屏幕宽度
        sreenWidth = ScreenUtils.getScreenWidth(getActivity());
        mMoveTextView = new TextView(getActivity());
        mMoveTextView.setTextSize(16);
        layoutParams = new ViewGroup.LayoutParams(sreenWidth, 50);
        textLayout.addView(mMoveTextView, layoutParams);
        mMoveTextView.layout(0, 20, sreenWidth, 80);
        // Falls back to 20 steps if no positive max has been set yet.
        if (seekbar.getMax() <= 0) {
            seekbar.setMax(20);
        }
        // Later setMaxValue calls compute it again. Int division first, e.g. width 1080 and max 19
        // give 56 * 0.7 = 39.2 px per step.
        moveStep = (float) (sreenWidth / seekbar.getMax() * 0.7);  // 计算文字偏移量
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                L.e(progress + "    " + moveStep + "    " + sreenWidth);
                if (fromUser) showSeekBarValueChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void setOnClick() {
        if (isChangeValue) {
            mReduceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SeekBar clamps progress at 0, so no lower check is needed.
                    seekbar.setProgress(seekbar.getProgress() - 1);
                    showSeekBarValueChange(seekbar.getProgress());
                }
            });

            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SeekBar also clamps at its max, so a tap at the top reports the same level
                    // again.
                    seekbar.setProgress(seekbar.getProgress() + 1);
                    showSeekBarValueChange(seekbar.getProgress());
                }
            });
        }

        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the thumb can't be dragged while
                // isChangeValue is false.
                return !isChangeValue;
            }
        });
    }

    @Override
    public void initDate() {

    }

    /**
     * 改变SeekBar值回调
     *
     * @param progress 进度
     */
    public void showSeekBarValueChange(int progress) {
        // Label text and callback value are the 1-based level, e.g. progress 0 shows and reports
        // 1.
        mMoveTextView.layout((int) (progress * moveStep), 20, sreenWidth, 80);
        mMoveTextView.setText("" + (progress + 1));
        if (mCallBack != null) mCallBack.onProgressChanged(progress + 1);
    }

    /**
     * Only acts while the fragment is visible. setProgress here comes with fromUser false, so
     * device levels are shown but not sent back to the CallBack.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // Device levels are 1-based, hence the - 1.
                if (isVisible()) {
                    int levelValue = event.sportData.getLevel();
                    Log.e("levelValue", levelValue + "");
                    seekbar.setProgress(levelValue - 1);
                    mMoveTextView.layout((int) ((levelValue - 1) * moveStep), 20, sreenWidth, 80);
                    mMoveTextView.setText("" + (levelValue));
                }
                break;
            default:
                break;
        }
    }

    /**
     * SeekBar进度值改变回调
     */
    public interface CallBack {
        void onProgressChanged(int level);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 设置跑步机最大速度模式的值
     *
     * @param levelMax 最大速度模式值
     */
    public void setMaxValue(int levelMax) {
        this.levelMax = levelMax;
        if (seekbar != null) {
            // A levelMax of 1 or less leaves the bar's max as it was; otherwise, e.g., levelMax 20
            // gives max 19.
            if (this.levelMax > 1) seekbar.setMax(this.levelMax - 1);
            moveStep = (float) (sreenWidth / seekbar.getMax() * 0.7);
        }
    }

    public void setIsChangeValue(boolean isChangeValue) {
        this.isChangeValue = isChangeValue;
    }
}

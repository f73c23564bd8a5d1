/*
 * Shows a stroke count beside a frame animation of a rowing machine, which callers start and stop.
 * setStrokes may be called before the views exist; the value is kept and shown in initView.
 */
package com.evrera.e_health.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;

public class RowingMachineImageFragment extends BaseFragment {

    private TextView mStrokesTextView;
    private ImageView mImageView;

    private int mStrokes;
    private AnimationDrawable mAnimationDrawable;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_rowing_machine_image;
    }

    @Override
    public void findView(View inflateView) {
        mImageView = (ImageView) inflateView.findViewById(R.id.mImageView);
        mStrokesTextView = (TextView) inflateView.findViewById(R.id.mStrokesTextView);
    }

    @Override
    public void initView() {
        setStrokes(mStrokes);
        mImageView.setImageResource(R.drawable.anim_rowing_machine);
        // Reads back the drawable set just above as the animation; start and stop do nothing until
        // this has run.
        mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
        AppContext.getInstance().setNumTextTypeface(mStrokesTextView);
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initDate() {

    }

    public void setStrokes(int strokes) {
        mStrokes = strokes;
        if (mStrokesTextView != null) {
            mStrokesTextView.setText("" + mStrokes);
        }
    }

    public void start() {
        if (mAnimationDrawable != null) {
            // The isRunning checks here and in stop make repeated start or stop calls do nothing.
            if (!mAnimationDrawable.isRunning()) mAnimationDrawable.start();
        }
    }

    public void stop() {
        if (mAnimationDrawable != null) {
            if (mAnimationDrawable.isRunning()) mAnimationDrawable.stop();
        }
    }
}

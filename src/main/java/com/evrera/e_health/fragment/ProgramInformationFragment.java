/*
 * Shows a program profile and its reached part through a ProgramView, together with a zero-padded
 * minute:second text. The setters store their values and forward them when the views exist, and
 * initDate replays the stored values. The time is replayed only after both parts have been set.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.ProgramView;

public class ProgramInformationFragment extends BaseFragment {
	private ProgramView mProgramView;
	private TextView mTextView;
	private int[] mProgramData;
	private int[] mReachedProgramData;
	/**
	 * -1 marks a time that has not been set yet, so initDate replays the time only when both the
	 * minute and the second have been given.
	 */
	private int mMinute = -1;
	private int mSecond = -1;

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_program_information;
	}

	@Override
	public void findView(View view) {
		mProgramView = (ProgramView) view.findViewById(R.id.mProgramView);
		mTextView = (TextView) view.findViewById(R.id.mTextView);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initDate() {
		if (mProgramData != null) {
			mProgramView.setProgramData(mProgramData);
		}
		if (mReachedProgramData != null) {
			mProgramView.setReachedProgramData(mReachedProgramData);
		}
		if (mMinute != -1 && mSecond != -1) {
			setTime(mMinute, mSecond);
		}
	}

	@Override
	public void setOnClick() {
	}

	public void setProgramData(int[] data) {
		mProgramData = data;
		if (mProgramView != null) {
			mProgramView.setProgramData(mProgramData);
		}
	}

	public void setReachProgramData(int[] data) {
		mReachedProgramData = data;
		if (mProgramView != null) {
			mProgramView.setReachedProgramData(mReachedProgramData);
		}
	}

	/**
	 * Reads from the view rather than from the field, so this throws a NullPointerException before
	 * findView. getReachedProgramData behaves the same way.
	 */
	public int[] getProgramData() {
		return mProgramView.getProgramData();
	}

	public int[] getReachedProgramData() {
		return mProgramView.getReachedProgramData();
	}

	public void setTime(int minute, int second) {
		mMinute = minute;
		mSecond = second;
		if (mTextView != null) {
			// Each part under 10 gets a leading zero, so 5 and 7 show as 05:07, while 12 and 30
			// show as 12:30.
			mTextView
					.setText(new StringBuilder()
							.append(minute >= 10 ? minute : ("0" + minute))
							.append(":")
							.append(second >= 10 ? second : ("0" + second))
							.toString());
		}
	}
}

/*
 * Displays a score as a row of up to six medal images. findView collects the medals into an
 * ordered list, and both initView and setScore call refreshView, which shows the first mScore
 * medals and hides the rest. A score set before the view exists is kept in mScore and applied when
 * initView runs.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.ImageView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SportResultScoreFragment extends BaseFragment {

    /**
     * Stays empty until findView fills it, so a refresh before then changes no views.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    private ImageView mMedalImageView1;
    private ImageView mMedalImageView2;
    private ImageView mMedalImageView3;
    private ImageView mMedalImageView4;
    private ImageView mMedalImageView5;
    private ImageView mMedalImageView6;
    /**
     * Not clamped: any value of six or more shows every medal, and zero or a negative value hides
     * them all.
     */
    private int mScore = 0;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_sport_result_score;
    }

    @Override
    public void findView(View mainView) {
        mMedalImageView1 = (ImageView) mainView.findViewById(R.id.mMedalImageView1);
        mMedalImageView2 = (ImageView) mainView.findViewById(R.id.mMedalImageView2);
        mMedalImageView3 = (ImageView) mainView.findViewById(R.id.mMedalImageView3);
        mMedalImageView4 = (ImageView) mainView.findViewById(R.id.mMedalImageView4);
        mMedalImageView5 = (ImageView) mainView.findViewById(R.id.mMedalImageView5);
        mMedalImageView6 = (ImageView) mainView.findViewById(R.id.mMedalImageView6);

        // List order decides which medals appear: the medal at index i is visible only while i <
        // mScore. A recreated view replaces the medals of the one before.
        imageViewList.clear();
        imageViewList.add(mMedalImageView1);
        imageViewList.add(mMedalImageView2);
        imageViewList.add(mMedalImageView3);
        imageViewList.add(mMedalImageView4);
        imageViewList.add(mMedalImageView5);
        imageViewList.add(mMedalImageView6);
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initView() {
        refreshView();
    }

    @Override
    public void initDate() {

    }

    /**
     * Stores the score first, so the value survives even if no view is bound yet and getScore
     * returns it either way.
     */
    public void setScore(int mScore) {
        this.mScore = mScore;

        refreshView();
    }

    private void refreshView() {
        for (int i = 0; i < imageViewList.size(); i++) {
            // Example: with mScore 3, indices 0 to 2 pass and become visible, and indices 3 to 5
            // are set to GONE, so they take no layout space.
            if (i < mScore) {
                imageViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                imageViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    public int getScore() {
        return mScore;
    }
}

package com.evrera.e_health.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the current page at full size and shrinks the pages beside it.
 */
public class ScalePagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.min(1, Math.abs(position)));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}

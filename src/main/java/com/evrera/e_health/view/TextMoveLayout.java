/*
 * A ViewGroup with only the platform constructors and an empty onLayout.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class TextMoveLayout extends ViewGroup {
    public TextMoveLayout(Context context) {
        super(context);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Laying out nothing here leaves each child with its existing bounds, which are all zero for a
     * new child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}

/*
 * Caches a header row's views so that recycled header views skip the findViewById lookups.
 */
package com.evrera.e_health.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Description   头部信息
 */

class HeaderViewHolder {
    LinearLayout mSportIconLayout;
    TextView tvHeader;
}

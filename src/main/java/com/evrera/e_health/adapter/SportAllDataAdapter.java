/*
 * Groups SportData records into sticky-header sections keyed by start time formatted as HH:mm:ss.
 * Only neighbouring records with the same formatted time share a section. notifyDataSetChanged
 * rebuilds the section start positions and then the header strings before telling the list to
 * refresh. The SectionIndexer methods use both arrays, so they rely on that call having run at
 * least once. Each header shows one device icon for the record's etype and its start time.
 */
package com.evrera.e_health.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.SportData;

import java.util.ArrayList;
import java.util.List;

import com.joanzapata.android.QuickAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Description   通用的历史数据记录适配器
 */

public abstract class SportAllDataAdapter extends QuickAdapter<SportData> implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * The HH:mm:ss text of each section's first record, in the same order as sectionIndices.
     */
    private String[] sectionHeaders;
    /**
     * The list position where each section starts, in ascending order, beginning at 0 when data is
     * present.
     */
    private int[] sectionIndices;
    private LayoutInflater layoutInflater;

    public SportAllDataAdapter(Context context, final int layoutResId, final List<SportData> data) {
        super(context, layoutResId, data);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Indices must be built first, because getSectionHeaders reads the sectionIndices field.
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
        super.notifyDataSetChanged();
    }

    /**
     * Scans in order and starts a new section wherever the formatted time differs from the
     * previous record's. For example, the times 08:00:00, 08:00:00, 09:15:00, 08:00:00 give [0, 2,
     * 3], because a repeated time that is not adjacent opens a new section.
     */
    private int[] getSectionIndices() {
        if (data == null || data.size() == 0) {
            return new int[0];
        }
        List<Integer> sectionIndices = new ArrayList<>();
        String lastGtime = Utils.millisToStringDate(data.get(0).getStartTime(), "HH:mm:ss");
        sectionIndices.add(0);
        for (int i = 1; i < data.size(); i++) {
            String gtime = Utils.millisToStringDate(data.get(i).getStartTime(), "HH:mm:ss");
            if (!gtime.equals(lastGtime)) {
                lastGtime = gtime;
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Builds one header per section from the first record of that section.
     */
    private String[] getSectionHeaders() {
        if (data == null || data.size() == 0) {
            return new String[0];
        }
        String[] sections = new String[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            sections[i] = Utils.millisToStringDate(data.get(sectionIndices[i]).getStartTime(), "HH:mm:ss");
        }
        return sections;
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    /**
     * Returns the section before the first start that lies beyond the position. With [0, 2, 3],
     * position 1 gives 0 and position 5 gives 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_sport_all_data_count_header, null);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.textView);
            holder.mSportIconLayout = (LinearLayout) convertView.findViewById(R.id.mSportIconLayout);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // 添加该条记录所做运动的icon
        holder.mSportIconLayout.removeAllViews();
        // Icon sizes are in dp and are converted with the screen density; at density 2 that is
        // 56x72 px with a 10 px end margin.
        DisplayMetrics dm = convertView.getResources().getDisplayMetrics();
        int width = (int) (28 * dm.density);
        int height = (int) (36 * dm.density);
        int margin = (int) (5 * dm.density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMarginEnd(margin);

        int type = data.get(position).getEtype();
        ImageView imageView = new ImageView(convertView.getContext());
        imageView.setImageResource(Constant.DeviceIcons.icons.get(type));
        imageView.setBackground(convertView.getResources().getDrawable(R.drawable.bg_device_item));
        imageView.setLayoutParams(layoutParams);
        holder.mSportIconLayout.addView(imageView);
        holder.tvHeader.setText(Utils.millisToStringDate(data.get(position).getStartTime(), "HH:mm:ss"));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            return data.get(position).getStartTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

}

/*
 * Groups SportDataCount rows into sticky-header sections by their gtime string, starting a new
 * section each time gtime changes from the previous row. notifyDataSetChanged recomputes the
 * section starts and then their header strings before refreshing the list, and the SectionIndexer
 * methods answer from those arrays. Headers show only text, which is gtime passed through the
 * subclass's formatTimeHeaderString.
 */
package com.evrera.e_health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.entity.SportDataCount;

import java.util.ArrayList;
import java.util.List;

import com.joanzapata.android.QuickAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Description   运动数据的时间分页适配器
 */

public abstract class SportDataCountAdapter extends QuickAdapter<SportDataCount> implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * The gtime of each section's first row, parallel to sectionIndices.
     */
    private String[] sectionHeaders;
    /**
     * The ascending start position of each section.
     */
    private int[] sectionIndices;
    private LayoutInflater layoutInflater;

    public SportDataCountAdapter(Context context, final int layoutResId, final List<SportDataCount> data) {
        super(context, layoutResId, data);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Order matters here, because getSectionHeaders reads the sectionIndices field set on this
        // line.
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
        super.notifyDataSetChanged();
    }

    /**
     * Records index 0 and then every index whose gtime differs from the previous row's. For
     * example, x, y, y, x gives [0, 1, 3].
     */
    private int[] getSectionIndices() {
        if (data == null || data.size() == 0) {
            return new int[0];
        }
        List<Integer> sectionIndices = new ArrayList<>();
        String lastGtime = data.get(0).getGtime();
        sectionIndices.add(0);
        for (int i = 1; i < data.size(); i++) {
            String gtime = data.get(i).getGtime();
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

    private String[] getSectionHeaders() {
        if (data == null || data.size() == 0) {
            return new String[0];
        }
        String[] sections = new String[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            sections[i] = data.get(sectionIndices[i]).getGtime();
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
            // This header layout is text only, so the holder's icon layout field is left unset
            // here.
            convertView = layoutInflater.inflate(R.layout.item_sport_data_count_header, null);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.tvHeader.setText(formatTimeHeaderString(data.get(position).getGtime()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            return Long.parseLong(data.get(position).getGtime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Maps a raw gtime to the header's display text.
     */
    public abstract String formatTimeHeaderString(String time);

}

/*
 * Groups SportAllDataCount rows into sticky-header sections by their gtime string, so consecutive
 * rows with equal gtime share one section. notifyDataSetChanged rebuilds the section start
 * positions and then the header strings from them before refreshing the list. The SectionIndexer
 * methods read those arrays. Each header lists one device icon per entry in the row's types and
 * shows gtime as formatted by the subclass's formatTimeHeaderString.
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

import com.evrera.e_health.R;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.SportAllDataCount;

import java.util.ArrayList;
import java.util.List;

import com.joanzapata.android.QuickAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class SportAllDataCountAdapter extends QuickAdapter<SportAllDataCount> implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * The gtime of each section's first row, kept parallel to sectionIndices.
     */
    private String[] sectionHeaders;
    /**
     * The start position of each section, ascending from 0.
     */
    private int[] sectionIndices;
    private LayoutInflater layoutInflater;

    public SportAllDataCountAdapter(Context context, final int layoutResId, final List<SportAllDataCount> data) {
        super(context, layoutResId, data);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are built from sectionIndices, so indices are computed first.
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
        super.notifyDataSetChanged();
    }

    /**
     * A new section starts wherever gtime differs from the previous row's. For example, gtimes a,
     * a, b, b, c give [0, 2, 4].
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

    /**
     * Takes the gtime of the first row in each section.
     */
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
            convertView = layoutInflater.inflate(R.layout.item_sport_all_data_count_header, null);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.textView);
            holder.mSportIconLayout = (LinearLayout) convertView.findViewById(R.id.mSportIconLayout);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // 添加这一天所做运动的icon
        holder.mSportIconLayout.removeAllViews();
        // Sizes of 28x36 dp and a 5 dp margin converted to pixels, so density 1.5 gives 42x54 px
        // and 7 px.
        DisplayMetrics dm = convertView.getResources().getDisplayMetrics();
        int width = (int) (28 * dm.density);
        int height = (int) (36 * dm.density);
        int margin = (int) (5 * dm.density);
        // One LayoutParams object is shared by every icon added in the loop below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMarginEnd(margin);

        ArrayList<Integer> types = data.get(position).getTypes();
        // One icon per entry in types, in list order, so a repeated type appears twice.
        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            ImageView imageView = new ImageView(convertView.getContext());
            imageView.setImageResource(Constant.DeviceIcons.icons.get(type));
            imageView.setBackground(convertView.getResources().getDrawable(R.drawable.bg_device_item));
            imageView.setLayoutParams(layoutParams);
            holder.mSportIconLayout.addView(imageView);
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
     * Turns a raw gtime into the text shown in the header; subclasses choose the format.
     */
    public abstract String formatTimeHeaderString(String time);

}

/*
 * Supplies a wheel view with one text row per Integer in the base adapter's list. Each new row is
 * inflated once and tagged with a ViewHolder, and a recycled convertView gets its holder back from
 * the tag.
 */
package com.evrera.e_health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.evrera.e_health.R;

/**
 * 数字滚轮适配器
 *
 */
public class NumberWheelAdapter extends BaseWheelAdapter<Integer> {
    private Context mContext;

    public NumberWheelAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout params come from the wheel's own
            // handling rather than from a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_wheel_view, null);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set through setTag when it was
            // first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // String concatenation turns the Integer into text; a null element is shown as "null".
        holder.textView.setText(mList.get(position) + "");
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
    }
}

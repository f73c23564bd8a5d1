/*
 * Replacement for com.wx.wheelview.widget.WheelView (WheelView by venshine), a library not served
 * by any registry: a small picker that shows the selected item (rows made by a BaseWheelAdapter)
 * with its neighbours above and below. Tapping a row, or setSelection, selects it and tells the
 * OnWheelItemSelectedListener.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends LinearLayout {

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public enum Skin {
        Common, Holo, None
    }

    /**
     * Colours and text sizes (sp); 0 leaves the row's own.
     */
    public static class WheelViewStyle {
        public int backgroundColor;
        public int textColor;
        public int selectedTextColor;
        public float textSize;
        public float selectedTextSize;
    }

    private BaseWheelAdapter<T> mWheelAdapter;
    private List<T> mList;
    private int mSelection;
    private int mWheelSize = 3;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> mOnWheelItemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        if (mList != null) {
            adapter.setData(mList);
        }
        refresh();
    }

    /**
     * The first data keeps a position set before it with setSelection; new data starts at the
     * first item.
     */
    public void setWheelData(List<T> list) {
        mSelection = mList == null ? Math.max(0, Math.min(mSelection, list.size() - 1)) : 0;
        mList = list;
        if (mWheelAdapter != null) {
            mWheelAdapter.setData(list);
        }
        refresh();
    }

    public void setSelection(int selection) {
        mSelection = selection;
        refresh();
        if (mOnWheelItemSelectedListener != null && mList != null && selection >= 0 && selection < mList.size()) {
            mOnWheelItemSelectedListener.onItemSelected(selection, mList.get(selection));
        }
    }

    public T getSelectionItem() {
        return mList == null || mList.isEmpty() ? null : mList.get(mSelection);
    }

    /**
     * The number of rows shown, the selected one in the middle.
     */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        refresh();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        refresh();
    }

    /**
     * This stand-in draws no skin; the style alone decides the look.
     */
    public void setSkin(Skin skin) {
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mOnWheelItemSelectedListener = listener;
    }

    /**
     * Rebuilds the rows around the selection. Rows before the first or after the last item are
     * kept as invisible copies of the first row, so the selected row stays in the middle.
     */
    private void refresh() {
        removeAllViews();
        if (mStyle.backgroundColor != 0) {
            setBackgroundColor(mStyle.backgroundColor);
        }
        if (mWheelAdapter == null || mList == null || mList.isEmpty()) {
            return;
        }
        for (int i = mSelection - mWheelSize / 2; i <= mSelection + mWheelSize / 2; i++) {
            final int position = i;
            boolean exists = position >= 0 && position < mList.size();
            View row = mWheelAdapter.getView(exists ? position : 0, null, this);
            if (exists) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelection(position);
                    }
                });
                TextView text = findTextView(row);
                if (text != null) {
                    boolean selected = position == mSelection;
                    int color = selected ? mStyle.selectedTextColor : mStyle.textColor;
                    float size = selected ? mStyle.selectedTextSize : mStyle.textSize;
                    if (color != 0) {
                        text.setTextColor(color);
                    }
                    if (size != 0) {
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                    }
                }
            } else {
                row.setVisibility(INVISIBLE);
            }
            addView(row);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findTextView(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}

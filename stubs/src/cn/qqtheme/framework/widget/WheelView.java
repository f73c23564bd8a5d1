/*
 * Replacement for cn.qqtheme.framework.widget.WheelView (AndroidPicker), a library not served by
 * any registry: a small picker that shows the selected text item with its neighbours above and
 * below. Tapping a neighbour, or dragging up or down by whole rows, selects another item and
 * tells the OnItemSelectListener; setSelectedIndex selects without telling it.
 */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int selectedIndex);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private List<String> mItems = new ArrayList<>();
    private int mSelectedIndex;
    private int mOffset = 1;
    private int mTextColorNormal = Color.GRAY;
    private int mTextColorFocus = Color.BLACK;
    private OnItemSelectListener mOnItemSelectListener;
    private float mDownY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setItems(String[] items, int selectedIndex) {
        mItems = new ArrayList<>(Arrays.asList(items));
        mSelectedIndex = selectedIndex;
        requestLayout();
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < mItems.size()) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * Colours of the other items and of the selected one.
     */
    public void setTextColor(int normalColor, int focusColor) {
        mTextColorNormal = normalColor;
        mTextColorFocus = focusColor;
        invalidate();
    }

    /**
     * How many items show above and below the selected one.
     */
    public void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return mPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mPaint.measureText(item));
        }
        int width = (int) Math.ceil(textWidth + itemHeight()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * (2 * mOffset + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2f;
        for (int row = -mOffset; row <= mOffset; row++) {
            int index = mSelectedIndex + row;
            if (index < 0 || index >= mItems.size()) {
                continue;
            }
            mPaint.setColor(row == 0 ? mTextColorFocus : mTextColorNormal);
            canvas.drawText(mItems.get(index), getWidth() / 2f, centerY + row * itemHeight() + baseline, mPaint);
        }
        mPaint.setColor(mTextColorFocus);
        canvas.drawLine(0, centerY - itemHeight() / 2, getWidth(), centerY - itemHeight() / 2, mPaint);
        canvas.drawLine(0, centerY + itemHeight() / 2, getWidth(), centerY + itemHeight() / 2, mPaint);
    }

    /**
     * The wheel does not move while the finger is down and there is no fling: the selection
     * changes only on release, by whole rows, unlike the library's wheel, which scrolls with the
     * finger and keeps moving after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                int rows;
                if (Math.abs(dy) < mTouchSlop) {
                    // A tap: the row touched, counted from the middle one.
                    rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                } else {
                    // A drag: the list follows the finger, so dragging up brings later items.
                    rows = -Math.round(dy / itemHeight());
                }
                int index = Math.max(0, Math.min(mItems.size() - 1, mSelectedIndex + rows));
                if (index != mSelectedIndex) {
                    mSelectedIndex = index;
                    invalidate();
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener.onSelected(index);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}

/*
 * Draws a 20-column bar chart with a red polyline over it, both plotted against a 24-step vertical
 * scale, plus optional axis labels and a flashing highlight for one bar. Layout is worked out
 * once, on the first onDraw, from the view size, and every later draw reuses those coordinates.
 * onDraw paints the vertical scale, the horizontal axis, the bars and then the line, so the line
 * sits on top. Data arrives through the four map setters, which keep the caller's map and redraw.
 * startFlashing and stopFlashing drive an endless fade animation whose current value the bar
 * drawing reads as alpha.
 */
package com.evrera.e_health.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class BarAndLineChartView extends View {

    private Paint paint;
    private Paint linePaint;

    /**
     * Gap in pixels that goes with each column; it enters both the column width and every bar's x
     * position.
     */
    private float spaceW = 4;
    private float lineWidth = 2;
    /**
     * Stroke width of the horizontal grid lines, which are drawn at half alpha.
     */
    private float lineYWidth = 1;
    private int flashingColor = Color.parseColor("#FFFFF036");

    private int width;
    private int height;
    private float perW;
    private float perH;
    private float textSize;
    /**
     * axisX is the y coordinate of the horizontal axis (the bar baseline) and axisY is the x
     * coordinate of the vertical axis; both are set in initScalePoints.
     */
    private float axisX;
    private float axisY;
    /**
     * MAX_X is the number of columns, keyed 1..MAX_X in barMap and lineMap; MAX_Y is the top
     * level, so a level indexes scaleY from 0 (baseline) to MAX_Y.
     */
    private final int MAX_X = 20;
    private final int MAX_Y = 24;
    private float[] scaleY = new float[MAX_Y + 1];
    private float[] scaleX = new float[MAX_Y + 1];
    private Map<Integer, String> scaleYMap = new HashMap<Integer, String>();
    private Map<Integer, String> scaleXMap = new HashMap<Integer, String>();
    /**
     * init seeds every column with a bar at level 1 and a line at level 0; the draw code unboxes
     * each entry, so a replacing map needs all MAX_X keys.
     */
    private Map<Integer, Integer> barMap = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> lineMap = new HashMap<Integer, Integer>();

    private Path linePath = new Path();

    // 闪烁变量
    private boolean isFlashing = false;
    /**
     * -1 selects no column; only the column equal to this index is drawn in the flashing colour.
     */
    private int flashingIndex = -1;
    // 透明度
    private float flashingAlpha = 0f;
    private ObjectAnimator animator;

    public BarAndLineChartView(Context context) {
        super(context);
        init();
    }

    public BarAndLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarAndLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isFlashing = false;
        flashingIndex = -1;
        flashingAlpha = 0f;

        paint = new Paint();
        paint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        for (int i = 1; i < MAX_X + 1; i++) {
            barMap.put(i, 1);
            lineMap.put(i, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maybeInit();
        drawScaleY(canvas);
        drawScaleX(canvas);
        drawAllBar(canvas);
        drawLine(canvas);
    }

    /**
     * The body runs only while width is still 0, so later size changes keep the first layout. For
     * a 312 px tall, 400 px wide view: height becomes 260, perH 10, the axis sits at y 240, level
     * 24 at y 0, and perW = (400 - 20 - 80) / 20 = 15.
     */
    private void maybeInit() {
        if (width != 0) return;
        width = getWidth();
        height = getHeight();

        height = (int) (height / 1.2f);

        perH = height / (MAX_Y + 2f);
        textSize = perH / 1.2f;
        initScalePoints();
        // 柱子宽度随视图宽度变化
        perW = (width - perH * 2 - spaceW * MAX_X) / MAX_X;
    }

    /**
     * Level i lies i steps of perH above the axis line; axisY leaves two steps of room on the left
     * for the Y labels.
     */
    private void initScalePoints() {
        axisY = perH * 2;
        axisX = height - perH * 2;
        for (int i = 0; i < scaleY.length; i++) {
            scaleY[i] = axisX - perH * i;
        }
        for (int i = 0; i < scaleX.length; i++) {
            scaleX[i] = axisY + perW * (i - 0.5f) + spaceW * i;
        }
    }

    /**
     * Labels and grid lines are drawn for even levels 2..MAX_Y only; level 0 is skipped because
     * the horizontal axis marks it. Each label's baseline sits one step below its grid line.
     */
    private void drawScaleY(Canvas canvas) {
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        // 主线
        canvas.drawLine(axisY, 0, axisY, axisX, paint);

        for (int i = 0; i < scaleY.length; i++) {
            if (i == 0 || i % 2 != 0) continue;
            String str = scaleYMap.get(i);
            if (!TextUtils.isEmpty(str)) {
                canvas.drawText(str, 2, scaleY[i] + perH, paint);
            }
        }

        paint.setStrokeWidth(lineYWidth);
        paint.setAlpha(127);
        for (int i = 0; i < scaleY.length; i++) {
            if (i == 0 || i % 2 != 0) continue;
            canvas.drawLine(axisY, scaleY[i], width, scaleY[i], paint);
        }
    }

    /**
     * The axis spans exactly MAX_X columns of perW + spaceW each; label keys 1..MAX_Y are read, so
     * keys above MAX_X fall past the last bar.
     */
    private void drawScaleX(Canvas canvas) {
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawLine(axisY, axisX, axisY + perW * MAX_X + spaceW * MAX_X, axisX, paint);
        for (int i = 0; i < scaleX.length; i++) {
            if (i == 0) continue;
            String str = scaleXMap.get(i);
            if (!TextUtils.isEmpty(str)) {
                canvas.drawText(str, axisY + perW * (i - 0.5f) + spaceW * i, axisX + perH + textSize
                        / 2, paint);
            }
        }
    }

    /**
     * Each bar is a line stroked perW wide, so the width is set once before the column loop.
     */
    private void drawAllBar(Canvas canvas) {
        paint.setStrokeWidth(perW);
        for (int i = 1; i < MAX_X + 1; i++) {
            drawBar(canvas, i);
        }
    }

    /**
     * With perW 15, spaceW 4 and axisY 20, column 1 is centred at x 20 + 7.5 + 4 = 31.5. The
     * flashing bar's alpha follows the animator, fading from 255 to 0 each cycle; other bars stay
     * white at half alpha.
     */
    private void drawBar(Canvas canvas, int index) {
        int lev = barMap.get(index);
        float x = axisY + perW * (index - 0.5f) + spaceW * index;
        float y = scaleY[lev];
        float y1 = axisX;
        if (isFlashing && flashingIndex == index) {
            paint.setColor(flashingColor);
            paint.setAlpha((int) (255 * flashingAlpha));
        } else {
            paint.setColor(Color.WHITE);
            paint.setAlpha(127);
        }
        canvas.drawLine(x, y, x, y1, paint);
    }

    /**
     * The path is stroked with linePaint, which keeps its red colour and width from init.
     */
    private void drawLine(Canvas canvas) {
        paint.setAlpha(255);
        paint.setStrokeWidth(lineWidth);
        initLinePath();
        canvas.drawPath(linePath, linePaint);

    }

    /**
     * Levels above MAX_Y are clamped to the top; levels below 0 are not clamped, so they must not
     * occur.
     */
    private void initLinePath() {
        linePath.reset();
        for (int i = 1; i < MAX_X + 1; i++) {
            int lev = lineMap.get(i);
            if (lev > MAX_Y) {
                lev = MAX_Y;
            }
            float x = axisY + perW * (i - 0.5f) + spaceW * i;
            float y = scaleY[lev];
            if (i == 1) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
        }
    }

    public Map<Integer, Integer> getBarMap() {
        return barMap;
    }

    // 传入的map的key [1...MAX_X],0不取, value [0--MAX_Y]
    public void setBarMap(Map<Integer, Integer> barMap) {
        // The map is stored, not copied, so later edits to it show on the next redraw; its values
        // are not clamped and must stay within 0..MAX_Y.
        this.barMap = barMap;
        invalidate();
    }

    public Map<Integer, Integer> getLineMap() {
        return lineMap;
    }

    public void setLineMap(Map<Integer, Integer> lineMap) {
        this.lineMap = lineMap;
        invalidate();
    }

    /**
     * Ignored while a flash runs, so switching bars needs stopFlashing first.
     */
    public void startFlashing(int index) {
        if (isFlashing)
            return;
        isFlashing = true;
        flashingIndex = index;
        startAnimation();
    }

    public void stopFlashing() {
        // isFlashing is cleared before end(), so the final update's redraw already paints the bar
        // in its normal colour.
        isFlashing = false;
        if (animator != null) {
            animator.end();
        }
        invalidate();
    }

    /**
     * The value runs from 1 to 0 over 800 ms and restarts at 1 endlessly (repeat count -1); each
     * update stores it as flashingAlpha and redraws. Later calls restart the same instance.
     */
    private void startAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "flashing", 1f, 0f);
            animator.setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    flashingAlpha = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setRepeatCount(-1);
        }
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A chart put back on screen while still flashing flashes again.
        if (isFlashing) startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator would keep redrawing, and holding, a chart that is off screen.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    public Map<Integer, String> getScaleXMap() {
        return scaleXMap;
    }
    // 传入的map的key [1...MAX_X],0不取
    public void setScaleXMap(Map<Integer, String> scaleXMap) {
        this.scaleXMap = scaleXMap;
        invalidate();
    }

    public Map<Integer, String> getScaleYMap() {
        return scaleYMap;
    }

    // 传入的map的key [0--MAX_Y]
    public void setScaleYMap(Map<Integer, String> scaleYMap) {
        // Only even keys 2..MAX_Y are drawn.
        this.scaleYMap = scaleYMap;
        invalidate();
    }

}

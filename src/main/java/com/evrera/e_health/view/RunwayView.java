/*
 * Draws a stadium-shaped running track and shows progress around one lap. The track is two
 * semicircles joined by two straights, filled with a left-to-right gradient and edged with white
 * lines. An orange stroke and a ring-shaped marker show how far along the current lap hasRun is,
 * and the lap length in metres is printed in the middle. All geometry is computed once, on the
 * first onDraw, from the view size. setHasRun wraps its value by length and redraws, so setLength
 * should be called first for the wrapping to apply.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RunwayView extends View {

    /**
     * A width of 0 means the geometry has not been computed yet; maybeInit checks this.
     */
    private int width;
    /**
     * The height of the drawn track, not of the view: it is capped at width / 2, and the track is
     * drawn from the top edge.
     */
    private int height;
    //圆心Y坐标
    private float centerY;
    //文字X方向的中心坐标
    private float centerX;
    //画笔
    private Paint paint;
    //跑道渐变
    private LinearGradient linearGradient;
    //跑道渐变设置颜色
    private int startColor = Color.parseColor("#FF08516D");
    private int endColor = Color.parseColor("#FF329CD0");
    private int colors[] = {endColor, startColor};
    //圆心X坐标，这里先记录xleft与xRight
    private float centerXleft;
    private float centerXRight;
    //跑道
    private float wayW;
    //线条
    private float strokeW;
    //进度条
    private float progressW;

    /**
     * Bounding squares for the end arcs, centred on centerXleft and centerXRight. They use midR
     * for the track band and progress, bigR for the outer white line and smallR for the inner
     * white line.
     */
    private RectF leftRectF;
    private RectF rightRectF;
    private RectF leftBigStrokeRectF;
    private RectF rightBigStrokeRectF;
    private RectF leftSmallStrokeRectF;
    private RectF rightSmallStrokeRectF;

    /**
     * bigR puts the outer line strokeW/2 inside the track's outer edge, midR runs along the middle
     * of the band, and smallR puts the inner line strokeW/2 inside the band's inner edge.
     */
    private float bigR;
    private float midR;
    private float smallR;
    //直线长度
    private float lineLength;
    //弧线长度
    private float arcLength;
    //一圈总长
    private float sumLength;
    //进度条颜色
    private int progressColor = Color.parseColor("#FFDD551A");

    //跑道一圈的长度
    private float length = 0;
    //当前圈已跑的长度
    private float hasRun = 0;

    public RunwayView(Context context) {
        super(context);
        init();
    }

    public RunwayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RunwayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every draw step sets its own width, shader, colour and style on the one shared paint, so
        // the order here decides which settings drawText inherits.
        maybeInit();
        drawWay(canvas);
        drawStroke(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    /**
     * Runs its body only while width is still 0, so the first non-zero size seen at draw time
     * fixes the geometry. Example with a 1000x300 view: 1000 > 600, so height = 300, wayW = 60,
     * strokeW = 3, progressW = 48, midR = 120, lineLength = 700, arcLength ≈ 377 and sumLength ≈
     * 2154.
     */
    private void maybeInit() {
        if (width != 0) {
            return;//说明初始化完毕
        }
        width = getWidth();
        if (getWidth() > getHeight() * 2) { //说明view很扁，以高为基准
            height = getHeight();
        } else {//否则以宽为基准
            height = getWidth() / 2;
        }
        centerX = width / 2F;
        centerY = height / 2F;
        wayW = height / 5F;
        strokeW = wayW / 20F;
        progressW = wayW - strokeW * 4;
        bigR = (height - strokeW) / 2F;
        midR = (height - wayW) / 2F;
        smallR = height / 2F - wayW + strokeW / 2F;
        // The distance between the two arc centres (width - height/2) - height/2, which is also
        // the length of each straight.
        lineLength = width - height;
        // Half the circumference at the band's middle radius, so sumLength measures a lap along
        // the track's centre line.
        arcLength = (float) (Math.PI * midR);
        sumLength = (lineLength + arcLength) * 2;
        centerXleft = (height / 2F);
        centerXRight = width - height / 2F;

        linearGradient = new LinearGradient(0, height / 2F, width, height / 2F, startColor, endColor, Shader.TileMode.MIRROR);

        leftRectF = new RectF(centerXleft - midR, centerY - midR, centerXleft + midR, centerY + midR);
        rightRectF = new RectF(centerXRight - midR, centerY - midR, centerXRight + midR, centerY + midR);
        leftBigStrokeRectF = new RectF(centerXleft - bigR, centerY - bigR, centerXleft + bigR, centerY + bigR);
        rightBigStrokeRectF = new RectF(centerXRight - bigR, centerY - bigR, centerXRight + bigR, centerY + bigR);
        leftSmallStrokeRectF = new RectF(centerXleft - smallR, centerY - smallR, centerXleft + smallR, centerY + smallR);
        rightSmallStrokeRectF = new RectF(centerXRight - smallR, centerY - smallR, centerXRight + smallR, centerY + smallR);

    }

    //先画跑道的背景
    private void drawWay(Canvas canvas) {
        paint.setStrokeWidth(wayW);
        paint.setShader(linearGradient);
        paint.setStyle(Paint.Style.STROKE);

        // Each arc sweeps one degree past a half circle, so it overlaps the adjoining straight at
        // one joint.
        canvas.drawArc(leftRectF, 89, 181, false, paint);
        canvas.drawArc(rightRectF, -91, 181, false, paint);
        //直道两端各多画一个像素
        canvas.drawLine(height / 2F - 1, wayW / 2F, width - height / 2F + 1, wayW / 2F, paint);
        canvas.drawLine(height / 2F - 1, height - wayW / 2F, width - height / 2F + 1, height - wayW / 2F, paint);
    }

    //画跑道的边框，内外圈
    private void drawStroke(Canvas canvas) {
        paint.setStrokeWidth(strokeW);
        // The shader must be cleared, because drawWay left the gradient on the paint and it would
        // override the white colour.
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        //大圆
        canvas.drawArc(leftBigStrokeRectF, 90, 180, false, paint);
        canvas.drawArc(rightBigStrokeRectF, -90, 180, false, paint);
        canvas.drawLine(height / 2f - 1, strokeW / 2F, width - height / 2F + 1, strokeW / 2F, paint);
        canvas.drawLine(height / 2F - 1, height - strokeW / 2F, width - height / 2F + 1, height - strokeW / 2F, paint);
        //小圆
        canvas.drawArc(leftSmallStrokeRectF, 90, 180, false, paint);
        canvas.drawArc(rightSmallStrokeRectF, -90, 180, false, paint);
        canvas.drawLine(height / 2f - 1, wayW - strokeW / 2F, width - height / 2F + 1, wayW - strokeW / 2F, paint);
        canvas.drawLine(height / 2F - 1, height - wayW + strokeW / 2F, width - height / 2F + 1, height - wayW + strokeW / 2F, paint);
    }

    //画进度
    private void drawProgress(Canvas canvas) {
        // The lap runs along the bottom straight from left to right, up the right arc, along the
        // top straight from right to left, then down the left arc. With the example geometry, the
        // boundaries are lapRatio ≈ 0.325, 0.5 and ≈ 0.825.
        float lapRatio = hasRun / length;//当前圈已跑的比例
        float circleX = 0;
        float circleY = 0;

        paint.setStrokeWidth(progressW);
        paint.setShader(null);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);

        if (lapRatio <= lineLength / sumLength) { //说明还在下边直道
            // The ratio scaling reduces to lapRatio * sumLength, the distance run. For example,
            // 0.15 of a 1302.7 px lap is about 195 px past the start.
            circleX = height / 2F + lapRatio / (lineLength / sumLength) * lineLength + 1F;
            circleY = height - wayW / 2F;
            canvas.drawLine(height / 2F - 1, height - wayW / 2F, circleX, circleY, paint);//下直道
        } else if (lapRatio <= (lineLength + arcLength) / sumLength) { //说明还在右弧道
            canvas.drawLine(height / 2F - 1, height - wayW / 2F, width - height / 2F + 1, height - wayW / 2F, paint);//下直道
            // Example: lapRatio 0.4 gives d = 0.4 * 2154 - 700 ≈ 161.6 and a ≈ 77.2°. The marker
            // then lands at about (850 + 120 * sin 77.2°, 150 + 120 * cos 77.2°) ≈ (967, 177).
            float d = (lapRatio - lineLength / sumLength) / (arcLength / sumLength) * arcLength;//跑的长度
            float a = d / arcLength * 180;//圆心角
            // A start of 90° is the bottom of the circle, and a negative sweep goes anticlockwise
            // on screen, so the stroke climbs the right side.
            canvas.drawArc(rightRectF, 90, -a, false, paint);
            if (a < 90) {
                // At a = 0 this gives (centerXRight, centerY + midR), which equals the end of the
                // bottom straight at height - wayW / 2.
                circleX = (float) (centerXRight + midR * Math.sin(a / 180 * Math.PI));
                circleY = (float) (centerY + midR * Math.cos(a / 180 * Math.PI));
            } else if (a == 90) {
                circleX = centerXRight + midR;
                circleY = centerY;
            } else {
                circleX = (float) (centerXRight + midR * Math.cos((a - 90) / 180 * Math.PI));
                circleY = (float) (centerY - midR * Math.sin((a - 90) / 180 * Math.PI));
            }
        } else if (lapRatio <= (2 * lineLength + arcLength) / sumLength) {//上直道
            canvas.drawLine(height / 2F - 1, height - wayW / 2F, width - height / 2F + 1, height - wayW / 2F, paint);//下直道
            canvas.drawArc(rightRectF, -90, 180, false, paint);
            float d = (lapRatio - (lineLength + arcLength) / sumLength) / (lineLength / sumLength) * lineLength;//跑的长度
            circleX = width - height / 2F - d;
            circleY = wayW / 2F;
            canvas.drawLine(width - height / 2F - d, wayW / 2F, width - height / 2F + 1, wayW / 2F, paint);//上直道
        } else {//继续在弧道
            canvas.drawLine(height / 2F - 1, height - wayW / 2F, width - height / 2F + 1, height - wayW / 2F, paint);//下直道
            canvas.drawArc(rightRectF, -90, 180, false, paint);
            canvas.drawLine(height / 2F - 1, wayW / 2F, width - height / 2F + 1, wayW / 2F, paint);//上直道
            float d = (lapRatio - (2 * lineLength + arcLength) / sumLength) / (arcLength / sumLength) * arcLength;//跑的长度
            float a = d / arcLength * 180;//圆心角
            // A start of -90° is the top of the circle, and the negative sweep carries the stroke
            // down the left side back toward the start.
            canvas.drawArc(leftRectF, -90, -a, false, paint);
            if (a < 90) {
                circleX = (float) (centerXleft - midR * Math.sin(a / 180 * Math.PI));
                circleY = (float) (centerY - midR * Math.cos(a / 180 * Math.PI));
            } else if (a == 90) {
                circleX = centerXleft - midR;
                circleY = centerY;
            } else {
                circleX = (float) (centerXleft - midR * Math.cos((a - 90) / 180 * Math.PI));
                circleY = (float) (centerY + midR * Math.sin((a - 90) / 180 * Math.PI));
            }
        }
        // The filled disc is progressW wide, and a smaller white disc is drawn over it, leaving a
        // ring. With the example geometry, that is radius 24 over radius 19.5, a 4.5 px orange
        // rim.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(circleX, circleY, progressW / 2F, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(circleX, circleY, progressW / 2F - strokeW * 1.5f, paint);
    }

    //中间
    private void drawText(Canvas canvas) {
        // No style or shader is set here; the text relies on drawProgress having left the paint in
        // FILL style with no shader.
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height / 4F);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The cast truncates the length, so 400.9 prints as "400m".
        canvas.drawText((int) length + "m", centerX, getBaselineY(paint, centerY), paint);
    }

    private float getBaselineY(Paint paint, float centerY) {
        // ascent is negative, so this puts the middle of the text's ascent-to-descent box on
        // centerY. Example: ascent -60 and descent 15 give a baseline of centerY + 22.5, so the
        // box spans centerY ± 37.5.
        return centerY - paint.getFontMetrics().descent + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2;
    }


    public float getLength() {
        return length;
    }

    /**
     * Re-wraps any run distance already stored so it stays within the new lap. There is no
     * invalidate, so the change shows on the next redraw.
     */
    public void setLength(float length) {
        if (hasRun != 0) {
            hasRun %= length;
        }
        this.length = length;
    }

    public float getHasRun() {
        return hasRun;
    }

    /**
     * With length 400, a hasRun of 950 is stored as 150, giving lapRatio 0.375. An exact multiple
     * of the lap is stored as 0.
     */
    public void setHasRun(float hasRun) {
        if (length != 0) {
            this.hasRun = hasRun % length;
        } else {
            this.hasRun = hasRun;
        }
        invalidate();
    }
}

/*
 * Draws an editable chart of twenty columns, each with a stacked bar of cells and a red stepped
 * line, beside a vertical scale labelled on every second tick. The cell and column sizes are
 * worked out from the view size on the first draw, and both drawing and touch hit-testing then
 * reuse them. A touch picks a column from x and a level from y, then writes that level into the
 * bar map or the line map, depending on isOperateBar. Each touch event that reaches the down/move
 * handling or the up handling triggers a redraw.
 */
package com.evrera.e_health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CustomModuleView extends View {
	
	/**
	 * Number of columns; the bar and line maps are keyed 0 to MAX_X-1.
	 */
	private final int MAX_X=20;
	/**
	 * Number of cell rows; the scale has MAX_Y+1 ticks.
	 */
	private final int MAX_Y=24;
	
	private int height;
	private int width;
	
	/**
	 * Horizontal gap between columns and vertical gap between cell rows, in pixels.
	 */
	private float spaceW =8;
	private float spaceH =2;
	private float lineWidth=2;
	
	/**
	 * Cell height and column width, fixed by maybeInit; perH also sets the label text size and the
	 * width of the scale area.
	 */
	private float perH;
	private float perW;
	
	private float textSize;
	
	private float scaleX;

	private Paint paint;
	private Paint linePaint;
	private PointF scaleP[]=new PointF[MAX_Y+1];
	
	private int normalColor=Color.GRAY;
	private int operateColor=Color.GRAY;
	
	/**
	 * Maps a column index to its bar height in cells.
	 */
	private Map<Integer,Integer> barMap=new HashMap<Integer, Integer>();
	
	private float[] barStartX=new float[MAX_X];
	private float[] barStartY=new float[MAX_Y];
	
	private RectF barRect=new RectF();
	
	/**
	 * Maps a column index to a line level, which indexes lineStartY, where level 0 is the bottom
	 * edge.
	 */
	private Map<Integer,Integer> lineMap=new HashMap<Integer, Integer>();

	private float[] lineStartX=new float[MAX_X];
	private float[] lineEndX=new float[MAX_X];
	private float[] lineStartY=new float[MAX_Y];
	

	private Path linePath=new Path();
	
	/**
	 * Column under the finger, drawn in operateColor while bars are edited; -1 when no touch is
	 * active.
	 */
	private int operateIndex=-1;
	
	private int startOperateIndex=-1;
	private int moveOperateIndex=-1;
	
	private boolean isOperateBar=true;
	
	private boolean isDrawing=false;
	
	/**
	 * 跑步最大20公里/小时
	 */
	private int max_speed=20;
	/**
	 * 最大15度
	 */
	private int max_incline=15;
	
	
	private final int min_speed=1;

	
	public CustomModuleView(Context context) {
		super(context);
		init();
	}
	
	
	public CustomModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public CustomModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	private void init() {
		paint=new Paint();
		paint.setAntiAlias(true);
		
		linePaint=new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineWidth);
		
		// Seeds a value for every column, so drawBar and initLinePath can unbox each entry without
		// meeting a null.
		for(int i=0;i<MAX_X;i++){
			barMap.put(i, 1);
			lineMap.put(i, 0);
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Layout needs the measured size, which is not known at construction, so it is computed
		// here.
		maybeInit();
		
		if(isDrawing)
			return;
		
		isDrawing=true;
		
		drawScaleY(canvas);
		
		drawAllBar(canvas);
		
		drawLine(canvas);
		
		isDrawing=false;
	}

	/**
	 * Runs the layout only while width is still zero. Example: height 502 gives perH = (502 -
	 * 2*23)/24 = 19; width 777 then gives perW = (777 - 57 - 160)/20 = 28, with 3*perH kept for
	 * the scale and labels.
	 */
	private void maybeInit() {
		if(width!=0)
			return;
		
		width=getWidth();
		height=getHeight();
		
		perH=(height-spaceH*(MAX_Y-1))/MAX_Y;
		textSize=perH;
		
		initScalePoints();
		
		perW=(width-perH*3-spaceW*MAX_X)/MAX_X;
		
		
		initBarAndLinePoints();
	}

	private void initScalePoints() {
		// The axis sits two cell heights in, leaving room for labels at x = 2; tick i is at y =
		// i*(perH+spaceH), so tick 0 is the top edge.
		scaleX=perH*2;
		for(int i=0;i<scaleP.length;i++){
			PointF p=new PointF(scaleX, perH*i+spaceH*i);
			scaleP[i]=p;
		}
	}
	
	private void initBarAndLinePoints() {
		// Columns start after the 3*perH scale area plus one gap; with the example sizes, column i
		// starts at 65 + 36*i.
		float start=perH*3+spaceW;
		for(int i=0;i<MAX_X;i++){
			barStartX[i]=start+(perW+spaceW)*i;
			
			lineStartX[i]=barStartX[i];
			lineEndX[i]=lineStartX[i]+perW;
		}
		
		// Row 0 is the bottom cell and each row moves up by perH+spaceH; with height 502, row j's
		// top is 483 - 21*j.
		float initY=height-perH;
		for(int j=0;j<MAX_Y;j++){
			barStartY[j]=initY-(perH+spaceH)*j;
			
			// Level 0 is inset by half the stroke so the line is not clipped at the bottom edge.
			if(j==0){
				lineStartY[j]=height-lineWidth/2;
			}else if(j==1){
				lineStartY[j]=height-(perH)*j;
			}else{
				lineStartY[j]=height-(perH+spaceH)*j;
			}
		}
	}

	private void drawScaleY(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(lineWidth);
		paint.setTextSize(textSize);
		
		canvas.drawLine(scaleX, 0, scaleX, height, paint);
		// Labels go on even ticks and count down from MAX_Y at the top to 0 at the bottom, each
		// drawn one cell height below its tick.
		for(int i=0;i<scaleP.length;i++){
			canvas.drawLine(scaleX, scaleP[i].y, scaleX+perH/2, scaleP[i].y, paint);
			if(i%2==0){
				canvas.drawText(""+(MAX_Y-i), 2, scaleP[i].y+perH, paint);
			}
		}
		
		canvas.drawLine(scaleX, height-1, scaleX+perH/2, height-1, paint);
	}
	
	/**
	 * 画所有的柱形
	 * @param canvas
	 */
	private void drawAllBar(Canvas canvas) {
		for(int i=0;i<MAX_X;i++){
			drawBar(canvas,i);
		}
	}
	
	/**
	 * 画单个的柱形
	 * @param canvas
	 * @param i
	 */
	private void drawBar(Canvas canvas, int i) {
		// The highlight applies only while bars, not the line, are being edited.
		if(isOperateBar && i==operateIndex)
			paint.setColor(operateColor);
		else
			paint.setColor(normalColor);
		
		// Cells stack from row 0 upward, one per unit of height.
		int operateY=barMap.get(i);
		for(int j=0;j<operateY;j++){
			barRect.set(barStartX[i], barStartY[j], barStartX[i]+perW, barStartY[j]+perH);
			canvas.drawRect(barRect, paint);
		}
	}



	private void drawLine(Canvas canvas) {
		initLinePath();
		
		canvas.drawPath(linePath, linePaint);
	}
	
	private void initLinePath() {
		linePath.reset();
		
		// MAX_X is smaller than MAX_Y, so this covers every column.
		for(int i=0;i<MAX_X && i<MAX_Y;i++){
			int operateY=lineMap.get(i);
			// Clamped because lineStartY has only MAX_Y entries.
			if(operateY>=MAX_Y)
				operateY=MAX_Y-1;
			
			// Each column adds a horizontal segment across its width; the lineTo to the next
			// column's start draws the step between levels.
			if(i==0){
				linePath.moveTo(lineStartX[i], lineStartY[operateY]);
			}else{
				linePath.lineTo(lineStartX[i], lineStartY[operateY]);
			}
			linePath.lineTo(lineEndX[i], lineStartY[operateY]);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN has no break, so it falls through into the move handling and the first touch
		// already sets a value.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startOperateIndex=getOperateIndex(event.getX());
			
			moveOperateIndex=getOperateIndex(event.getX());
			operateIndex=startOperateIndex;

		case MotionEvent.ACTION_MOVE:
			
			moveOperateIndex=getOperateIndex(event.getX());
			operateIndex=moveOperateIndex;
			
			// Returns -1 when y lies in no row; the stored value is then left as is, but the view
			// still redraws.
			int operateY=getOperateY(event.getY());
			

			if(operateY!=-1){//不在任何一行内则不响应
				if(isOperateBar){
					// Bars are kept between 1 and max_speed cells, so a touch on row 0 still
					// stores 1.
					if(operateY==0){
						operateY=1;
					}else if(operateY > max_speed){
						operateY =  max_speed;
					}
					barMap.put(moveOperateIndex, operateY);
				}else{
					// Line levels run from 0 to max_incline.
					if(operateY==0){
						operateY=0;
					}else if(operateY > max_incline){
						operateY =  max_incline;
					}
					lineMap.put(moveOperateIndex, operateY);	
				}
			}
			
			invalidate();
			
			break;
		case MotionEvent.ACTION_UP:
			
			operateIndex=-1;
			startOperateIndex=-1;
			moveOperateIndex=-1;

			invalidate();
			
		}
		// Consumes every event so the later moves and the up keep arriving here.
		return true;
	}

	/**
	 * Each column's hit area spans its width plus the gap after it; with the example sizes x = 100
	 * is column 0, x = 110 is column 1, and x beyond the last area gives -1.
	 */
	private int getOperateIndex(float x) {
		for(int i=0;i<MAX_X;i++){
			if(x<barStartX[i]+perW+spaceW)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * A row is hit when y lies within half a cell of that row's top edge; with the example, y =
	 * 490 falls in (473.5, 492.5] and picks row 0.
	 */
	private int getOperateY(float y) {
		for(int i=0;i<MAX_Y;i++){
			if(y>(barStartY[i]-perH/2) && y<=(barStartY[i]+perH/2))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Returns the map the view draws from, so changes made through it show on the next draw.
	 */
	public Map<Integer, Integer> getBarMap() {
		return barMap;
	}

	/**
	 * The new map should hold a value for each column 0 to MAX_X-1, since drawing unboxes every
	 * entry.
	 */
	public void setBarMap(Map<Integer, Integer> barMap) {
		this.barMap = barMap;
		invalidate();
	}

	public Map<Integer, Integer> getLineMap() {
		return lineMap;
	}

	public void setLineMap(Map<Integer, Integer> lineMap) {
		this.lineMap = lineMap;
	}
	
	public boolean isOperateBar() {
		return isOperateBar;
	}

	public void setIsOperateBar(boolean isOperateBar) {
		this.isOperateBar = isOperateBar;
	}

	public int getMax_speed() {
		return max_speed;
	}

	public void setMax_speed(int max_speed) {
		this.max_speed = max_speed;
	}

	public int getMax_incline() {
		return max_incline;
	}

	public void setMax_incline(int max_incline) {
		this.max_incline = max_incline;
	}


	/**
	 * 阻止父容器拦截触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Asks each ancestor to stop intercepting, so a scrolling parent does not take over a drag
		// on the chart.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}

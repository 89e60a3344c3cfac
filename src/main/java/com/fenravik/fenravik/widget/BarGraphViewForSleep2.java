/*
 * Draws a sleep chart as coloured bars over a fixed number of equal-width time slots, with state
 * labels on the right and start and end times below. onMeasure sizes the view and sets the
 * margins. Each onDraw then runs drawFrame, which rebuilds xPoint (the left edge of each slot) and
 * xInterval, before doDraw and drawMarker read them. Each run of equal values becomes one
 * rectangle whose colour and height follow the value. When touch is enabled, a touch maps to a
 * slot index, and the marker and optional marker view are drawn over that slot.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.ScreenUtils;
import com.fenravik.fenravik.widget.markerView.BaseMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BarGraphViewForSleep2 extends View implements View.OnTouchListener {
    private Context context;
    private float canvasWith;//画布的宽高
    private float canvasHeight;
    private List<ChartData> data;
    private float xInterval;
    private float yInterval_num;
    private float yInterval;
    /**
     * Left x of each of the yLineCount slots, rebuilt by drawFrame on every draw. doDraw,
     * drawMarker and the touch lookup all index into it, so it stays empty until the first draw.
     */
    public ArrayList<Float> xPoint = new ArrayList<Float>();//存放Y轴的X轴坐标
    private Paint paintLine;
    private Paint paintPoint;
    private float left;
    private Paint textPaint;
    private Paint paintMarker;
    /**
     * Number of equal bands the plot height is split into; the horizontal grid lines sit on the
     * band boundaries above the baseline.
     */
    private int yDivide_num = 4;//Y轴等份
    /**
     * drawFrame draws xGridLineCount + 1 lines and caps this field at yDivide_num - 1, and the cap
     * stays in the field. With the defaults (4 and 4) it becomes 3, so four lines are drawn and
     * the highest lies on the top edge of the plot.
     */
    private int xGridLineCount = 4;
    /**
     * Number of slots across the plot; xInterval is the plot width divided by this count, and
     * doDraw expects one data entry per slot.
     */
    private int yLineCount = 1440;  //X轴上画线的数量
    /**
     * Value drawn at full plot height; getMaxValue raises it to the largest data value on every
     * draw but never lowers it.
     */
    private float yMaxValue = 400;//Y轴最大值
    private float right;
    private float top;
    private float bottom;
    /**
     * Colour resource ids, resolved with getResources().getColor at draw time. doDraw uses
     * wake_color for value 100, light_color for 200 and deep_color for any other positive value.
     */
    private int wake_color = R.color.white_translucence_75;
    private int light_color =  R.color.yellow_translucence_75;
    private int deep_color = R.color.purple_translucence_75;
    private int text_color_id = R.color.white;
    private int yAxis_color_id = R.color.white_translucence_30;
    private boolean isOnTouch = false;
    /**
     * Slot index of the marker, set by drawMarkerView and read by drawMarker.
     */
    private int xIndex = 0;
    private BaseMarkerView markerView;
    private boolean isDrawMarker = false;
    private boolean isShowYAxis = true;
    /**
     * Text size in pixels; drawFrame reapplies it to textPaint on every draw.
     */
    private int text_size = DensityUtils.sp2px(14);

    public BarGraphViewForSleep2(Context context) {
        super(context);
        init(context);
    }

    public BarGraphViewForSleep2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarGraphViewForSleep2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setxGridLineCount(int xGridLineCount){
        this.xGridLineCount = xGridLineCount;
    }

    public void setShowYAxis(boolean showYAxis){
        isShowYAxis = showYAxis;
    }

    /**
     * True registers this view as its own touch listener so touches move the marker; false removes
     * the listener, but isDrawMarker is not cleared, so a marker already shown stays.
     */
    public void setOnTouch(boolean onTouch) {
        isOnTouch = onTouch;
        if (isOnTouch){
            setOnTouchListener(this);
        }else {
            setOnTouchListener(null);
        }
    }

    public void setyLineCount(int yLineCount) {
        this.yLineCount = yLineCount;
    }

    public void setText_color_id(int text_color_id) {
        this.text_color_id = text_color_id;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public void setyAxis_color_id(int yAxis_color_id) {
        this.yAxis_color_id = yAxis_color_id;
    }

    public void setMarkerView(BaseMarkerView markerView) {
        this.markerView = markerView;
    }

    /**
     * maxValue fills the plot height and can still be raised by the data; vericalEqualNumber is
     * the band count for the grid. Both take effect on the next draw.
     */
    public void setYParams(float maxValue, int vericalEqualNumber) {
        this.yMaxValue = maxValue;
        this.yDivide_num = vericalEqualNumber;
    }



    public void setWake_color(int wake_color) {
        this.wake_color = wake_color;
    }

    public void setLight_color(int light_color) {
        this.light_color = light_color;
    }

    public void setDeep_color(int deep_color) {
        this.deep_color = deep_color;
    }

    /**
     * Creates the paints once per view; drawFrame and doDraw overwrite paintLine's colour and
     * stroke width and textPaint's colour and size on every draw.
     */
    private void init(Context cont) {
        context = cont;
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setColor(Color.WHITE);
        paintLine.setFakeBoldText(true);
        paintLine.setStrokeWidth(1);
        paintLine.setStyle(Paint.Style.STROKE);

        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setFakeBoldText(true);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintPoint.setStrokeWidth(1);
        paintPoint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(text_size);


        paintMarker = new Paint();
        paintMarker.setAntiAlias(true);
        paintMarker.setStrokeCap(Paint.Cap.ROUND);
        paintMarker.setStrokeJoin(Paint.Join.ROUND);
        paintMarker.setColor(getResources().getColor(R.color.orange));
        paintMarker.setFakeBoldText(true);
        paintMarker.setStrokeWidth(1);
        paintMarker.setStyle(Paint.Style.STROKE);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /**
     * drawFrame reads entries 0 and yLineCount - 1 for the time labels, and doDraw reads one slot
     * per entry, so the list should hold exactly yLineCount entries.
     */
    public void setData(List<ChartData> list) {
        data = list;
        invalidate();
    }

    private void initChartParam() {

    }

    /**
     * Only raises yMaxValue, so a smaller data set that follows a larger one keeps the larger
     * scale.
     */
    private void getMaxValue() {
        if (data != null) {
            for (ChartData c : data) {
                if (c.getValue() > yMaxValue) {
                    yMaxValue = c.getValue();
                }
            }
        }
    }


    /**
     * Called from onMeasure after the canvas size is stored. The left margin is a fixed 10dp. The
     * right margin must fit the state label, measured with the light-sleep string plus half the
     * left margin, and it only grows across measures. top and bottom are equal, 14dp plus one line
     * of text, which leaves room for the time labels under the baseline.
     */
    private void calculateLeft() {
        left = DensityUtils.dp2px(10);
        float tempRight = textPaint.measureText(getResources().getString(R.string.sleep_light)) + left / 2;
        if (tempRight > right) {
            right = tempRight;
        }
        bottom = DensityUtils.dp2px(14) + textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        top = bottom;
    }

    /**
     * drawFrame must run first: it computes xInterval and rebuilds xPoint, which doDraw and
     * drawMarker read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        doDraw(canvas);
        if (isDrawMarker){
            drawMarker(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws a vertical stroke one slot wide, centred on slot xIndex at xPoint + xInterval / 2,
     * from the baseline up to the top of the plot. The marker view then renders that slot's entry,
     * anchored at the top of the same x. With a slot start of 40 and xInterval 0.5, the centre is
     * 40.25.
     */
    private void drawMarker(Canvas canvas) {
        float  height = canvasHeight - top - bottom;
        float markerXpoint = xPoint.get(xIndex);
        float xStart = markerXpoint + xInterval / 2;
        float xStop = xStart;
        float yStart = height + top;
        float yStop = top;
        paintMarker.setStrokeWidth(xInterval);
        canvas.drawLine(xStart, yStart, xStop, yStop, paintMarker);
        if (markerView != null && data != null){
            markerView.refreshContent(data.get(xIndex));
            markerView.draw(canvas,xStart,top);
        }
    }

    private void drawFrame(Canvas canvas) {
        getMaxValue();
        initChartParam();
        float width;//画布内容宽度
        float height;//画布内容高度
        // Plot area: the height lies between the top and bottom margins, the width between the
        // left and right margins.
        height = canvasHeight - top - bottom;

        width = canvasWith - right - left;
        textPaint.setColor(getResources().getColor(text_color_id));
        textPaint.setTextSize(text_size);
        // The vertical axis at the left margin is optional; the horizontal lines below are always
        // drawn.
        if(isShowYAxis){
        paintLine.setColor(getResources().getColor(yAxis_color_id));
        paintLine.setStrokeWidth(2);
        //画Y线
        float y_start = top;
        float y_stop = canvasHeight - bottom;
        float x_start = left;
        float x_stop = x_start;
        canvas.drawLine(x_start, y_start, x_stop, y_stop, paintLine);
        }
        paintLine.setColor(getResources().getColor(yAxis_color_id));
        paintLine.setStrokeWidth(2);
        //画X线
        yInterval = height/yDivide_num ;
        if (xGridLineCount>=yDivide_num){
            xGridLineCount = yDivide_num-1;
        }
        for (int i = 0; i < xGridLineCount + 1; i++) {
            float xStart = left;
            float xStop = left + width;
            // Line i sits (i + 1) bands above the baseline: with height 200 and 4 bands, the lines
            // lie 50, 100, 150 and 200 px up. The lowest three get the no-sleep, light and deep
            // labels just right of the plot.
            float yStart = top + (height-yInterval*(i+1));
            float yStop = yStart;
            canvas.drawLine(xStart, yStart, xStop, yStop, paintLine);
            textPaint.setTextAlign(Paint.Align.LEFT);
            switch (i){
                case 0:
                    canvas.drawText(getResources().getString(R.string.sleep_no) , xStop+1, yStart, textPaint);
                    break;
                case 1:
                    canvas.drawText(getResources().getString(R.string.sleep_light), xStop+1 , yStart, textPaint);
                    break;
                case 2:
                    canvas.drawText(getResources().getString(R.string.sleep_deep) , xStop+1, yStart, textPaint);
                    break;
            }
        }


        paintLine.setColor(getResources().getColor(yAxis_color_id));
        paintLine.setStrokeWidth(2);
        // Slot width: the plot width divided by the slot count, e.g. 300 px over 1440 slots is
        // about 0.21 px.
        xInterval = (canvasWith - left - right) / yLineCount;
        float yStart = height + top;
        float yStop = yStart;
        float xStart = left;
        float xStop = left + width;
        canvas.drawLine(xStart, yStart, xStop, yStop, paintLine);
        // Rebuilt on every draw so that a new size or slot count takes effect; slot i starts at
        // left + i * xInterval.
        xPoint.clear();
        for (int i = 0; i < yLineCount; i++) {
            xStart = left + i * xInterval;
            if (xPoint.size() < yLineCount) {
                xPoint.add(xStart);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        float x =0;
        String text = "";

        int offset = DensityUtils.dp2px(14);
        int xOffset4 = 0;
        Date date = new Date();
        // Timestamps are in minutes; multiplying by 60 and by 1000 gives the milliseconds Date
        // expects. Without data both labels show the current time. The format uses the default
        // locale and time zone.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < 2; i++) {
            switch (i) {
                case 0:
                    x = xPoint.get(0);
                    if (data!=null){
                        long timestamp = data.get(0).getTimestamp();
                        date.setTime(1000*timestamp*60);
                    }
                    text = sf.format(date);
                    canvas.drawText(text, x, top + height + offset, textPaint);
                    break;
                case 1:
                    // The end label is right-aligned to the plot's right edge by moving it left by
                    // its own measured width. It reads the entry at the last slot index, so data
                    // needs at least yLineCount entries.
                    x = canvasWith - right;
                    if (data != null){
                        long timestamp = data.get(xPoint.size()-1).getTimestamp();
                        date.setTime(1000*timestamp*60);
                    }
                    text = sf.format(date);
                    xOffset4 = (int) textPaint.measureText(text);
                    canvas.drawText(text, x-xOffset4, top + height + offset, textPaint);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * px_value is value per pixel: with yMaxValue 400 and a 200 px plot it is 2, so value 200
     * gives a 100 px bar and value 100 reaches the lowest grid line at 50 px.
     */
    private void doDraw(Canvas canvas) {
        //坐标系原点Y轴高度
        float height = canvasHeight - top - bottom;
        //计算得到Y轴的高度与实际长度比
        float px_value = yMaxValue / height;
        if (data != null) {
            float rectWidth = xInterval/2;
            int x_start_index = 0;
            float value ;
            // The loop runs one step past the end, with value 0, so the final run is flushed. For
            // values 100, 100, 200: at i = 2 the change draws slots 0 and 1 as one wake bar, and
            // at i = 3 slot 2 is drawn as a light bar to the right edge.
            for (int i = 0; i <= data.size(); i++) {
                value = i < data.size() ? data.get(i).getValue() : 0;
                if (i!=0){
                    // Consecutive equal values form one run, drawn as a single rectangle. A run is
                    // flushed only when the value changes or the last entry has been passed, and it
                    // covers the slots from x_start_index up to i.
                    if (i == data.size() || value != data.get(x_start_index).getValue()) {
                        //绘制矩形柱图；
                        int index = x_start_index;
                        float last_value = data.get(index).getValue();
                        paintLine.setStrokeWidth(2);
                        paintLine.setStyle(Paint.Style.FILL);
                        // Runs with a value of 0 or below draw nothing but still move
                        // x_start_index on. Colour goes by exact value, so only 100 and 200 get
                        // their own colours.
                        if (last_value>0) {
                            if (last_value == 100){
                                paintLine.setColor(getResources().getColor(wake_color));
                            }else if (last_value == 200){
                                paintLine.setColor(getResources().getColor(light_color));
                            }else {
                                paintLine.setColor(getResources().getColor(deep_color));
                            }
                            float chartHeight = last_value/ px_value;
                            RectF rectf = new RectF();
                            rectf.bottom = top + height;
                            rectf.top = top + height - chartHeight;
                            // Both edges sit 1 px right of the slot starts, except the last run's
                            // right edge.
                            rectf.left = xPoint.get(index)+1 ;
                            // The run that ends with the last entry is stretched to the right edge
                            // of the plot instead of ending at a slot start.
                            if (i == data.size()){
                                rectf.right = canvasWith - right;
                            }else {
                                rectf.right = xPoint.get(i)+1;
                            }
                            canvas.drawRect(rectf, paintLine);
                            System.out.println("start:"+x_start_index+"="+data.get(x_start_index).getValue()
                                    +"----end:"+(i-1)+"="+data.get(i-1).getValue());
                        }
                        // The next run starts at the entry that ended this one.
                        x_start_index = i;
                    }
                }
            }
        }
    }


    /**
     * Uses the screen width and 120dp as defaults, adjusted to the parent's specs through
     * measureDimension, then stores the size for drawing and sets the margins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = ScreenUtils.getScreenWidth();
        int height = measureDimension(DensityUtils.dp2px(120), heightMeasureSpec);
        int width = measureDimension(widthSize, widthMeasureSpec);


        canvasWith = width;
        canvasHeight = height;
        //计算得到left的数值，为后面绘制做准备
        calculateLeft();
        setMeasuredDimension(width, height);
    }


    /**
     * EXACTLY takes the parent's size, AT_MOST the smaller of the default and the limit, and
     * UNSPECIFIED the default: a 1080 px default under AT_MOST 900 gives 900.
     */
    protected int measureDimension(int defaultSize,int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec); 

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }


    /**
     * Down and move both reposition the marker. Returning true consumes the down event, so the
     * gesture's move events keep arriving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float xPoint = event.getX();
                Log.i("xPoint============", "" + xPoint);
                drawMarkerView(xPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                Log.i("xPoint============", "" + x);
                drawMarkerView(x);
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Maps a touch x to a slot using xPoint from the last draw, so it needs at least one completed
     * draw.
     */
    private void drawMarkerView(float x) {
    	// Touches at or past the start of the last slot, including those right of the plot, select
    	// the last slot.
    	if(x>=xPoint.get(xPoint.size()-1)){
			xIndex = xPoint.size()-1;
			isDrawMarker = true;
			invalidate();
		}
        // With left 30 and xInterval 0.5, x = 31.2 falls in slot 2 (31.0 to 31.5), and x = 12
        // falls in slot 0.
        for (int i = 0; i < xPoint.size(); i++) {
            float xLeft = 0;
            float xRight = xPoint.get(i) + xInterval;

            if (i != 0) {
                xLeft = xPoint.get(i);
            }

            // Slot i matches when x lies between this slot start and the next slot start. The
            // first slot also takes touches left of it.
            if (xLeft <= x && x < xRight) {
                xIndex = i;
                isDrawMarker = true;
                invalidate();
            }
        }
    }
}

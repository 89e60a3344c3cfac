/*
 * Draws a sleep chart over 24 * 60 evenly spaced slots, where runs of equal consecutive ChartData
 * values become rectangles coloured by value. onMeasure fixes the canvas size and margins through
 * calculateLeft. Each onDraw runs drawFrame, which draws the axis, grid and time labels and
 * refills xPoint and xInterval, then doDraw, which reads them to place the rectangles. With touch
 * enabled, a touch picks the slot under the finger, and later draws add a vertical marker there
 * plus an optional BaseMarkerView for that entry. Entry i is placed at slot i.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠初日グラフの表示用
 */
public class BarGraphViewForSleep extends View implements View.OnTouchListener{
    private Context context;

    private List<ChartData> data;
    private float canvasWith;
    private float canvasHeight;

    /**
     * Rebuilt in drawFrame. doDraw, drawMarker and the touch code all index into it, so they
     * depend on a draw having run.
     */
    public ArrayList<Float> xPoint = new ArrayList<Float>();//x座標のリスト

    private Paint paintLine;//線用
    private Paint paintMarker;//マーカー用
    private Paint paintPoint;
    private Paint textPaint;

    private float xInterval;//X軸間隔
    private float yInterval;//Y軸横線の間隔
    private float yInterval_num;//Y軸の数字用間隔

    private float left;
    private float right;
    private float top;
    private float bottom;

    /**
     * The plot height is split into this many bands; the grid draws at most yDivide_num - 1 lines.
     */
    private int yDivide_num = 4;//Y軸横線の数
    private int xGridLineCount=4;//X軸線の数
    private int yLineCount = 24 * 60;//Y軸線の数（マーカーの数）
    /**
     * getMaxValue raises this to the largest data value; only setYParams can lower it again.
     */
    private float yMaxValue = 400;//Y軸の値

    private int wake_color= R.color.white_translucence_75;
    private int light_color= R.color.yellow_translucence_75;
    private int deep_color= R.color.purple_translucence_75;
    private int text_color_id = R.color.white;
    private int yAxis_color_id = R.color.white_translucence_30;

    /**
     * xIndex and isDrawMarker are set by the touch handling and read by onDraw. Once set, the
     * marker keeps showing at the last selected slot.
     */
    private boolean isOnTouch=false;
    private int xIndex=0;
    private boolean isDrawMarker=false;
    private BaseMarkerView markerView;
    private boolean isShowYAxis=true;
    private boolean isShowYAxis_left=true;
    /**
     * Applied to textPaint in init and again at the start of every drawFrame. So setText_size
     * takes effect on the next draw, while setTextSize lasts only until then.
     */
    private int text_size=DensityUtils.sp2px(14);

    public BarGraphViewForSleep(Context context) {
        super(context);
        init(context);
    }

    public BarGraphViewForSleep(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarGraphViewForSleep(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setxGridLineCount(int xGridLineCount) {
        this.xGridLineCount = xGridLineCount;
    }

    public void setShowYAxis(boolean showYAxis) {
        isShowYAxis = showYAxis;
    }

    public void setShowYAxis_left(boolean showYAxis_left) {
        isShowYAxis_left = showYAxis_left;
    }

    /**
     * Touches are handled only while this is on. Turning it off removes the listener but leaves
     * any marker already shown.
     */
    public void setOnTouch(boolean onTouch) {
        isOnTouch = onTouch;
        if (isOnTouch) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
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
     * getMaxValue can still raise yMaxValue above the value given here when the data holds larger
     * values.
     */
    public void setYParams(float yMaxValue,int yDivide_num){
        this.yMaxValue=yMaxValue;
        this.yDivide_num=yDivide_num;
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

    private void init(Context cont) {
        this.context = cont;

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setColor(Color.WHITE);
        paintLine.setFakeBoldText(true);
        paintLine.setStrokeWidth(1);
        paintLine.setStyle(Paint.Style.STROKE); //空心

        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setFakeBoldText(true);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintPoint.setStrokeWidth(1);
        paintPoint.setStyle(Paint.Style.FILL_AND_STROKE); //実心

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
        paintMarker.setStyle(Paint.Style.STROKE); //空心
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setData(List<ChartData> list) {
        this.data = list;
        invalidate();
    }

    private void initChartParam() {


    }

    /**
     * yMaxValue only grows here, so after a list with a large value, a later list keeps the larger
     * scale until setYParams is called.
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
     * 各軸の数字位置リセット
     */
    private void calculateLeft() {


        // With the Y axis on the left, left becomes the width of the sleep_light text and the
        // right margin a 10 dp gap; with the axis on the right this is reversed. Without the axis,
        // both margins start at 10 dp. right only grows, and this runs only from onMeasure, so
        // changes to the axis flags or text size reach the margins at the next measure.
        left = DensityUtils.dp2px(10);
        float tempRight = left;
        if(isShowYAxis) {
            if (isShowYAxis_left) {
                left= textPaint.measureText(getResources().getString(R.string.sleep_light));
                tempRight =DensityUtils.dp2px(10);
            } else {
                tempRight=textPaint.measureText(getResources().getString(R.string.sleep_light));
            }
        }
        if (tempRight > right) {
            right = tempRight;
        }


        // bottom holds the time labels, drawn 14 dp below the baseline. top is set to the same
        // height, so the plot sits centred vertically.
        bottom = DensityUtils.dp2px(14) + textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        top = bottom;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        doDraw(canvas);
        if (isDrawMarker)
            drawMarker(canvas);
        super.onDraw(canvas);
    }

    /**
     * マーカーを描画
     * @param canvas
     */
    private void drawMarker(Canvas canvas) {

        float height = canvasHeight - top - bottom;
        // The line is centred on the selected slot, one slot wide, and spans from the baseline at
        // top + height up to top.
        float markerXpoint = xPoint.get(xIndex);

        float xStart = markerXpoint + xInterval / 2;
        float xStop = xStart;
        float yStart = height + top;
        float yStop = top;

        paintMarker.setStrokeWidth(xInterval);
        canvas.drawLine(xStart, yStart, xStop, yStop, paintMarker);

        // The marker view appears only when the selected slot has a data entry; slots past the end
        // of the data get just the line.
        if (markerView != null && data != null && xIndex < data.size()) {
            markerView.refreshContent(data.get(xIndex));
            markerView.draw(canvas, xStart, top);
        }

    }

    /**
     * グラフの枠組みを描画
     * @param canvas
     */
    private void drawFrame(Canvas canvas) {
        getMaxValue();
        initChartParam();
        // Margins come from the last onMeasure, since drawFrame does not recompute them.
        float height = canvasHeight - top - bottom;
        float width = canvasWith - right - left;

        textPaint.setColor(getResources().getColor(text_color_id));
        textPaint.setTextSize(text_size);

        if (isShowYAxis) {//draw y line
            paintLine.setColor(getResources().getColor(yAxis_color_id));
            paintLine.setStrokeWidth(2);
            float y_start = top;
            float y_stop = canvasHeight - bottom;
            float x_start = left;
            float x_stop = x_start;
            // The axis sits on the plot's left edge or, when isShowYAxis_left is off, on its right
            // edge at left + width.
            if (!isShowYAxis_left) {
                x_start = left + width;
                x_stop = x_start;

            }
            canvas.drawLine(x_start, y_start, x_stop, y_stop, paintLine);

        }

        paintLine.setColor(getResources().getColor(yAxis_color_id));
        paintLine.setStrokeWidth(2);
        yInterval = height / yDivide_num;
        //draw x line
        if(xGridLineCount>=yDivide_num){
            xGridLineCount=yDivide_num-1;
        }
        for (int i = 0; i < xGridLineCount; i++) {
            float xStart = left, xStop = left + width;
            float yStart = top + (height - yInterval * (i + 1));
            float yStop = yStart;
            canvas.drawLine(xStart, yStart, xStop, yStop, paintLine);

            if (isShowYAxis) {
                float x = xStart + 1,y=yStart;
                // Left-axis labels are right-aligned at left + 1 so they extend into the left
                // margin, which calculateLeft sized to the sleep_light text. Right-axis labels
                // start just past the right edge.
                if (isShowYAxis_left) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    x = xStop + 1;
                }

                // Only the three lowest lines get labels, reading upward sleep_no, sleep_light,
                // sleep_deep; any further lines stay unlabelled.
                switch (i) {
                    case 0:
                        canvas.drawText(getResources().getString(R.string.sleep_no), x, y, textPaint);

                        break;
                    case 1:
                        canvas.drawText(getResources().getString(R.string.sleep_light), x, y, textPaint);
                        break;
                    case 2:
                        canvas.drawText(getResources().getString(R.string.sleep_deep), x,y, textPaint);
                        break;

                }
            }
        }
        paintLine.setColor(getResources().getColor(yAxis_color_id));
        paintLine.setStrokeWidth(2);
        // Slots have no gaps between them: 1440 slots share the plot width, so slot i starts at
        // left + i * xInterval.
        xInterval = (canvasWith - left - right) / yLineCount;

        float yStart = height + top;

        float xStart, xStop;
        xStart = left;
        xStop = left + width;
        float yStop = yStart;
        canvas.drawLine(xStart, yStart, xStop, yStop, paintLine);
        xPoint.clear();
        for (int i = 0; i < yLineCount; i++) {
            xStart = (left + i * xInterval);

            // xPoint is rebuilt on every draw, so the positions follow the current size and
            // margins.
            if (xPoint.size() < yLineCount) {
                xPoint.add(xStart);
            }

        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        int offset = DensityUtils.dp2px(14);
        // Five time labels go at slots 0, size / 4 - 1, size / 2 - 1, 3 * size / 4 - 1 and the
        // last, which for 1440 slots are 0, 359, 719, 1079 and 1439. The first is left-aligned and
        // the rest are centred on the slot's left edge.
        for (int i = 0; i < 5; i++) {
            float x;
            switch (i) {

                case 0:
                    x = xPoint.get(0);
                    canvas.drawText("12", x, top + height + offset, textPaint);
                    break;
                case 1:
                    int position = (xPoint.size() / 4) - 1;
                    x = xPoint.get(position);
                    int xOffset = (int) (textPaint.measureText("18") / 2);
                    canvas.drawText("18", x - xOffset, top + height + offset, textPaint);
                    break;
                case 2:
                    position = (xPoint.size() / 2) - 1;
                    x = xPoint.get(position);
                    xOffset = (int) (textPaint.measureText("0") / 2);
                    canvas.drawText("0", x - xOffset, top + height + offset, textPaint);
                    break;
                case 3:
                    position = ((xPoint.size() / 4) * 3) - 1;
                    x = xPoint.get(position);
                    xOffset = (int) (textPaint.measureText("6") / 2);
                    canvas.drawText("6", x - xOffset, top + height + offset, textPaint);
                    break;
                case 4:
                    x = xPoint.get(xPoint.size() - 1);
                    xOffset = (int) (textPaint.measureText("12") / 2);
                    canvas.drawText("12", x - xOffset, top + height + offset, textPaint);
                    break;

            }
        }

    }

    /**
     * グラフのコンテンツを描画
     * @param canvas
     */
    private void doDraw(Canvas canvas) {
        float height = canvasHeight - top - bottom;
        // Value units per pixel. With yMaxValue 400 and a 200 px plot this is 2, so a run at 200
        // is 100 px tall and a run at 100 is 50 px.
        float px_value = yMaxValue / height;
        if (data != null) {

            int x_start_index=0;

            // The loop goes one step past the end with the value 0, so the last run is flushed by
            // the same code as the others.
            for (int i = 0; i <= data.size(); i++) {

                float value = i < data.size() ? data.get(i).getValue() : 0;

                // Runs of equal consecutive values become one rectangle, drawn when the value
                // changes or after the last entry.
                if(i==0){
                    continue;
                }
                // 値が変わった所、または最後のデータで区間を描画
                if((i==data.size())||value!=data.get(x_start_index).getValue()){
                    int index=x_start_index;
                    float last_value=data.get(index).getValue();
                    paintLine.setStrokeWidth(xInterval);
                    paintLine.setStyle(Paint.Style.FILL);

                    // Runs at zero or below draw nothing and just start a new run. Example: values
                    // 0, 0, 200, 200, 100 draw nothing at i = 2, a light rectangle over slots 2 to
                    // 4 at i = 4, and a wake rectangle from slot 4 to the plot's right edge at i =
                    // 5.
                    if (last_value <= 0) {
                        x_start_index=i;
                    } else {
                        // The colour is picked by exact value: 100 uses wake_color, 200 uses
                        // light_color and any other positive value uses deep_color.
                        if (last_value == 100) {
                            paintLine.setColor(getResources().getColor(wake_color));
                        } else if (last_value == 200) {
                            paintLine.setColor(getResources().getColor(light_color));
                        } else {
                            paintLine.setColor(getResources().getColor(deep_color));
                        }

                        float f = last_value / px_value;
                        RectF rectf=new RectF();
                        rectf.bottom=top + height;
                        rectf.top = top + height - f;
                        // A rectangle runs from the centre of its first slot to the centre of the
                        // slot where the value changed, so neighbouring runs meet without a gap.
                        // The final run extends to the plot's right edge.
                        rectf.left=xPoint.get(index) + xInterval / 2;

                        if(i==data.size()){
                            rectf.right=canvasWith-right;
                        }else{
                            rectf.right=xPoint.get(i) + xInterval / 2;
                        }
                        canvas.drawRect(rectf,paintLine);
                        System.out.println("start:"+x_start_index+"="+data.get(x_start_index).getValue()+"----"+"end:"+i+"="+value);
                        x_start_index=i;
                    }


                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Without an exact size, the view falls back to the screen width and a 120 dp height. The
        // margins computed here are what drawFrame later uses.
        int defaultWidth = ScreenUtils.getScreenWidth();
        int defaultHeight = 0;

        int width = measureDimension(defaultWidth, widthMeasureSpec);

        defaultHeight = DensityUtils.dp2px(120);

        int height = measureDimension(defaultHeight, heightMeasureSpec);

        canvasWith = width;
        canvasHeight = height;
        calculateLeft();
        setMeasuredDimension(width, height);
    }

    /**
     * MeasureSpecに応じたサイズを返す
     * @param defaultSize
     * @param measureSpec
     * @return
     */
    protected int measureDimension(int defaultSize, int measureSpec) {
        // UNSPECIFIED keeps the default. For example, a default of 360 gives 300 under AT_MOST 300
        // and 500 under EXACTLY 500.
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //分配的实际大小，当设置为固定大小或者match_parent时候
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            //当wrap_content时候，不超过默认的值
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }


    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Only down and move events pick a slot. Returning true consumes every event, so the move
        // events of the gesture keep arriving.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float xPoint = e.getX();
                Log.i("xPoint============", xPoint + "");
                drawMarkerView(xPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = e.getX();
                Log.i("xPoint============", x + "");
                drawMarkerView(x);

                break;
        }

        return true;
    }

    /**
     * グラフをタッチした時、マーカーの表示
     * @param x
     */
    private void drawMarkerView(float x) {
        // A touch at or past the last slot's start selects the last slot; the loop below may match
        // that slot again with the same index. A touch left of 0 matches nothing and keeps the
        // previous selection.
        if (x >= xPoint.get(xPoint.size() - 1)) {
            xIndex = xPoint.size() - 1;
            isDrawMarker = true;
            invalidate();
        }
        // A touch between position i and the next position selects i. Anything from 0 up to
        // the first position also selects 0.
        for (int i = 0; i < xPoint.size(); i++) {
            float xLeft;
            float xRight = xPoint.get(i) + xInterval;

            if (i == 0) {
                xLeft = 0;
            } else {
                xLeft = xPoint.get(i);
            }
            if (xLeft <= x && x < xRight) {
                xIndex = i;
                isDrawMarker = true;
                // Each match calls invalidate, so the next onDraw shows the marker at xIndex.
                invalidate();
            }
        }
    }
}

/*
 * Draws a bar chart of ChartData values across a row of evenly spaced slots, with a few horizontal
 * value lines and the labels 0, 12 and 24 under the first, middle and last slot. onMeasure sizes
 * the view and sets the margins. Each onDraw first runs drawFrame, which recomputes the scale from
 * the data, draws the grid and baseline dots and refills xPoint. It then runs doDraw, which reads
 * xPoint and xInterval to place one rounded bar per entry. Entry i is drawn in slot i, so the list
 * can hold at most yLineCount entries.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直線の柱状グラフの表示用
 *
 */
public class BarGraphView extends View {
    private Context context;

    private List<ChartData> data;
    private float canvasWith;
    private float canvasHeight;

    /**
     * Refilled by drawFrame on every draw and read by doDraw, which therefore depends on drawFrame
     * running first.
     */
    public ArrayList<Float> xPoint = new ArrayList<Float>();//x座標のリスト
    private Paint paintLine;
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
     * The plot height is split into this many bands, but the loop draws only the lines between
     * them; no line is drawn at the top of the plot.
     */
    private int xLineCount = 3;//Y軸横線の数
    /**
     * Slot count: 96 bars separated by 95 gaps of the same width.
     */
    private int yLineCount = 24 * 4;//X軸線の数（マーカーの数）
    private float yMaxValue = 50;//Y軸の一番大きい数字

    private int color_id = R.color.step_color;
    private int text_color_id = R.color.white;
    private int yAxis_color_id = R.color.white_translucence_30;

    public BarGraphView(Context context) {
        super(context);
        init(context);
    }

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setyLineCount(int yLineCount) {
        this.yLineCount = yLineCount;
    }

    public void setColor_id(int color_id) {
        this.color_id = color_id;
    }

    public void setText_color_id(int text_color_id) {
        this.text_color_id = text_color_id;
    }

    public void setyAxis_color_id(int yAxis_color_id) {
        this.yAxis_color_id = yAxis_color_id;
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
        textPaint.setTextSize(DensityUtils.sp2px(14));
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setData(List<ChartData> list) {
        this.data = list;
        invalidate();
    }

    private void initChartParam() {

        // Label step for the horizontal lines: line i + 1 of xLineCount sits at that share of
        // yMaxValue, so with yMaxValue 50 the labels read 16 and 33.
        yInterval_num = yMaxValue / xLineCount;

    }

    /**
     * The scale is rebuilt on each draw, starting from 50 and raised to the largest value in data.
     * It never drops below 50, and a new list with smaller values brings it back down.
     */
    private void getMaxValue() {
        yMaxValue = 50;
        if (data != null) {
            for (ChartData c : data) {
                if (c.getValue() > yMaxValue) {
                    yMaxValue = c.getValue();
                }
            }
        }
    }

    /**
     * 横軸数字の位置取得
     */
    private void calculateLeft() {
        // right only grows, so it keeps the widest value-label width measured so far. top and
        // bottom each get one text line height.
        left = DensityUtils.dp2px(10);
        float tempRight = textPaint.measureText("" + (int) yMaxValue) + left;
        if (tempRight > right) {
            right = tempRight;
        }

        bottom = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        top = bottom;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        doDraw(canvas);
        super.onDraw(canvas);
    }

    private void drawFrame(Canvas canvas) {
        getMaxValue();
        initChartParam();
        calculateLeft();
        // The plot runs from y 0 down to y height, which is also the baseline; the top + bottom
        // pixels below it hold the hour labels.
        float height = canvasHeight - top - bottom;
        float width = canvasWith - right - left;

        textPaint.setColor(getResources().getColor(text_color_id));
        paintLine.setColor(getResources().getColor(yAxis_color_id));

        textPaint.setTextAlign(Paint.Align.LEFT);

        paintLine.setStrokeWidth(1);
        yInterval = height / xLineCount;
        int i;
        //draw x line
        for (i = 0; i < xLineCount - 1; i++) {
            float xStart = left, xStop = left + width;
            // Example: height 90 and xLineCount 3 give yInterval 30, so lines sit at y 60 and 30.
            // When yMaxValue is 60, their labels read 20 and 40.
            float yStart = height - yInterval * (i + 1);
            float yStop = yStart;
            canvas.drawLine(xStart, yStart, xStop, yStop, paintLine);

            canvas.drawText((int) (yInterval_num * (i + 1)) + "", xStop + 1, yStart, textPaint);
        }
        paintPoint.setColor(getResources().getColor(color_id));
        // Slots alternate bar and gap, so the width is split into 2 * yLineCount - 1 equal parts.
        // With 96 bars that is 191 parts, and bar i starts at left + 2 * i * xInterval.
        xInterval = (canvasWith - left - right) / (yLineCount * 2 - 1);

        float yStart = height;
        xPoint.clear();

        float xStart;
        float radius;
        for (i = 0; i < yLineCount; i++) {
            xStart = (left + i * 2 * xInterval);

            radius = xInterval / 2;
            // Every slot gets a dot of diameter xInterval on the baseline, so slots without a bar
            // still show a marker.
            canvas.drawCircle(xStart + radius, yStart, radius - 0.25f, paintPoint);
            if (xPoint.size() < yLineCount) {
                xPoint.add(xStart);
            }

        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        int offset = DensityUtils.dp2px(14);
        for (i = 0; i < 3; i++) {
            float x;
            switch (i) {
                case 0:
                    x = xPoint.get(0);
                    canvas.drawText("0", x, height + offset, textPaint);
                    break;
                case 1:
                    // size / 2 - 1 is the last slot of the first half, index 47 of 96; this is a
                    // valid index only when there are at least two slots.
                    int position = (xPoint.size() / 2) - 1;
                    x = xPoint.get(position);
                    // 12 and 24 are shifted left by half their text width so they centre on the
                    // slot's left edge, while 0 starts at the first slot.
                    int xOffset = (int) (textPaint.measureText("12") / 2);
                    canvas.drawText("12", x - xOffset, height + offset, textPaint);
                    break;
                case 2:
                    x = xPoint.get(xPoint.size() - 1);
                    xOffset = (int) (textPaint.measureText("24") / 2);
                    canvas.drawText("24", x - xOffset, height + offset, textPaint);
                    break;

            }
        }

    }

    private void doDraw(Canvas canvas) {
        float height = canvasHeight - top - bottom;
        // Value units per pixel of plot height. For example, yMaxValue 50 over a 100 px plot gives
        // 0.5, so a value of 25 becomes a 50 px bar.
        float px_value = yMaxValue / height;
        if (data != null) {

            paintLine.setColor(getResources().getColor(color_id));
            paintLine.setStrokeWidth(xInterval);
            float radius = xInterval / 2;
            float yStop;
            for (int i = 0; i < data.size(); i++) {
                float value = data.get(i).getValue();
                // Values up to radius, which is half a slot width in pixels, draw no bar; the
                // baseline dot still marks the slot.
                if (!(value <= radius)) {
                    float f = value / px_value;
                    yStop = height - f;
                    float xStart = xPoint.get(i) + xInterval / 2;
                    // The stroke, xInterval wide, runs from the baseline to radius below yStop. A
                    // circle of that radius is centred there so its top reaches yStop, and
                    // paintPoint still carries color_id from drawFrame.
                    canvas.drawLine(xStart, height, xStart, yStop + radius, paintLine);

                    canvas.drawCircle(xStart, yStop + radius, radius - 0.25f, paintPoint);
                }
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Without an exact size, the view falls back to the screen width and a 120 dp height,
        // capped by the parent under AT_MOST.
        int defaultWidth = ScreenUtils.getScreenWidth();
        int defaultHeight = 0;

        int width = measureDimension(defaultWidth, widthMeasureSpec);

        defaultHeight = DensityUtils.dp2px(120);

        int height = measureDimension(defaultHeight, heightMeasureSpec);

        canvasWith = width;
        canvasHeight = height;

        // Margins are set here from the current label text size, before the first draw.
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
}

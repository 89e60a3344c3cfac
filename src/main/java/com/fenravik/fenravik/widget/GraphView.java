/*
 * Draws a line chart of Body entries whose width grows with the entry count: each entry becomes a
 * dot at x = (index + 1) * yInterval, at a height scaled so that xMaxValue fills sumHeight, joined
 * to the next dot by a line. onMeasure must run first, because calculateLeft fills in the defaults
 * and margins the draws use. setDate must come before it, since measuring and drawing read the
 * list without a null check. Each onDraw runs drawFrame, which draws guide lines from yLineArray
 * and rebuilds xPoint with dates beneath, then doDraw, which places dots, values, a standard label
 * from getStandard and the connecting lines.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.Body;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {
    private Context context;
    private List<Body> date;
    private float xInterval;
    private float xMaxValue;
    /**
     * drawFrame reads xLineCount + 1 entries (six by default); the last one sets the baseline for
     * the date labels.
     */
    private float[] yLineArray;//存放y轴显示值坐标
    /**
     * Horizontal spacing between points, set to 80dp by calculateLeft; it also sets the measured
     * width.
     */
    private float yInterval;
    /**
     * x of each entry's point, rebuilt by drawFrame; index i matches entry i.
     */
    public ArrayList<Float> xPoint = new ArrayList<Float>();//存放Y轴的X轴坐标
    private int yLineCount;
    private Paint paintLine;
    private Paint paintPoint;
    private Paint linkPaint;
    private float left;
    private Paint textPaint;
    /**
     * Pixel height that represents values from 0 to xMaxValue.
     */
    private float sumHeight = DensityUtils.dp2px(120);
    private float bottom;
    private float top;
    /**
     * drawFrame draws one more guide line than this count, and calculateLeft sets top to sumHeight
     * divided by it.
     */
    private int xLineCount = 5;
    /**
     * The first two entries are the lower and upper bounds that getStandard compares a rate
     * against; xMaxValue decides which array is used.
     */
    private Float weight[] = {85f,115f,205f};
    private Float skeletalMuscle[] = {90f,110f,170f};
    private Float bodyFat[] = {80f,160f,520f};
    private Float PBF[] = {10f,20f,50f};
    private Float BMI[] =   {18.5f,24f,55f};

    public GraphView(Context context) {
        super(context);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Also stores sumHeight / xMaxValue (pixels per unit) in xInterval; drawing derives its own
     * scale from xMaxValue.
     */
    public void setxMaxValue(float xMaxValue){
        this.xMaxValue = xMaxValue;
        xInterval = sumHeight/xMaxValue ;
    }

    /**
     * The array is stored, not copied, and read on every draw.
     */
    public void setyLineArray(final float[] yLineArray){
        this.yLineArray = yLineArray;
    }

    private void init(Context cont) {
        context = cont;
        //画布画笔
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setColor(getResources().getColor(R.color.white_translucence_30));
        paintLine.setFakeBoldText(true);
        paintLine.setStrokeWidth(1);

        //画点画笔
        paintPoint = new Paint();
        paintPoint.setColor(Color.WHITE);
        paintLine.setAntiAlias(true);
        paintPoint.setFakeBoldText(true);
        paintPoint.setStrokeWidth(DensityUtils.dp2px(1));

        //顶部文字画笔
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(DensityUtils.sp2px(12));

        //连线画笔
        linkPaint = new Paint();
        linkPaint.setColor(Color.WHITE);
        linkPaint.setFakeBoldText(true);
        linkPaint.setStrokeCap(Paint.Cap.ROUND);
        linkPaint.setStrokeJoin(Paint.Join.ROUND);
        linkPaint.setAntiAlias(true);
        linkPaint.setStrokeWidth(DensityUtils.dp2px(1));
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /**
     * invalidate redraws, but the width from onMeasure only changes on the next layout pass.
     */
    public void setDate(List<Body> x) {
        date = x;
        invalidate();
    }

    /**
     * Fills defaults for scale values still at zero (xMaxValue 100, xInterval 50, yInterval 80dp),
     * sets bottom to one line of text and top to sumHeight / xLineCount, and widens left to fit
     * xMaxValue's text.
     */
    private void calculateLeft() {
        float tempLeft = textPaint.measureText("" + xMaxValue);
        if (tempLeft > left) {
            left = tempLeft;
        }
        bottom = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        if(xMaxValue == 0){
            xMaxValue = 100;
        }
        if(xInterval == 0){
            xInterval = 50;
        }
        if(yInterval == 0){
            yInterval = DensityUtils.dp2px(80);
        }
        top = sumHeight/xLineCount;

    }

    /**
     * tempInterval is value per pixel: with xMaxValue 100 and sumHeight 300, a value of 50 lands
     * at top + 150, halfway down the value range.
     */
    private void doDraw(Canvas canvas) {
        //根据x轴最大值，计算每段y轴间隔标准值
        float tempInterval = xMaxValue/sumHeight;
        for (int i = 0; i < date.size(); i++) {
            //点
            float x = xPoint.get(i);
            String rate = date.get(i).getRealValue();
            float t;
            // Empty values are plotted as 0.
            if (TextUtils.isEmpty(rate)){
                t = Float.parseFloat("0.0f");
            }else {
                t = Float.parseFloat(date.get(i).getRealValue());
            }
            float yPotion = sumHeight - (t / tempInterval) + top;
            canvas.drawCircle(x,yPotion,5,paintPoint);

            //数值和文本
            String total_score = date.get(i).getRealValue();
            String standard = getStandard(date.get(i).getRate(),xMaxValue);
            if (TextUtils.isEmpty(total_score)){
                total_score = "0";
            }
            // Without a standard label only the value is drawn, just above the dot. With one, the
            // label sits 5dp higher and the value 17dp higher, stacking the value over the label.
            if (TextUtils.isEmpty(standard)){
                canvas.drawText(total_score,x,yPotion - bottom/2,textPaint);
            }else {
                canvas.drawText(standard,x,yPotion - bottom/2-DensityUtils.dp2px(5),textPaint);
                canvas.drawText(total_score,x,yPotion - bottom/2-DensityUtils.dp2px(17),textPaint);
            }

            //连线
            if (i != date.size() - 1){
                String rate1 =  date.get(i + 1).getRealValue();

                float t1 ;

                if (TextUtils.isEmpty(rate1)){
                    t1 = Float.parseFloat("0.0f");
                }else {
                    t1 = Float.parseFloat(date.get(i + 1).getRealValue());
                }
                float nextYPotion = sumHeight - (t1 / tempInterval)+top;
                canvas.drawLine(x, yPotion,xPoint.get(i + 1), nextYPotion,linkPaint);
            }
        }
    }

    /**
     * Guide line i lies at the height of value yLineArray[i] and spans the full view width. y
     * keeps the last line's position as the baseline for the dates.
     */
    private void drawFrame(Canvas canvas) {
        yLineCount = date.size()+1;
        xPoint.clear();
        float tempInterval  = xMaxValue/sumHeight;
        float y = 0;
        // Reads indices 0 to xLineCount, so yLineArray needs xLineCount + 1 entries.
        for (int i = 0; i <= xLineCount; i++) {
            float startY = sumHeight - (yLineArray[i]/tempInterval) + top;
            if (i==xLineCount){
                y = startY;
            }
            canvas.drawLine(0, startY, getWidth() , startY, paintLine);
        }
        for (int j = 0; j < yLineCount; j++) {
            float leftSpace = j*yInterval;
            textPaint.setTextAlign(Paint.Align.CENTER);
            // j = 0 is skipped, so point j - 1 sits at j * yInterval and the first point is one
            // interval from the left edge; each date is centred under its point.
            if (j!= 0){
                xPoint.add(leftSpace);
                canvas.drawText(date.get(j-1).getDate(),leftSpace , bottom+y, textPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        doDraw(canvas);
        super.onDraw(canvas);
    }

    /**
     * calculateLeft runs first so that yInterval and the margins exist. The width is one yInterval
     * per entry plus one, raised to the screen width minus 20dp when it and left together fall
     * short. The height stacks the date text, sumHeight, top and 5 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        calculateLeft();
        int width = (int) ((date.size()+1)*yInterval);
        int w = ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(context, 20);
        if(width+left<w){
            width = w;
        }
        int height = (int) (bottom+sumHeight+top+5);
        setMeasuredDimension(width,height);
    }

    /**
     * Picks a bound pair by exact match of xMaxValue (50 PBF, 55 BMI, 151 weight, 63
     * skeletalMuscle, 57 bodyFat) and returns the low, exceed or standard string, with both bounds
     * counting as standard. Any other xMaxValue returns an empty string, so doDraw shows the value
     * alone. An empty rate counts as 0. E.g. xMaxValue 55 and rate "26": 26 > 24 gives the exceed
     * string.
     */
    private String getStandard(String rate,float xMaxValue){
        float r  = 0f;
        String s = "";
        if (!TextUtils.isEmpty(rate)){
            r = Float.parseFloat(rate);
        }
        if (xMaxValue==50){
            if(r<PBF[0]){
                s = getResources().getString(R.string.low_standard2);
            }else if (r>PBF[1]){
                s = getResources().getString(R.string.exceed_standard2);
            }else {
                s = getResources().getString(R.string.standard);
            }

        }else if (xMaxValue==55){
            if(r<BMI[0]){
                s = getResources().getString(R.string.low_standard2);
            }else if (r>BMI[1]){
                s = getResources().getString(R.string.exceed_standard2);
            }else {
                s = getResources().getString(R.string.standard);
            }

        }else if (xMaxValue==151){
            if(r<weight[0]){
                s = getResources().getString(R.string.low_standard2);
            }else if (r>weight[1]){
                s = getResources().getString(R.string.exceed_standard2);
            }else {
                s = getResources().getString(R.string.standard);
            }

        }else if (xMaxValue==63){
            if(r<skeletalMuscle[0]){
                s = getResources().getString(R.string.low_standard2);
            }else if (r>skeletalMuscle[1]){
                s = getResources().getString(R.string.exceed_standard2);
            }else {
                s = getResources().getString(R.string.standard);
            }

        }else if (xMaxValue==57){
            if(r<bodyFat[0]){
                s = getResources().getString(R.string.low_standard2);
            }else if (r>bodyFat[1]){
                s = getResources().getString(R.string.exceed_standard2);
            }else {
                s = getResources().getString(R.string.standard);
            }

        }
        return s;
    }
}

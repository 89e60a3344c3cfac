/*
 * Fills one list row per Body entry with its name, its value plus a unit, and a bar whose width
 * places the value on a three-part scale. The row's kind is found by comparing the entry's name
 * with localized string resources for body-fat percentage, BMI, weight, skeletal muscle and body
 * fat. Each kind has a colour, a unit and a threshold array. The usable width is split into
 * thirds: values under the first threshold fill part of the first third, values up to the second
 * threshold fill the second, and higher ones grow through the last third, capped at the full
 * width.
 */
package com.fenravik.fenravik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.Body;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.List;

public class BodyExamineAdapter extends BaseAdapter {

    private Context context;
    private List<Body> dataList;
    /**
     * Each threshold array is {low, high, full}. Below low the bar stays in the first third, from
     * low to high it spans the second, and at full it reaches the whole width. Values equal to low
     * or high fall in the middle, green band.
     */
    private Float[] weight = {85F, 115F, 205F};     //体重正常范围：85-115-205
    private Float[] skeletalMuscle = {90F, 110F, 170F};     //骨骼肌正常范围：90-110-170
    private Float[] bodyFat = {80F, 160F, 520F};         //脂肪正常范围：80-160-520
    private Float[] PBF = {10F, 20F, 50F};                 //体脂%
    private Float[] BMI = {18.5F, 24F, 55F};             //BMI

    /**
     * Shared holder, reassigned on every getView call; it only refers to the row being bound at
     * that moment.
     */
    private ViewHolder viewHolder;

    public BodyExamineAdapter(Context context, List<Body> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int totalWidth = -1;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's layout_* attributes from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_in_body, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            viewHolder.iv_exceed_standard = (ImageView) convertView.findViewById(R.id.iv_exceed_standard);
            viewHolder.iv_standard = (ImageView) convertView.findViewById(R.id.iv_standard);
            viewHolder.iv_value = (ImageView) convertView.findViewById(R.id.iv_value);

            viewHolder.iv_exceed_standard.measure(0, 0);
            viewHolder.iv_exceed_standard.getMeasuredWidth();

            // totalWidth is the screen width less 40 dp of horizontal padding. If getScreenWidth
            // returned 1080 and dip2px(context, 40) returned 120, it would be 960.
            totalWidth = ScreenUtils.getScreenWidth();            // 100%宽
            totalWidth = totalWidth - ScreenUtils.dip2px(context, 40);  //40:ll横向左右padding宽度20+20

            // The holder is stored as the tag so a recycled row skips the findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Recycled rows recompute the same width, because totalWidth is a local and is not
            // kept in the holder.
            totalWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(context, 40);
        }

        String name;
        float value;

        name = dataList.get(position).getName();
        viewHolder.tv_name.setText(name);

        int value_width = 0;
        int color_id = 0;
        // Weight keeps this default kg. A name that matches none of the branches leaves unit kg,
        // color_id 0 and a zero-width bar.
        String unit = "kg";
        int valueWidth = 0;

        if (name.equals(context.getResources().getString(R.string.body_fat_percent))) {         //体脂率（%）
            value_width = totalWidth;
            color_id = R.color.body_fat_percent_color;   //蓝紫色
            unit = "%";

            // Percentage and BMI are parsed from getRealValue. Float.parseFloat throws
            // NumberFormatException on text that isn't a number and NullPointerException on null.
            String rate = dataList.get(position).getRealValue();
            value = Float.parseFloat(rate);
            if (value < PBF[0]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_peachpuff);
                // Under 10 the bar covers value/10 of the first third: with a 960 px width, 5
                // gives 320 × 0.5 = 160 px.
                valueWidth = (int) (value_width * 1f / 3 * (value / PBF[0]));
            } else if (value > PBF[1]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_red);
                // Above 20 the excess is scaled over 20..50 and added after two thirds. 35 gives
                // (35 − 20) / 30 = 0.5, so 320 × 2.5 = 800 px, and anything at or beyond 50 is
                // capped at 960.
                value = (value - PBF[1]) / (PBF[2] - PBF[1]);
                valueWidth = (int) (value_width * 1f / 3 * (2 + value));
                if (valueWidth > value_width)
                    valueWidth = value_width;
            } else {
                viewHolder.iv_value.setImageResource(R.drawable.line_green);
                // Between 10 and 20 the position is scaled into the middle third: 15 gives 0.5, so
                // 320 × 1.5 = 480 px.
                value = (value - PBF[0]) / (PBF[1] - PBF[0]);
                valueWidth = (int) (value_width * 1f / 3 * (1 + value));
            }
        } else if (name.equals(context.getResources().getString(R.string.BMI))) {                 //BMI
            value_width = totalWidth;
            color_id = R.color.BMI_color;    // 黄色
            unit = "Kg/m²";
            String rate = dataList.get(position).getRealValue();
            value = Float.parseFloat(rate);
            if (value < BMI[0]) {                          //小于标准线
                viewHolder.iv_value.setImageResource(R.drawable.line_peachpuff);
                valueWidth = (int) (value_width * 1f / 3 * (value / BMI[0]));
            } else if (value > BMI[1]) {        //超出标准线
                viewHolder.iv_value.setImageResource(R.drawable.line_red);
                // With a 960 px width, BMI 30 gives (30 − 24) / 31 ≈ 0.194, so 320 × 2.194 ≈ 701.9
                // px, truncated to 701 by the int cast.
                value = (value - BMI[1]) / (BMI[2] - BMI[1]);
                valueWidth = (int) (value_width * 1f / 3 * (2 + value));
                if (valueWidth > value_width)
                    valueWidth = value_width;
            } else {
                viewHolder.iv_value.setImageResource(R.drawable.line_green); //在标准范围内
                value = (value - BMI[0]) / (BMI[1] - BMI[0]);
                valueWidth = (int) (value_width * 1f / 3 * (1 + value));
            }
        } else if (name.equals(context.getResources().getString(R.string.weight))) {         //体重
            value_width = totalWidth;
            color_id = R.color.weight_color;          //黄色

            // Weight, skeletal muscle and body fat size their bar from getRate, while the
            // displayed text below still comes from getRealValue.
            String rate = dataList.get(position).getRate();
            value = Float.parseFloat(rate);
            if (value < weight[0]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_peachpuff);
                valueWidth = (int) (value_width * 1f / 3 * (value / weight[0]));
            } else if (value > weight[1]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_red);
                value = (value - weight[1]) / (weight[2] - weight[1]);
                valueWidth = (int) (value_width * 1f / 3 * (2 + value));
                if (valueWidth > value_width)
                    valueWidth = value_width;
            } else {
                viewHolder.iv_value.setImageResource(R.drawable.line_green);
                value = (value - weight[0]) / (weight[1] - weight[0]);
                valueWidth = (int) (value_width * 1f / 3 * (1 + value));
            }
        } else if (name.equals(context.getResources().getString(R.string.skeletal_muscle))) {      //骨骼肌
            value_width = totalWidth;
            color_id = R.color.skeletal_muscle_color;   //深黄
            unit = "kg";

            String rate = dataList.get(position).getRate();
            value = Float.parseFloat(rate);
            if (value < skeletalMuscle[0]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_peachpuff);
                valueWidth = (int) (value_width * 1f / 3 * (value / skeletalMuscle[0]));
            } else if (value > skeletalMuscle[1]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_red);
                value = (value - skeletalMuscle[1]) / (skeletalMuscle[2] - skeletalMuscle[1]);
                valueWidth = (int) (value_width * 1f / 3 * (2 + value));
                if (valueWidth > value_width)
                    valueWidth = value_width;
            } else {
                viewHolder.iv_value.setImageResource(R.drawable.line_green);
                value = (value - skeletalMuscle[0]) / (skeletalMuscle[1] - skeletalMuscle[0]);
                valueWidth = (int) (value_width * 1f / 3 * (1 + value));
            }
        } else if (name.equals(context.getResources().getString(R.string.body_fat))) {      //脂肪
            value_width = totalWidth;
            color_id = R.color.body_fat_color;          //蓝色
            unit = "kg";

            String rate = dataList.get(position).getRate();
            value = Float.parseFloat(rate);
            if (value < bodyFat[0]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_peachpuff);
                valueWidth = (int) (value_width * 1f / 3 * (value / bodyFat[0]));
            } else if (value > bodyFat[1]) {
                viewHolder.iv_value.setImageResource(R.drawable.line_red);
                value = (value - bodyFat[1]) / (bodyFat[2] - bodyFat[1]);
                valueWidth = (int) (value_width * 1f / 3 * (2 + value));
                if (valueWidth > value_width)
                    valueWidth = value_width;
            } else {
                viewHolder.iv_value.setImageResource(R.drawable.line_green);
                value = (value - bodyFat[0]) / (bodyFat[1] - bodyFat[0]);
                valueWidth = (int) (value_width * 1f / 3 * (1 + value));
            }
        }

        //4、设置值、单位
        viewHolder.tv_value.setText(dataList.get(position).getRealValue() + unit);
        // The text colour changes only when a branch matched; otherwise the view keeps whatever
        // colour it already had.
        if (color_id != 0)
            viewHolder.tv_value.setTextColor(context.getResources().getColor(color_id));

        //5、设置图片尺寸
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(valueWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        // FrameLayout.LayoutParams assumes iv_value sits in a FrameLayout. The bar takes the
        // computed width and the full height of that parent.
        viewHolder.iv_value.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Caches the inflated row's child views; getView stores it as the row's tag.
     */
    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_value;
        public ImageView iv_standard;
        public ImageView iv_exceed_standard;
        public ImageView iv_value;
    }
}

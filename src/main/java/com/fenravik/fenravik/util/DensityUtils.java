package com.fenravik.fenravik.util;

import android.content.res.Resources;
import android.util.TypedValue;

import com.fenravik.fenravik.app.BMApplication;

/**
 * 使用像素密度的个相关的工具类
 */
public class DensityUtils {
    /**
     * This throws so that even reflective instantiation fails; the class is used only statically.
     */
    private DensityUtils(){
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 把dp单位的值,变成px
     * @param dpValue  dp的值
     * @param resources  应用程序context的Resources
     * @return  对应的像素值
     */
    public static int dpToPx(float dpValue, Resources resources){
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics());
        // The cast truncates rather than rounds: at density 1.5, 3dp gives 4.5, which becomes 4px.
        return (int) value;
    }

    /**
     * 把dp单位的值,变成px
     * @param dpValue dp单位值
     * @return  像素
     */
    public static int dp2px(float dpValue){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                BMApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 把sp的单位的值,变成px
     * @param spValue sp单位值
     * @return 像素
     */
    public static int sp2px(float spValue){
        // sp scales with the user's font-size setting as well as density.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                BMApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * px转dp
     * @param pxValue px单位值
     * @return dp
     */
    public static float px2dp(float pxValue){
        final float scale = BMApplication.getInstance().getResources().getDisplayMetrics().density;
        // For example, 90px at density 3.0 gives 30dp; the result stays fractional.
        return (pxValue / scale);
    }

    /**
     * px转换为sp
     * @param pxValue px单位值
     * @return sp
     */
    public static float px2sp(float pxValue){
        // scaledDensity includes the font scale, so this differs from px2dp when the user enlarges
        // text.
        return (pxValue / BMApplication.getInstance().getResources().getDisplayMetrics().scaledDensity);
    }

}

/*
 * Binds event rows with a full-width banner, title, creation date and an ended marker. The banner
 * is sized from the screen width. An event counts as ended once its enddate timestamp is before
 * the current time.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.EventBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventAdapter extends BaseCommonAdapter<EventBean> {

    private Context context;
    /**
     * Screen width is read once, when the adapter is created, and reused for every row.
     */
    private int width = ScreenUtils.getScreenWidth();
    public EventAdapter(Context context, List<EventBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }
    
    public void convert(ViewHolder helper, EventBean item) {
        ImageView iv_gq=helper.getView(R.id.iv_gq);
        ImageView iv_bg=helper.getView(R.id.iv_bg);
    	TextView tv_title=helper.getView(R.id.tv_title);
    	TextView tv_time=helper.getView(R.id.tv_time);

        // The banner is given a 2:1 aspect; a 1080-pixel-wide screen gives a 1080x540 image.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, width/2);
        iv_bg.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl+item.adimg, iv_bg, ImageUtil.getImageOptionsLong());
        tv_title.setText(item.activeName);
        tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime),"yyyy-MM-dd"));

        // enddate is in milliseconds; an event ending exactly now still counts as running, so the
        // iv_gq marker stays hidden.
        if(Long.parseLong(item.enddate)>=System.currentTimeMillis()){
            iv_gq.setVisibility(View.GONE);
        }else{
            iv_gq.setVisibility(View.VISIBLE);
        }
    }
}

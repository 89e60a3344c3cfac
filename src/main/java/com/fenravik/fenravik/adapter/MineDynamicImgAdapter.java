/*
 * Shows each image path of a post as a square thumbnail, sized so three fit across. Paths
 * containing http are loaded as given, and other non-empty paths are prefixed with
 * HttpRequest.imgServerUrl. A null or empty path starts no load.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MineDynamicImgAdapter extends BaseCommonAdapter<String> {

    private Context mContext;
    int width;

    public MineDynamicImgAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Computed once as the screen width less 110dp, split three ways; on a 1080 px screen
        // where dip2px turns 110dp into 330 px, each side is 250 px.
        width = (ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(context, 110)) / 3;
        mContext = context;
    }

    @Override
    public void convert(ViewHolder helper, String item) {
        ImageView iv = helper.getView(R.id.iv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        iv.setLayoutParams(params);
        //显示图片
        if (item != null && item.contains("http")) {
            ImageLoader.getInstance().displayImage(item, iv, ImageUtil.getImageOptions());
        } else {
            if (!TextUtils.isEmpty(item)) {
                ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item, iv, ImageUtil.getImageOptions());
            }
        }
    }
}

/*
 * Binds the users who liked a post into rows of avatar and display name. The avatar URL and name
 * fallback follow the same rules as the comment rows in DynamicDetailsReviewAdapter.
 */
package com.fenravik.fenravik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.LikeBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DynamicDetailsZanAdapter extends BaseCommonAdapter<LikeBean> {

    private Context mContext;

    public DynamicDetailsZanAdapter(Context context, List<LikeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
    }

    @SuppressLint("ResourceAsColor") public void convert(ViewHolder helper, final LikeBean item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        TextView tv_nicename = (TextView) helper.getView(R.id.tv_nicename);

        // A value containing "http" is used as-is; any other value is appended to the image server
        // base URL.
        if(item.avatar!=null&&item.avatar.contains("http")){
            ImageLoader.getInstance().displayImage(item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }else{
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl+item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }

        // A missing nickname, or the text "null", falls back to the username.
        if(item.nickname!=null&&!item.nickname.equals("null")){
            tv_nicename.setText(item.nickname);
        }else{
            tv_nicename.setText(item.username);
        }
    }
}

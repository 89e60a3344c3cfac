/*
 * Binds message notices about posts to rows: the sender's avatar and name, the time, the post's
 * text and a reply line. The reply line depends on type, which the caller sets through setType: 1
 * shows the comment text and 2 shows the fixed like hint. The post image view is hidden on each
 * bind.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.MsgReviewBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgReviewAdapter extends BaseCommonAdapter<MsgReviewBean> {

    /**
     * 0 until setType is called; values other than 1 and 2 leave tv_reply with whatever text the
     * recycled view held.
     */
    private int type;

    public MsgReviewAdapter(Context context, List<MsgReviewBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MsgReviewBean item) {
        ImageView iv_head = helper.getView(R.id.iv_head);
        TextView tv_nicename = helper.getView(R.id.tv_nicename);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_reply = helper.getView(R.id.tv_reply);
        final ImageView iv_dynamic_img = helper.getView(R.id.iv_dynamic_img);
        TextView tv_dynamic_content = helper.getView(R.id.tv_dynamic_content);

        // An avatar containing http is loaded as given; any other value is appended to
        // HttpRequest.imgServerUrl.
        if (item.avatar != null && item.avatar.contains("http")) {
            ImageLoader.getInstance().displayImage(item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        } else {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }

        tv_dynamic_content.setText(item.dynamiccontent);
        iv_dynamic_img.setVisibility(View.GONE);
        // The text null is treated as no nickname, so the username is shown.
        if (item.nickname != null && !item.nickname.equals("null")) {
            tv_nicename.setText(item.nickname);
        } else {
            tv_nicename.setText(item.username);
        }
        if (item.ctime != null) {
            // ctime is epoch milliseconds as text, shown as month-day hour:minute; a null ctime
            // clears the label.
            tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime), "MM-dd HH:mm"));
        } else {
            tv_time.setText("");
        }
        if (type == 1) {//回复动态
            tv_reply.setText(item.commentContent);
        } else if (type == 2) {//赞
            // setText with a resource id loads the string resource rather than printing the
            // number.
            tv_reply.setText(R.string.find_msg_zan_hint);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

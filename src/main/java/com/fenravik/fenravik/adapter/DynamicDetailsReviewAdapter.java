/*
 * Binds comments on a post into rows with avatar, display name, time and comment text. A comment
 * that replies to another user gets the prefix "reply name:", where the name is blue and the rest
 * gray. Tapping the commenter's name hands the ReviewBean to the ReivewUserListeners set through
 * setListeners.
 */
package com.fenravik.fenravik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.ReviewBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.listeners.ReivewUserListeners;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.widget.textdiversity.ClickListener;
import com.fenravik.fenravik.widget.textdiversity.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailsReviewAdapter extends BaseCommonAdapter<ReviewBean> {

    /**
     * Must be set before any name is tapped, since the click handler calls it without a check.
     */
    private ReivewUserListeners listeners;
    /**
     * Holds the same context passed to super, for the string and color lookups below.
     */
    private Context mContext;

    public DynamicDetailsReviewAdapter(Context context, List<ReviewBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
    }

    @SuppressLint("ResourceAsColor") public void convert(ViewHolder helper, final ReviewBean item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        TextView tv_nicename = (TextView) helper.getView(R.id.tv_nicename);
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);
        TextView tv_reply = (TextView) helper.getView(R.id.tv_reply);

        // Avatars containing "http" are used as full URLs; anything else is treated as a path on
        // the image server.
        if(item.avatar!=null&&item.avatar.contains("http")){
            ImageLoader.getInstance().displayImage(item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }else{
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl+item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }

        // The literal text "null" is treated like a missing nickname, and the username is shown
        // instead.
        if(item.nickname!=null&&!item.nickname.equals("null")){
            tv_nicename.setText(item.nickname);
        }else{
            tv_nicename.setText(item.username);
        }
        // A new listener is set each time the view is bound, so a recycled view always reports its
        // current item.
        tv_nicename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.getUser(item);
            }
        });
        // ctime is a millisecond timestamp; without one the field is cleared so a recycled view
        // shows no old time.
        if(item.ctime!=null){
            tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime),"MM-dd HH:mm"));
        }else{
            tv_time.setText("");
        }
        // A non-null rusername marks the comment as a reply to that user.
        if(item.rusername!=null){
            // Same "null" rule as the commenter's name: the replied user's nickname is preferred,
            // with rusername as the fallback.
            if(item.rnickname!=null&&!item.rnickname.equals("null")){
                ArrayList<String> str_list=new ArrayList<>();
                ArrayList<Integer> color_list=new ArrayList<>();
                // The three segments are matched by index to color_list: prefix gray, replied name
                // blue, content gray.
                str_list.add(mContext.getString(R.string.review_reply) + " ");
                str_list.add(item.rnickname);
                str_list.add("："+item.commentContent);
                color_list.add(mContext.getResources().getColor(R.color.gray_deep));
                color_list.add(mContext.getResources().getColor(R.color.blue));
                color_list.add(mContext.getResources().getColor(R.color.gray_deep));
                // The segment click handler does nothing, so the reply text only sets its colors.
                TextUtil.setText(mContext, tv_reply, str_list, color_list, null, new ClickListener() {
                    @Override
                    public void click(int position) {
                    }
                });
            }else{
                ArrayList<String> str_list=new ArrayList<>();
                ArrayList<Integer> color_list=new ArrayList<>();
                str_list.add(mContext.getString(R.string.review_reply) + " ");
                str_list.add(item.rusername);
                str_list.add("："+item.commentContent);
                color_list.add(mContext.getResources().getColor(R.color.gray_deep));
                color_list.add(mContext.getResources().getColor(R.color.blue));
                color_list.add(mContext.getResources().getColor(R.color.gray_deep));
                TextUtil.setText(mContext, tv_reply, str_list, color_list, null, new ClickListener() {
                    @Override
                    public void click(int position) {

                    }
                });
            }
        }else{
            // Plain comments show their content with no prefix or coloring.
            tv_reply.setText(item.commentContent);
        }
    }

    public ReivewUserListeners getListeners() {
        return listeners;
    }

    public void setListeners(ReivewUserListeners listeners) {
        this.listeners = listeners;
    }
}

/*
 * Binds a list of users to rows showing an avatar, a display name and a follow button. The
 * button's text, colour, background and visibility depend on type_tag and on the user's rstype.
 * The caller sets type_tag through setType_tag, and it starts at 0.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.MineFansBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MineFansAdapter extends BaseCommonAdapter<MineFansBean> {

    private Context mContext;
    /**
     * Chooses the button layout in convert: modes 1 and 3 share a branch, 2 and 4 share one, and 5
     * and 6 both hide the button.
     */
    private int type_tag;

    public MineFansAdapter(Context context, List<MineFansBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder helper, MineFansBean item) {
        ImageView iv_head = helper.getView(R.id.iv_head);
        TextView tv_name = helper.getView(R.id.tv_name);
        final Button bt_attention = helper.getView(R.id.bt_attention);

        if (item.avatar != null && item.avatar.contains("http")) {
            ImageLoader.getInstance().displayImage(item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        } else {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }
        // The text null counts as a missing nickname and falls back to username.
        if (item.nickname != null && !item.nickname.equals("null")) {
            tv_name.setText(item.nickname);
        } else {
            tv_name.setText(item.username);
        }
        // A type_tag outside 1 to 6, including the default 0, matches no case, and in modes 1 to 4
        // an rstype other than 0 or 1 skips the inner branches. In those cases the button keeps
        // whatever state the recycled view already had.
        switch (type_tag) {
            case 1:
            case 3:
                // In modes 1 and 3, a user with rstype 0 shows no button, and rstype 1 shows the
                // cyan all_attention button.
                if(item.rstype==0){
                    bt_attention.setVisibility(View.GONE);
                }else if(item.rstype==1){
                    bt_attention.setVisibility(View.VISIBLE);
                    bt_attention.setText(mContext.getString(R.string.all_attention));
                    bt_attention.setTextColor(mContext.getResources().getColor(R.color.white));
                    bt_attention.setBackground(mContext.getResources().getDrawable(R.drawable.mine_shape_round_bg_bt_cyan));
                }
                break;
            case 2:
            case 4:
                // Modes 2 and 4 always show the button: rstype 0 gives the gray already_attention
                // style and rstype 1 the cyan all_attention style.
                bt_attention.setVisibility(View.VISIBLE);
                if (item.rstype==0){
                    bt_attention.setText(mContext.getString(R.string.already_attention));
                    bt_attention.setTextColor(mContext.getResources().getColor(R.color.gray_deep));
                    bt_attention.setBackground(mContext.getResources().getDrawable(R.drawable.mine_shape_round_bg_bt_grey));
                } else if(item.rstype==1){
                    bt_attention.setText(mContext.getString(R.string.all_attention));
                    bt_attention.setTextColor(mContext.getResources().getColor(R.color.white));
                    bt_attention.setBackground(mContext.getResources().getDrawable(R.drawable.mine_shape_round_bg_bt_cyan));
                }
                break;
            case 5:
                bt_attention.setVisibility(View.GONE);
                break;
            case 6:
                bt_attention.setVisibility(View.GONE);
                break;
        }
    }

    public int getType_tag() {
        return type_tag;
    }

    public void setType_tag(int type_tag) {
        this.type_tag = type_tag;
    }
}

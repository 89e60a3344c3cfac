/*
 * Binds friend ranking rows, each with a circular avatar, a nickname, a calorie total and a rank
 * number. The rank is the row position plus one. The first three ranks each get their own badge
 * background, and every later rank uses the shared default.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.FriendRankBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *	热量 信息
 */
public class HeatRanklistAdapter extends BaseCommonAdapter<FriendRankBean>{
	private Context context;

	public HeatRanklistAdapter(Context context, List<FriendRankBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, FriendRankBean item) {
		ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
		TextView tv_name = (TextView) helper.getView(R.id.tv_name);
		TextView tv_ranking_num = (TextView) helper.getView(R.id.tv_ranking_num);
		TextView tv_heat_num = (TextView) helper.getView(R.id.tv_heat_num);
		// Avatar values that are null or contain no "http" are treated as paths on the image
		// server and are prefixed with HttpRequest.imgServerUrl. Full URLs are loaded as they are.
		if (item.avatar == null || !item.avatar.contains("http")) {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item.avatar, iv_img, ImageUtil.getCircleImageOptions());
        }else{
            ImageLoader.getInstance().displayImage(item.avatar, iv_img, ImageUtil.getCircleImageOptions());
        }
		int drawable_id = R.drawable.heat_rank_other_bg;
		// Position 0 shows as rank 1, so the list must already be in ranking order. For example,
		// position 3 yields rank 4, matches no case and keeps heat_rank_other_bg.
		switch (helper.getPosition()+1) {
		case 1:
			drawable_id = R.drawable.heat_rank_one_bg;
			break;
		case 2:
			drawable_id = R.drawable.heat_rank_two_bg;
			break;
		case 3:
			drawable_id = R.drawable.heat_rank_three_bg;
			break;
		default:
			break;
		}
		tv_name.setText(item.nickname);
		// The same position plus one is written as text, so the number and the badge always agree
		// for a given row.
		tv_ranking_num.setText((helper.getPosition()+1)+"");
		tv_ranking_num.setBackgroundResource(drawable_id);
		tv_heat_num.setText(item.mcaloriestotal);
	}
}

/*
 * Binds each post to a feed row: author avatar and name, comment and like counts, post time,
 * content text, an image grid and the attention label. The avatar opens the author's home screen
 * and a grid image opens the photo viewer. For topic posts, the topic part of the text opens the
 * topic and the rest opens the post details. A like tap calls reqAddLike, which posts to the
 * server and, on status 0, raises the bean's likeNum and the row's label, so the bean holds the
 * new count for later binds. The tag field is set from outside through setTag and read during
 * binding.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.activity.find.FriendHomeActivity;
import com.fenravik.fenravik.activity.find.TopicDetailsActivity;
import com.fenravik.fenravik.activity.mine.SeePhotoActivity;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.XGridView;
import com.fenravik.fenravik.widget.textdiversity.ClickListener;
import com.fenravik.fenravik.widget.textdiversity.TextUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MineDynamicAdapter extends BaseCommonAdapter<DynamicBean> {

    private Context mContext;
    private List<DynamicBean> mDatas;
    /**
     * Defaults to 0; read in convert when setting the attention label's visibility.
     */
    private int tag = 0;

    public MineDynamicAdapter(Context context, List<DynamicBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mContext = context;
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final DynamicBean item) {
        ImageView iv_head = helper.getView(R.id.iv_head);
        TextView tv_nicename = helper.getView(R.id.tv_nicename);
        TextView tv_add_attention = helper.getView(R.id.tv_add_attention);
        TextView tv_context = helper.getView(R.id.tv_context);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_review = helper.getView(R.id.tv_review);
        final TextView tv_like = helper.getView(R.id.tv_like);
        //显示图片
        if (item.avatar != null && item.avatar.contains("http")) {
            // Avatar values containing http are loaded as given; anything else is appended to
            // HttpRequest.imgServerUrl and drawn with the circular image options.
            ImageLoader.getInstance().displayImage(item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        } else {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }
        // The literal text null counts as a missing nickname, so the row falls back to the
        // username.
        if (item.nickname != null && !item.nickname.equals("null")) {
            tv_nicename.setText(item.nickname);
        } else {
            tv_nicename.setText(item.username);
        }
        tv_review.setText(item.commentNum);
        tv_like.setText(item.likeNum);
        // The listener is replaced on every bind and captures this item and this TextView, so a
        // recycled row likes the post it currently shows.
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqAddLike(item,tv_like);
            }
        });
        if (item.ctime != null) {
            // ctime holds epoch milliseconds as text, which DateUtil renders as month-day
            // hour:minute; a null ctime clears the label instead.
            tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime), "MM-dd HH:mm"));
        } else {
            tv_time.setText("");
        }

        // Only an isTopic of 1 builds two coloured segments: the topic name in blue at position 0
        // and the post text in deep gray at position 1.
        if (item.isTopic.equals("1")){
            tv_context.setFocusable(true);
            ArrayList<String> str_list = new ArrayList<String>();
            ArrayList<Integer> color_list = new ArrayList<Integer>();
            str_list.add(item.topicName);
            str_list.add(item.dynamicContent);
            color_list.add(mContext.getResources().getColor(R.color.blue));
            color_list.add(mContext.getResources().getColor(R.color.gray_deep));

            TextUtil.setText(mContext, tv_context, str_list, color_list, null, new ClickListener() {
                @Override
                public void click(int position) {
                    // Position 0 is the topic segment; any other position is the post text, which
                    // opens the details screen.
                    if (position == 0) {
                        Intent intent = new Intent(mContext, TopicDetailsActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing
                        // TopicDetailsActivity in the task and drop the activities above it,
                        // instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("topicId", item.topicId);
                        AnimationUtil.startActivityAnimation(mContext, intent);
                    } else {
                        Intent intent = new Intent(mContext, DynamicDetailsActivity.class);
                        // The extra named dynamicId carries the whole bean object, so DynamicBean
                        // must be Serializable or Parcelable for this putExtra overload.
                        intent.putExtra("dynamicId", item);
                        AnimationUtil.startActivityAnimation(mContext, intent);
                    }
                }
            });

            // Topic posts show the already-followed text in the selected state, and other posts
            // show the add text unselected, so the selected flag tracks which text is shown.
            tv_add_attention.setText(mContext.getString(R.string.already_attention));
            tv_add_attention.setSelected(true);
        } else {
            tv_context.setText(item.dynamicContent);

            tv_add_attention.setText(mContext.getString(R.string.mine_add_attention));
            tv_add_attention.setSelected(false);
        }

        if (tag==1){
            tv_add_attention.setVisibility(View.GONE);
        }else{
            tv_add_attention.setVisibility(View.GONE);
        }

        XGridView gv = helper.getView(R.id.gv);
        // The click copies item.imgs into a fresh list at click time and passes it with the tapped
        // position, so the viewer opens on the image that was touched.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, SeePhotoActivity.class);
                intent.putExtra("position", position);
                ArrayList<String> list = new ArrayList<String>();
                list.clear();
                for (int i = 0; i < item.imgs.length; i++) {
                    list.add(item.imgs[i]);
                }
                intent.putStringArrayListExtra("URL", list);
                AnimationUtil.startActivityAnimation(mContext, intent);
            }
        });

        // Arrays.asList wraps the imgs array without copying it, and a new image adapter is set on
        // every bind.
        MineDynamicImgAdapter adapter = new MineDynamicImgAdapter(mContext, Arrays.asList(item.imgs), R.layout.item_dynamic_img);
        gv.setAdapter(adapter);

        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FriendHomeActivity.class);
                intent.putExtra("userId", item.userId);
                AnimationUtil.startActivityAnimation(mContext, intent);
            }
        });
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Posts dynamicId, plus the post author's userId as socialUserId, to the like endpoint. Only
     * status 0 changes state. Statuses -1, 1 and 2 just toast the server prompt, and other
     * statuses and onFailed do nothing, so the shown count stays as it was.
     */
    private void reqAddLike(final DynamicBean item,final TextView tv){
        String url = "/api/dynamicLike/add?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("dynamicId", item.dynamicId);
        params.addBodyParameter("socialUserId", item.userId);
        new HttpRequest(url, params, mContext, true, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int requestStatus, String prompt, String objString) {
                if (requestStatus==0){//成功
                    // The count is kept as text: a likeNum of 12 parses to 12, becomes 13 and is
                    // stored back as 13, so the next bind of this bean shows 13 too.
                    item.likeNum=""+(Long.parseLong(item.likeNum)+1);
                    tv.setText(item.likeNum);
                    ToastUtil.showShort(mContext,prompt);
                }else if (requestStatus==-1){
                    ToastUtil.showShort(mContext,prompt);
                }else if (requestStatus==2){
                    ToastUtil.showShort(mContext,prompt);
                }else if (requestStatus==1){
                    ToastUtil.showShort(mContext,prompt);
                }
            }
            @Override
            public void onFailed() {

            }
        });
    }
}

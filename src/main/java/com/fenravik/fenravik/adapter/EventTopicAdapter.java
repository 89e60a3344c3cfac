/*
 * Binds each TopicBean to a topic row by writing its topicName into the tv_name text view, while
 * inflation, holder reuse and the backing list are left to BaseCommonAdapter.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.TopicBean;

import java.util.List;

/**
 * 选择话题
 */
public class EventTopicAdapter extends BaseCommonAdapter<TopicBean>{

    public EventTopicAdapter(Context context, List<TopicBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, TopicBean item) {
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        // Only the name is shown, and each call replaces whatever text a reused row held before.
        tv_name.setText(item.topicName);
    }
}

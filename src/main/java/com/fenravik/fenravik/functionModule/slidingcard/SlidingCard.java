package com.fenravik.fenravik.functionModule.slidingcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.TopicBean;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One topic card of a DiscoverContainerView: the topic's picture with its name over it.
 */
public class SlidingCard extends FrameLayout {

	private TopicBean topicBean;
	private OnSlidingClickListener onSlidingClickListener;

	public SlidingCard(Context context, TopicBean bean) {
		super(context);
		this.topicBean = bean;
		LayoutInflater.from(context).inflate(R.layout.item_sliding_card, this);
		ImageView iv_card = (ImageView) findViewById(R.id.iv_card);
		TextView tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_card_name.setText(bean.topicName);
		if (bean.imgUrl != null) {
			String url = bean.imgUrl.contains("http") ? bean.imgUrl : HttpRequest.imgServerUrl + bean.imgUrl;
			ImageLoader.getInstance().displayImage(url, iv_card, ImageUtil.getImageOptionsLong());
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSlidingClickListener != null) {
					onSlidingClickListener.onSlidingClick(topicBean);
				}
			}
		});
	}

	/**
	 * Only the card on top of the stack gets a listener, so a tap on a card peeking out below does
	 * nothing.
	 */
	void setOnSlidingClickListener(OnSlidingClickListener listener) {
		this.onSlidingClickListener = listener;
	}

	public interface OnSlidingClickListener {
		void onSlidingClick(TopicBean topicBean);
	}
}

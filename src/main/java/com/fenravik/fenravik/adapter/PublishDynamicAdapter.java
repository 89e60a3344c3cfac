/*
 * Shows the images picked for a post as a grid of local file paths. Each cell is a square sized to
 * a third of the screen width minus 15 pixels. An empty-string entry stands for the add-image
 * cell, which gets the add placeholder options and no delete icon. Tapping a delete icon passes
 * the row position to the DeleteImage listener, which must be set through setDeleteImage before
 * any tap.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.listeners.DeleteImage;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PublishDynamicAdapter extends BaseCommonAdapter<String> {
	private Context context;
	/**
	 * Computed once per adapter; on a 1080-pixel-wide screen this gives 360, so each cell is 345
	 * by 345.
	 */
	private int width=ScreenUtils.getScreenWidth()/3;
	private DeleteImage deleteImage;

	public PublishDynamicAdapter(Context context, List<String> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context=context;
	}

	@Override
	public void convert(final ViewHolder helper, String item) {
		ImageView image=helper.getView(R.id.item_grida_image);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width-15, width-15);
		image.setLayoutParams(params);
		ImageView iv_del=helper.getView(R.id.iv_del);
		// The empty path marks the add-image cell. It is still passed to the loader so the add
		// placeholder from getImageOptionsAdd is shown.
		if(item.equals("")){
			iv_del.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("file://"+item, image,ImageUtil.getImageOptionsAdd());
		}else{
			iv_del.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://"+item, image,ImageUtil.getImageOptions());
		}
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the position the holder gives when tapped, so the listener can remove
				// the matching entry from the data list.
				deleteImage.getPosition(helper.getPosition());
			}
		});
	}
	
	

	public DeleteImage getDeleteImage() {
		return deleteImage;
	}



	public void setDeleteImage(DeleteImage deleteImage) {
		this.deleteImage = deleteImage;
	}



	

}

/*
 * Shows a full-screen pager of the image URLs passed in the extras under "URL", opened at
 * "position" (default 0); tapping any image closes the page.
 */
package com.fenravik.fenravik.activity.mine;

import android.os.Bundle;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.widget.AlbumView;

import java.util.List;

public class SeePhotoActivity extends BaseActivity implements AlbumView.onBannerClickListener {

	private AlbumView bv;
	private int position;
	private List<String> list;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_see_photo);
		hideTopBar();
		bv = (AlbumView) findViewById(R.id.bv);
		bv.setOnBannerClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("position", 0);
		list = bundle.getStringArrayList("URL");
		
		bv.setImageUrls(list);
		bv.setImageCur(position);

	}

	@Override
	public void onBannerClick(int position) {
		finish();
	}
}

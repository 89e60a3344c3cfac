/*
 * Demo screen that fills a Banner from its layout with seven entries, each a map holding the title
 * "sss" plus its index and an image URL. The adapter is built and passed to setAdapter before the
 * listeners are set, because the click listener is stored on that adapter. Both listener callbacks
 * only show a Toast.
 */
package com.fenravik.fenravik.functionModule.Banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 效果介绍:<br>
 *
 * <li>1.可以点击监听,同时也可以获得滚动页面对应的标志</li>
 * <li>2.可以设置切换效果</li>
 * <li>3.自动滚动</li>
 * <li>4.真正的无限滚动</li>
 */

public class MainActivity extends Activity implements Banner.OnChangeViewPageListener, Banner.OnClickViewPageListener {

    private MyPagerAdapter myPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ted_banner_main);
        Banner banner = (Banner) this.findViewById(R.id.banner);
        // Set before setAdapter, since the dot row reads this gravity only when it is built.
        banner.setDotLayoutGravity(Gravity.RIGHT);
        List<Map<String, String>> mDatas = new ArrayList<Map<String, String>>();
        List<String> list = new ArrayList<String>();


        list.add("http://pic1.ooopic.com/uploadfilepic/sheji/2009-08-09/OOOPIC_SHIJUNHONG_20090809ad6104071d324dda.jpg");
        list.add("http://img3.imgtn.bdimg.com/it/u=810990913,153552720&fm=15&gp=0.jpg");
        list.add("http://img7.shop.xilu.com/0002/2013/06/23/9/147183393_1625983059.jpg");
        list.add("http://www.huabian.com/uploadfile/2015/0319/20150319032147877.jpg");
        list.add("http://www.huabian.com/uploadfile/2015/0303/20150303021904101.jpg");
        list.add("http://www.huabian.com/uploadfile/2014/1218/20141218114622676.jpg");
        list.add("http://c.hiphotos.baidu.com/image/pic/item/0b7b02087bf40ad1e89e640f532c11dfa8eccee0.jpg");

        // The keys "title" and "img" must match the ones read in MyPagerAdapter.convert.
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", "sss" + i);
            map.put("img", list.get(i));
            mDatas.add(map);
        }


        myPagerAdapter = new MyPagerAdapter(mDatas, R.layout.ted_banner_layout_simple, this);
        banner.setAdapter(myPagerAdapter);
        banner.setOnClickViewPageListener(this);
        banner.setOnChangeViewPageListener(this);

    }

    /**
     * Binds each map to the item layout's title text and image view.
     */
    public class MyPagerAdapter extends CommonPagerAdapter<Map<String, String>> {

        public MyPagerAdapter(List<Map<String, String>> mDatas, int itemLayoutId, Context context) {
            super(mDatas, itemLayoutId, context);
        }

        @Override
        public View convert(ViewHolder viewHolder, Map<String, String> item, int position) {
            // Runs from CommonPagerAdapter's constructor, once per entry, before this activity's
            // listeners are attached.
            super.convert(viewHolder, item, position);
            TextView tv = viewHolder.getView(R.id.ted_banner_tv_Title);
            ImageView iv = viewHolder.getView(R.id.ted_banner_iv_Img);
            tv.setText(item.get("title"));
            // Universal Image Loader fetches the URL and sets the bitmap on the ImageView
            // asynchronously, so a page may show empty until it arrives.
            ImageLoader.getInstance().displayImage(item.get("img"), iv);

            return viewHolder.getConvertView();
        }
    }

    // 设置页面改变监听
    @Override
    public void onPageScrollStateChanged(int position) {
        // 第几个界面,
        Toast.makeText(this, "界面滑动接听", Toast.LENGTH_LONG).show();
    }

    // 设置页面点击监听
    @Override
    public void onClick(int position) {
        // 点中的页面
        Toast.makeText(this, "界面点击监听，当前点击的是第" + position + "个界面", Toast.LENGTH_LONG).show();
    }


}

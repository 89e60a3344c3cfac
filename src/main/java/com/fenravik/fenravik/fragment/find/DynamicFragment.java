/*
 * Hosts the newest and attention list fragments as pages 0 and 1 of a pager, switched by two tab
 * labels. Tapping a label selects it, moves the pager and makes that child reload from page 1. The
 * pager adapter is attached only once per pager, and onDestroy passes the destroy call on to both
 * children.
 */
package com.fenravik.fenravik.fragment.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.ViewPageAdapter;
import com.fenravik.fenravik.widget.IndexViewPager;

import java.util.ArrayList;

/**
 * 功能描述：动态
 */
public class DynamicFragment extends Fragment implements View.OnClickListener
{
    private View view;
    private TextView tv_newest, tv_attention;
    private IndexViewPager viewPager;
    private DynamicNewestFragment oneFragment;
    private DynamicAttentionFragment twoFragment;
    private ArrayList<Fragment> viewList;
    /**
     * Lets initData attach the adapter on its first call only; initAdapter itself also returns
     * when the pager already has one.
     */
    private boolean needsInit = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fg_find_dynamic, null);
        
        tv_newest = (TextView) view.findViewById(R.id.tv_newest);
        tv_attention = (TextView) view.findViewById(R.id.tv_attention);
        viewPager = (IndexViewPager) view.findViewById(R.id.vp);
        // Fresh children are made with each view and reach the pager through the child fragment
        // manager.
        oneFragment = new DynamicNewestFragment();
        twoFragment = new DynamicAttentionFragment();
        
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate a child's view.
        viewPager.setOffscreenPageLimit(2);
        
        viewList = new ArrayList<Fragment>();
        viewList.add(oneFragment);
        viewList.add(twoFragment);
        
        tv_newest.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        
        initAdapter();
        // Page 0 starts with its label selected; each child loads through its own onResume.
        tv_newest.setSelected(true);
        viewPager.setCurrentItem(0);
        Log.d("DynamicFragment", "onCreateView");
        return view;
    }
    
    public void initData()
    {
        if (needsInit)
        {
            initAdapter();
            needsInit = false;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_newest:
                setSwitch(0);
                break;
            case R.id.tv_attention:
                setSwitch(1);
                break;
            default:
                break;
        }
    }
    
    /**
     * The listener's methods are empty, so swiping pages leaves the label selection unchanged and
     * calls no initData.
     */
    private void initAdapter()
    {
        if (viewPager.getAdapter() == null)
        {
            viewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager(), viewList));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int arg0)
                {
                }
                
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2)
                {
                }
                
                @Override
                public void onPageScrollStateChanged(int arg0)
                {
                }
            });
        }
    }
    
    /**
     * Both labels are cleared first so just one ends up selected for id 0 or 1; any other id
     * leaves both unselected and the page where it was.
     */
    private void setSwitch(int id)
    {
        tv_newest.setSelected(false);
        tv_attention.setSelected(false);
        switch (id)
        {
            case 0:
                tv_newest.setSelected(true);
                viewPager.setCurrentItem(0);
                oneFragment.initData();
                break;
            case 1:
                tv_attention.setSelected(true);
                viewPager.setCurrentItem(1);
                twoFragment.initData();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Each child's destroy clears and nulls its list and raises its request counter, so
        // replies arriving after this are dropped.
        super.onDestroy();
        oneFragment.destroy();
        twoFragment.destroy();
    }
}

/*
 * Lists the newest dynamic items in a pull-to-refresh view, loading ten per page from the page
 * endpoint with rules 1 and topicId 0. onResume and initData both run a header refresh, which sets
 * page 1 and replaces the list; a footer pull fetches the next page and appends it. The pull
 * listeners set p, isLoad and isRefresh, and the HTTP callback later reads and corrects them. A
 * sequence counter lets only the latest reply apply, and destroy raises it to silence pending
 * replies.
 */
package com.fenravik.fenravik.fragment.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.adapter.MineDynamicAdapter;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功能描述：动态
 */
public class DynamicNewestFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener
{
    private View view;
    private Intent intent;
    private ListView lv;
    private TextView noDataLayout;
    private int p = 1;// 页码，默认最小值为1
    private PullToRefreshView mPullToRefreshView;
    private boolean isLoad = true;// 有无新数据
    private boolean isRefresh = true;// 是否为下拉刷新
    private HttpRequest request;
    private MineDynamicAdapter adapter;
    private ArrayList<DynamicBean> dynamicList;
    /**
     * Raised once per request and once by destroy; a callback whose captured seq no longer matches
     * returns before touching any state, e.g. reply 5 is dropped after request 6 went out.
     */
    private int reqSeq;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fg_dynamic_list, null);
        
        noDataLayout = (TextView) view.findViewById(R.id.tv_no_data);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        
        dynamicList = new ArrayList<DynamicBean>();
        Log.d("DynamicNewestFragment", "onCreateView");
        return view;
    }
    
    /**
     * Same as a header pull without a view: page 1, paging re-enabled, and the list replaced when
     * the reply comes.
     */
    public void initData()
    {
        Log.d("DynamicNewestFragment", "initData");
        onHeaderRefresh(null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads page 1, so footer pages loaded earlier are dropped on return from
        // another screen.
        initData();
    }
    
    /**
     * The first call makes the adapter and binds it; later calls hand it the current list through
     * refresh.
     */
    private void initAdapter()
    {
        if (adapter == null)
        {
            adapter = new MineDynamicAdapter(getActivity(), dynamicList, R.layout.item_dynamic);
            lv.setAdapter(adapter);
        }
        else
        {
            adapter.refresh(dynamicList);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        intent = new Intent(getActivity(), DynamicDetailsActivity.class);
        DynamicBean bean = (DynamicBean) parent.getItemAtPosition(position);
        intent.putExtra("dynamicId", bean);
        AnimationUtil.startActivityAnimation(getActivity(), intent);
    }
    
    /**
     * Sends the page held in p, which onHeaderRefresh sets to 1 and onFooterLoad raises before
     * calling.
     */
    private void reqDynamic()
    {
        String url = "/api/dynamicContentapi/page?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        params.addBodyParameter("rules", "1");
        params.addBodyParameter("topicId", "0");
        // Pre-increment makes seq equal reqSeq right after sending; a later request or destroy
        // makes them differ.
        final int seq = ++reqSeq;
        request = new HttpRequest(url, params, getActivity(), true, new HttpResultCallBack()
        {
            @Override
            public void onSuccessful(int status, String msg, String jsonString)
            {
                if (seq != reqSeq)
                {
                    return;
                }
                // 0 and -1 are both parsed as a JSON array of beans; 1 and 2 undo the page step
                // and toast msg; other statuses go straight to the closing steps.
                if (status == 0 || status == -1)
                {
                    Gson gson = new Gson();
                    DynamicBean[] list = gson.fromJson(jsonString, DynamicBean[].class);
                    // Read at reply time: true since the last header pull, false after any footer
                    // pull.
                    if (isRefresh)
                    {
                        dynamicList.clear();
                    }
                    if (list != null && list.length > 0)
                    {
                        dynamicList.addAll(Arrays.asList(list));
                        // Fewer than 10 items means the last page; e.g. 4 items on page 3 are
                        // appended and further footer pulls send nothing.
                        if (list.length != 10)
                        {// 根据自己的条目数去定
                            isLoad = false;
                        }
                    }
                    else
                    {
                        // Nothing came back, so paging stops and p returns to the last page with
                        // data, e.g. 2 to 1; p never drops below 1.
                        isLoad = false;
                        if (p > 1)
                        {
                            p--;
                        }
                        if (dynamicList.size() > 0)
                        {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    initAdapter();
                }
                else if (status == 2)
                {
                    if (p > 1)
                    {
                        p--;
                    }
                    ToastUtil.showShort(getActivity(), msg);
                }
                else if (status == 1)
                {
                    if (p > 1)
                    {
                        p--;
                    }
                    ToastUtil.showShort(getActivity(), msg);
                }
                
                closeRefreshOrLoad();
                // Runs after every accepted reply, including statuses 1 and 2, so the adapter
                // always gets the current list.
                initAdapter();
            }
            
            @Override
            public void onFailed()
            {
                if (seq != reqSeq)
                {
                    return;
                }
                // On failure p steps back to the last requested page; the list and isLoad stay as they were.
                if (p > 1)
                {
                    p--;
                }
                closeRefreshOrLoad();
            }
        });
    }
    
    private void closeRefreshOrLoad()
    {
        // Closes both pull indicators, so one call ends either kind of pull.
        mPullToRefreshView.onFooterLoadFinish();// 关闭加载
        mPullToRefreshView.onHeaderRefreshFinish();// 关闭刷新
    }
    
    @Override
    public void onFooterLoad(PullToRefreshView view)
    {
        // Cleared before the isLoad check; only onHeaderRefresh sets it back to true.
        isRefresh = false;
        if (isLoad)
        {
            p++;
            reqDynamic();
        }
        else
        {
            // With paging ended no request goes out: rows present give a finished toast, none show
            // the empty label, then the footer closes.
            if (dynamicList.size() > 0)
            {
                ToastUtil.showShort(getActivity(), getString(R.string.str_load_finish));
                noDataLayout.setVisibility(View.GONE);
            }
            else
            {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            closeRefreshOrLoad();
        }
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Paging is reset before the request so its reply replaces the list with page 1.
        p = 1;
        isLoad = true;
        isRefresh = true;
        noDataLayout.setVisibility(View.GONE);
        reqDynamic();
    }
    
    /**
     * 销毁，回收内存
     */
    public void destroy()
    {
        // Pending callbacks now fail their seq check and never see the list nulled below.
        reqSeq++;
        if (dynamicList != null)
        {
            dynamicList.clear();
            dynamicList = null;
        }
        if (adapter != null)
        {
            adapter = null;
        }
    }
}

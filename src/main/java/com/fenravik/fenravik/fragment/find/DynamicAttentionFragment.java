/*
 * Shows a pull-to-refresh list of dynamic items fetched ten per page from the pageByUserId
 * endpoint, with rules 3 and userid 0. A header pull, initData and every onResume reset to page 1
 * and replace the list, while a footer pull asks for the next page and appends it. The pull
 * listeners set p, isLoad and isRefresh, and the HTTP callback reads them when the reply arrives,
 * not when the request left. A sequence number lets only the newest reply apply, and destroy
 * retires any reply still pending.
 */
package com.fenravik.fenravik.fragment.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * 功能描述：动态-关注
 */
public class DynamicAttentionFragment extends Fragment implements AdapterView.OnItemClickListener,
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
     * Shared by reqDynamic and destroy; each request keeps the value it raised this to, and its
     * callbacks return at once if it has moved on, e.g. a refresh sent as 3 is ignored once a
     * footer load has made it 4.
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
        
        return view;
    }
    
    public void initData()
    {
        onHeaderRefresh(null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so coming back from the detail screen starts again at page 1
        // and drops pages the footer had added.
        initData();
    }
    
    /**
     * Creates the adapter and binds it to the ListView on first use; later calls pass the current
     * list to refresh instead, so one adapter stays bound.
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
        adapter.setTag(1);
    }
    
    /**
     * The tapped row's whole bean goes into the intent under the key dynamicId, so DynamicBean is
     * one of the types putExtra accepts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        intent = new Intent(getActivity(), DynamicDetailsActivity.class);
        DynamicBean bean = (DynamicBean) parent.getItemAtPosition(position);
        intent.putExtra("dynamicId", bean);
        AnimationUtil.startActivityAnimation(getActivity(), intent);
    }
    
    /**
     * Requests the page held in p; callers set p first, onHeaderRefresh to 1 and onFooterLoad one
     * higher.
     */
    private void reqDynamic()
    {
        String url = "/api/dynamicContentapi/pageByUserId?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        params.addBodyParameter("rules", "3");
        params.addBodyParameter("userid", "0");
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
                // Statuses 0 and -1 both count as success with a JSON array body; 1 and 2 undo the
                // page step and toast msg; any other status only reaches the shared closing steps.
                if (status == 0 || status == -1)
                {
                    Gson gson = new Gson();
                    DynamicBean[] list = gson.fromJson(jsonString, DynamicBean[].class);
                    if (isRefresh)
                    {
                        dynamicList.clear();
                    }
                    if (list != null && list.length > 0)
                    {
                        dynamicList.addAll(Arrays.asList(list));
                        // A full page of 10 keeps isLoad true; e.g. 10 items on page 2 lets the
                        // next footer pull ask for page 3, while 7 items stops further footer
                        // requests.
                        if (list.length != 10)
                        {// 根据自己的条目数去定
                            isLoad = false;
                        }
                    }
                    else
                    {
                        // A null or empty page ends paging and undoes the increment, e.g. p from 3
                        // back to 2, so p again names the last page that returned rows; the empty
                        // label shows only when no rows are held.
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
                // Runs after every reply that passed the seq check, so the adapter is refreshed on
                // error statuses too; on success it repeats the earlier call.
                initAdapter();
            }
            
            @Override
            public void onFailed()
            {
                if (seq != reqSeq)
                {
                    return;
                }
                // p steps back as on an error status; the list and isLoad keep their values.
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
        mPullToRefreshView.onFooterLoadFinish();// 关闭加载
        mPullToRefreshView.onHeaderRefreshFinish();// 关闭刷新
    }
    
    @Override
    public void onFooterLoad(PullToRefreshView view)
    {
        isRefresh = false;
        if (isLoad)
        {
            p++;
            reqDynamic();
        }
        else
        {
            // No more pages: a toast says loading is finished if rows exist, otherwise the empty
            // label shows, and the footer closes without sending a request.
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
        // Paging state is reset before sending, so the reply clears the list and fills it with
        // page 1.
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
        // Raising the counter fails every pending callback's seq check, so no reply reaches the
        // list nulled below.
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

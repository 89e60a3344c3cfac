/*
 * Lists events in a pull-to-refresh view, ten per page from the activecontentapi page endpoint.
 * Nothing loads until initData is called from outside, as there is no onResume; initData acts as a
 * header pull, and footer pulls append further pages. The pull listeners and the HTTP callback
 * share p, isLoad and isRefresh. The callback checks only that mList is still present, which
 * destroy removes.
 */
package com.fenravik.fenravik.fragment.find;

import android.content.Context;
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
import com.fenravik.fenravik.activity.find.EventDetailsActivity;
import com.fenravik.fenravik.adapter.EventAdapter;
import com.fenravik.fenravik.beans.EventBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功能描述：所有活动
 */
public class EventAllFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener
{
    /**
     * Taken from getActivity in onCreateView and handed to HttpRequest; null before that.
     */
    private Context context;
    private View view;
    private Intent intent;
    private ListView lv;
    private TextView noDataLayout;
    private int p = 1;// 页码，默认最小值为1
    private PullToRefreshView mPullToRefreshView;
    private boolean isLoad = true;// 有无新数据
    private boolean isRefresh = true;// 是否为下拉刷新
    private HttpRequest request;
    /**
     * Made in onCreateView; destroy sets it to null, and the success callback returns early when
     * it finds null.
     */
    private ArrayList<EventBean> mList;
    private EventAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fg_event_all_list, null);
        
        noDataLayout = (TextView) view.findViewById(R.id.tv_no_data);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        context = getActivity();
        mList = new ArrayList<EventBean>();
        return view;
    }
    
    /**
     * Calls onHeaderRefresh, which uses noDataLayout, so it has to follow onCreateView.
     */
    public void initData()
    {
        onHeaderRefresh(null);
    }
    
    private void initAdapter()
    {
        if (adapter == null)
        {
            adapter = new EventAdapter(getActivity(), mList, R.layout.item_event);
            lv.setAdapter(adapter);
        }
        else
        {
            adapter.refresh(mList);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only the event's contentId reaches the detail screen, under the key contentId.
        EventBean bean = (EventBean) parent.getItemAtPosition(position);
        intent = new Intent(getActivity(), EventDetailsActivity.class);
        intent.putExtra("contentId", bean.contentId);
        AnimationUtil.startActivityAnimation(getActivity(), intent);
    }
    
    private void reqEvent()
    {
        // Uses whatever p holds; the pull listeners adjust p before calling.
        String url = "/api/activecontentapi/page?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        request = new HttpRequest(url, params, context, true, new HttpResultCallBack()
        {
            @Override
            public void onSuccessful(int status, String msg, String jsonString)
            {
                if (mList == null)
                {
                    return;
                }
                // 0 and -1 both mean a JSON array of events; 1 and 2 undo the page step and toast
                // msg; other statuses only close the pull indicators.
                if (status == 0 || status == -1)
                {
                    Gson gson = new Gson();
                    EventBean[] list = gson.fromJson(jsonString, EventBean[].class);
                    if (isRefresh)
                    {
                        mList.clear();
                    }
                    if (list != null && list.length > 0)
                    {
                        mList.addAll(Arrays.asList(list));
                        // Fewer than 10 events ends paging; e.g. 6 on page 2 are appended and
                        // later footer pulls send nothing.
                        if (list.length != 10)
                        {// 根据自己的条目数去定
                            isLoad = false;
                        }
                    }
                    else
                    {
                        // A null or empty page stops paging and moves p back, e.g. 4 to 3, so p
                        // again names the last page that had events.
                        isLoad = false;
                        if (p > 1)
                        {
                            p--;
                        }
                        if (mList.size() > 0)
                        {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // The adapter is refreshed only on this branch; statuses 1 and 2 leave the
                    // shown rows as they were.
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
            }
            
            @Override
            public void onFailed()
            {
                // Steps p back as the error statuses do; mList and isLoad are left untouched.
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
        // Cleared before the isLoad check; only onHeaderRefresh sets it back to true.
        isRefresh = false;
        if (isLoad)
        {
            p++;
            reqEvent();
        }
        else
        {
            // Paging has ended, so no request is sent: rows present give a finished toast, none
            // show the empty label.
            if (mList.size() > 0)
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
        // Page 1, paging re-enabled and replace mode set before sending, so the reply rebuilds the
        // list.
        p = 1;
        isLoad = true;
        isRefresh = true;
        noDataLayout.setVisibility(View.GONE);
        reqEvent();
    }
    
    /**
     * 销毁，回收内存
     */
    public void destroy()
    {
        // After this mList is null, so it must run only when no refresh can follow; a late
        // response is ignored.
        if (mList != null)
        {
            mList.clear();
            mList = null;
        }
        if (adapter != null)
        {
            adapter = null;
        }
    }
}

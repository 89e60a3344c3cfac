package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.GuardianBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 监护人
 */
public class GuardianAdapter extends BaseCommonAdapter<GuardianBean>{
    /**
     * Keeps the same list the base adapter shows, so removing from it here takes the row off
     * screen after notifyDataSetChanged.
     */
    private Context context;
    private List<GuardianBean> mDatas;
    /**
     * The row last toggled or deleted; each request takes this bean when sent, and its callback
     * updates or removes that bean.
     */
    private GuardianBean bean;

    public GuardianAdapter(Context context, List<GuardianBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final GuardianBean item) {
        TextView tv_relation = (TextView) helper.getView(R.id.tv_relation);
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        TextView tv_tel = (TextView) helper.getView(R.id.tv_tel);
        CheckBox cb_sos = (CheckBox) helper.getView(R.id.cb_sos);
        ImageView iv_delete = (ImageView) helper.getView(R.id.iv_delete);
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        // 加载图片
        if (item.sosimg == null || !item.sosimg.contains("http")) {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item.sosimg, iv_head, ImageUtil.getCircleImageOptions());
        }else{
            ImageLoader.getInstance().displayImage(item.sosimg, iv_head, ImageUtil.getCircleImageOptions());
        };

        tv_relation.setText(item.relationship);
        tv_name.setText(item.sosname);
        tv_tel.setText(item.sosphone);
        // status must not be null. "0" shows the switch off, and any other value shows it on.
        // A reused row still holds the previous row's listener, so it is cleared first.
        cb_sos.setOnCheckedChangeListener(null);
        if (item.status.equals("0")) {
            cb_sos.setChecked(false);
        }else{
            cb_sos.setChecked(true);
        }

        // Toggling sends "1" to switch the guardian on and "0" to switch it off.
        cb_sos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean = item;
                if (isChecked) {
                    openDuard(item.sosid, "1");
                }else{
                    openDuard(item.sosid, "0");
                }
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean = item;
                deteleDuard(item.sosid);
            }
        });

    }

    /**
     * 开关
     */
    private void openDuard(String sosid, final String statuss){
        // Sends the new status for this sosid. Only a result status of 0 copies it into the bean.
        // The list is redrawn and the server message is toasted either way.
        final GuardianBean target = bean;
        String url = "/api/clingsos/edit?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("sosid", sosid);
        params.addBodyParameter("status", statuss);
        new HttpRequest(url, params, context, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // On any other status the bean keeps its old value, and the redraw shows the
                // switch at that value.
                if (status == 0) {
                    target.status = statuss;
                }
                notifyDataSetChanged();
                ToastUtil.showShort(context, msg);
            }

            @Override
            public void onFailed() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 删除
     */
    private void deteleDuard(String sosid){
        // Deletes the guardian by sosid. The row is removed locally only when the server answers
        // with status 0.
        final GuardianBean target = bean;
        String url = "/api/clingsos/delete?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("sosid", sosid);
        new HttpRequest(url, params, context, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    // Removes the bean from the shared list by equality, then redraws so the row
                    // disappears.
                    mDatas.remove(target);
                    notifyDataSetChanged();
                }
                ToastUtil.showShort(context, msg);
            }

            @Override
            public void onFailed() {
            }
        });
    }

}

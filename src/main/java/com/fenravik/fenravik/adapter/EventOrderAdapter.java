/*
 * Lists event orders with order number, time, event name, fee and a status-dependent action
 * button. The pay button opens EventOrderDetailsActivity for the order. The delete button, shown
 * only for unpaid orders, opens a confirmation dialog. Confirming the dialog calls deleteOrder,
 * which posts the orderId. On success it removes the item from mDatas and refreshes the list.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.EventOrderDetailsActivity;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.EventOrderBean;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventOrderAdapter extends BaseCommonAdapter<EventOrderBean> {

    /**
     * Holds the same context passed to super; it serves as the Intent source, the dialog owner and
     * the request context.
     */
    private Context mContext;

    public EventOrderAdapter(Context context, List<EventOrderBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
    }

    public void convert(ViewHolder helper, final EventOrderBean item) {

        Button bt_pay = (Button) helper.getView(R.id.bt_pay);
        Button bt_delete = (Button) helper.getView(R.id.bt_delete);
        TextView tv_orderId = (TextView) helper.getView(R.id.tv_orderId);
        TextView tv_ctime = (TextView) helper.getView(R.id.tv_ctime);
        TextView tv_activeName = (TextView) helper.getView(R.id.tv_activeName);
        TextView tv_activeFee = (TextView) helper.getView(R.id.tv_activeFee);
        TextView tv_total_activeName = (TextView) helper.getView(R.id.tv_total_activeName);
        ImageView iv= (ImageView) helper.getView(R.id.iv);

        tv_orderId.setText(item.orderNo);
        // ctime is a millisecond timestamp string; a non-numeric value throws from parseLong.
        tv_ctime.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime), "yyyy-MM-dd HH:mm"));
        tv_activeName.setText(item.activeName);
        // The line fee gets a ¥ prefix, while the total view shows the bare activeFee string.
        tv_activeFee.setText("¥"+item.activeFee);
        tv_total_activeName.setText(item.activeFee);
        ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl+item.topimg,iv,ImageUtil.getImageOptions());

        // The listener is set for every status, so even closed or finished orders open the detail
        // screen.
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, EventOrderDetailsActivity.class);
                // Only orderId is passed; the detail screen works from that id.
                intent.putExtra("orderId",item.orderId);
                AnimationUtil.startActivityAnimation(mContext,intent);
            }
        });
        // Deletion always goes through the confirmation dialog first.
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog(item);
            }
        });

        // orderStatus must parse as an integer. A value outside 0 to 3 leaves the buttons as a
        // recycled view last had them.
        switch (Integer.parseInt(item.orderStatus)) {
            // Only unpaid orders can be deleted, and only they get the orange pay button.
            case 0://等待支付
                bt_delete.setVisibility(View.VISIBLE);
                bt_pay.setText(R.string.go_pay);
                bt_pay.setBackgroundResource(R.drawable.btn_orange_click);
                bt_pay.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case 1://支付完成，等待兑换
                // Paid, redeemed and closed orders hide delete and show a gray, status-labelled
                // button.
                bt_delete.setVisibility(View.GONE);
                bt_pay.setText(R.string.order_convert);
                bt_pay.setBackground(mContext.getResources().getDrawable(R.drawable.order_btn_gray_bg));
                bt_pay.setTextColor(mContext.getResources().getColor(R.color.gray_deep));
                break;
            case 2://兑换完成
                bt_delete.setVisibility(View.GONE);
                bt_pay.setText(R.string.order_finsh);
                bt_pay.setBackground(mContext.getResources().getDrawable(R.drawable.order_btn_gray_bg));
                bt_pay.setTextColor(mContext.getResources().getColor(R.color.gray_deep));
                break;
            case 3://订单关闭
                bt_delete.setVisibility(View.GONE);
                bt_pay.setText(R.string.order_close);
                bt_pay.setBackground(mContext.getResources().getDrawable(R.drawable.order_btn_gray_bg));
                bt_pay.setTextColor(mContext.getResources().getColor(R.color.gray_deep));
                break;
        }
    }
    /**
     * Asks the server to delete the order. Only a flag of 0 removes the item locally and refreshes
     * the list. Any other flag shows the server's message. A failed request changes nothing and
     * shows nothing.
     */
    public void deleteOrder(final EventOrderBean item) {
        String url = "/api/activeOrderapi/del?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", item.orderId);
        new HttpRequest(url, params, mContext, true, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int flag, String msg, String jsonString) {
                if (flag == 0) {
                    // Removes by equality with the bean bound to the row, so the item is dropped
                    // from the same list the adapter displays.
                    mDatas.remove(item);
                    notifyDataSetChanged();
                    ToastUtil.showShort(mContext, R.string.delete_order_success);
                } else {
                    ToastUtil.showShort(mContext, msg);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }
    /**
     * Builds the confirmation dialog. The right button runs deleteOrder for this item, and the
     * left button only closes the dialog.
     */
    private void showHintDialog(final EventOrderBean item){
        HintDialog hint = new HintDialog(mContext, new HintCallBack() {

            @Override
            public void clickRightBtn() {
                deleteOrder(item);
            }

            @Override
            public void clickLeftBtn() {

            }
        });
        hint.showDialog(mContext.getString(R.string.dg_hint), mContext.getString(R.string.dg_hint_order), false);

    }

}

/*
 * Binds each IntegerPoint to a single text row that shows its time, and sets the row's selected
 * state from the item's checked flag.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.IntegerPoint;

import java.util.List;

public class ClockIntegralPointAdapter extends BaseCommonAdapter<IntegerPoint> {

    public ClockIntegralPointAdapter(Context context, List<IntegerPoint> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, IntegerPoint item) {
        TextView tv_content = (TextView) helper.getView(R.id.tv_content);
        tv_content.setText(item.getTime());

        // Both branches set the state explicitly, so a reused row never keeps the selection of the
        // item it showed before.
        if (item.isChecked()) {
            tv_content.setSelected(true);
        } else {
            tv_content.setSelected(false);
        }
    }
}

/*
 * Shows refund entries kept as raw JsonObject rows, reading four keys from each: name, tradeMoney,
 * refundStatus and updateDate. The amount is converted with fenToYuan and prefixed with a plus
 * sign, and the status code is mapped to a display name through AppConstants.refundStatusNames.
 * Every bind also writes the four values to the info log.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.List;

/**
 * 退款详情数据适配器
 */
public class RefundDetailAdapter extends BaseAdapter {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = RefundDetailAdapter.class.getSimpleName();
    private Context context;
    /**
     * Each element is one refund entry; the key names read in getView must match the ones in these
     * objects.
     */
    private List<JsonObject> refunds;

    public RefundDetailAdapter(Context context, List<JsonObject> refunds) {
        this.context = context;
        this.refunds = refunds;
    }

    @Override
    public int getCount() {
        return refunds.size();
    }

    @Override
    public Object getItem(int position) {
        return refunds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RefundDetailViewHolder viewHolder;
        if (view == null) {
            viewHolder = new RefundDetailViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_refund_detail_info, null);
            viewHolder.channelNameText = view.findViewById(R.id.tv_refund_channel_name);
            viewHolder.channelAmountText = view.findViewById(R.id.tv_refund_channel_amount);
            viewHolder.channelStateText = view.findViewById(R.id.tv_refund_channel_state);
            viewHolder.channelTimeText = view.findViewById(R.id.tv_refund_channel_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RefundDetailViewHolder) view.getTag();
        }

        JsonObject refund = refunds.get(position);
        viewHolder.channelNameText.setText(refund.getString("name"));
        // tradeMoney is converted with fenToYuan and shown with a leading plus sign.
        viewHolder.channelAmountText.setText("+" + MoneyFormat.fenToYuan("" + refund.getLong("tradeMoney")));
        // The status is boxed with Long.valueOf so the map is queried with a Long key.
        viewHolder.channelStateText.setText(AppConstants.refundStatusNames.get(Long.valueOf(refund.getLong("refundStatus"))));
        viewHolder.channelTimeText.setText(refund.getString("updateDate"));
        // These info logs run on every bind, including each time a row scrolls back into view.
        Log.i(TAG, "name:" + refund.getString("name"));
        Log.i(TAG, "tradeMoney:" + refund.getLong("tradeMoney"));
        Log.i(TAG, "refundStatus:" + refund.getLong("refundStatus"));
        Log.i(TAG, "updateDate:" + refund.getString("updateDate"));
        return view;
    }

    class RefundDetailViewHolder {
        TextView channelNameText;
        TextView channelAmountText;
        TextView channelStateText;
        TextView channelTimeText;
    }
}

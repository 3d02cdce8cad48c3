/*
 * Renders a transfer history between the current user and other accounts as a two-sided list. For
 * each TransferOrder, getView compares the sender account with the current user id passed to the
 * constructor: the user's own transfers fill the right block, all others fill the left block, and
 * the unused block is hidden. Each side shows the amount passed through MoneyFormat.fenToYuan, the
 * transfer note, a status label from AppConstants.orderStatusNames, and an avatar loaded by
 * ImageLoader. The avatar comes from one URL per side, set through the setters rather than the
 * constructor, and applies to every row on that side.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.TransferOrder;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

public class TransAccountHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<TransferOrder> items;
    /**
     * Compared with each order's sender account to choose which side of the row is used.
     */
    private String currentUserId = "";

    /**
     * One URL serves all left-side rows and one serves all right-side rows; an empty value skips
     * the image load.
     */
    private String leftAvatarUrl;
    private String rightAvatarUrl;

    /**
     * The same placeholder shows while loading, for an empty URI and on failure. Bitmaps are
     * cached in memory, decoded as RGB_565 and drawn by a RoundedBitmapDisplayer.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.perinf_user)
            .showImageForEmptyUri(R.drawable.perinf_user)
            .showImageOnFail(R.drawable.perinf_user)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0xFF3380EC, 5))
            .build();

    public TransAccountHistoryAdapter(Context context, String currentUserId, List<TransferOrder> items) {

        super();
        this.context = context;
        this.currentUserId = currentUserId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransAccountViewHolder holder = null;
        if (convertView == null) {
            holder = new TransAccountViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trans_account_history, null);
            holder.dateText = convertView.findViewById(R.id.tv_date);
            holder.leftLayout = convertView.findViewById(R.id.rl_left_view);
            holder.leftIcon = convertView.findViewById(R.id.iv_user_left_icon);
            holder.leftAmountText = convertView.findViewById(R.id.tv_trans_left_amount);
            holder.leftInfoText = convertView.findViewById(R.id.tv_trans_left_info);
            holder.rightLayout = convertView.findViewById(R.id.rl_right_view);
            holder.rightIcon = convertView.findViewById(R.id.iv_user_right_icon);
            holder.rightAmountText = convertView.findViewById(R.id.tv_trans_right_amount);
            holder.rightInfoText = convertView.findViewById(R.id.tv_trans_right_info);
            holder.rightStateText = convertView.findViewById(R.id.tv_right_state);
            holder.leftStateText = convertView.findViewById(R.id.tv_left_state);
            convertView.setTag(holder);
        } else {
            holder = (TransAccountViewHolder) convertView.getTag();
        }

        TransferOrder order = items.get(position);
        // The checked flag decides whether this row shows its date header; a null transfer time
        // prints as an empty string.
        if (order.isChecked()) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(order.getTransferTime() == null ? "" : order.getTransferTime());
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // A match means the current user sent this transfer. Both layouts get an explicit
        // visibility because a recycled view may come from a row on the other side.
        if (currentUserId.equals(order.getFromAccountNo())) {
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightAmountText.setText(MoneyFormat.fenToYuan(order.getTransferAmount()));
            holder.rightInfoText.setText(order.getTransferNote() == null ? "" : order.getTransferNote());
            // A status code with no entry in the map, or with an empty label, prints as an empty
            // string.
            String stateText = AppConstants.orderStatusNames.get(order.getOrderStatus());
            holder.rightStateText.setText(ObjectUtils.isEmpty(stateText) ? "" : stateText);

            if (!ObjectUtils.isEmpty(rightAvatarUrl)) {
                ImageLoader.getInstance().displayImage(rightAvatarUrl, holder.rightIcon, displayOptions);
            }
        } else {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftAmountText.setText(MoneyFormat.fenToYuan(order.getTransferAmount()));
            holder.leftInfoText.setText(order.getTransferNote() == null ? "" : order.getTransferNote());
            String stateText = AppConstants.orderStatusNames.get(order.getOrderStatus());
            holder.leftStateText.setText(ObjectUtils.isEmpty(stateText) ? "" : stateText);

            if (!ObjectUtils.isEmpty(leftAvatarUrl))
                ImageLoader.getInstance().displayImage(leftAvatarUrl, holder.leftIcon, displayOptions);
        }

        return convertView;

    }

    class TransAccountViewHolder {
        TextView dateText;
        RelativeLayout leftLayout;
        ImageView leftIcon;
        TextView leftAmountText;
        TextView leftInfoText;

        RelativeLayout rightLayout;
        ImageView rightIcon;
        TextView rightAmountText;
        TextView rightInfoText;
        TextView rightStateText;
        TextView leftStateText;

    }

    public String getLeftAvatarUrl() {
        return leftAvatarUrl;
    }

    /**
     * Only stores the URL; rows already on screen pick it up the next time getView binds them.
     */
    public void setLeftAvatarUrl(String leftAvatarUrl) {
        this.leftAvatarUrl = leftAvatarUrl;
    }

    public String getRightAvatarUrl() {
        return rightAvatarUrl;
    }

    public void setRightAvatarUrl(String rightAvatarUrl) {
        this.rightAvatarUrl = rightAvatarUrl;
    }
}

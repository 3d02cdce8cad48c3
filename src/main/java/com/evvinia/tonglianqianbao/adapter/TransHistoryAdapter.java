/*
 * Lists transfer contacts, each row holding an avatar, a name line, an info line, an optional sign
 * icon and a divider. getView reuses rows through a TransHistoryViewHolder stored in the view tag.
 * It then fills each row from an AdapterTransHistoryVo according to its contact type: types 1 and
 * 3 show a masked phone number with an optional name, and type 2 shows a masked holder name with
 * the bank and account number. Avatars are loaded with ImageLoader using one shared set of display
 * options.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.AdapterTransHistoryVo;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MaskUtil;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.evvinia.tonglianqianbao.util.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

public class TransHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<AdapterTransHistoryVo> items;

    /**
     * The contact placeholder icon is used while loading, for an empty URI and on failure, with
     * memory caching and RGB_565 decoding.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.transfer_chatting_icona_useinfo)
            .showImageForEmptyUri(R.drawable.transfer_chatting_icona_useinfo)
            .showImageOnFail(R.drawable.transfer_chatting_icona_useinfo)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0xFF3380EC, 5))
            .build();

    public TransHistoryAdapter(Context context, List<AdapterTransHistoryVo> items) {
        super();
        this.context = context;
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
        TransHistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new TransHistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_trans_history, null);
            holder.headImage = convertView.findViewById(R.id.iv_account_logo);
            holder.nameText = convertView.findViewById(R.id.tv_account_name);
            holder.infoText = convertView.findViewById(R.id.tv_account_info);
            holder.signImage = convertView.findViewById(R.id.iv_trans_sign);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (TransHistoryViewHolder) convertView.getTag();
        }
        // The last row has no divider. Visibility is set both ways because recycled views keep the
        // state of their previous row.
        if(position == items.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        AdapterTransHistoryVo vo = items.get(position);
        // With no avatar URL, the placeholder is set directly so a recycled row does not keep the
        // previous contact's image.
        if (!ObjectUtils.isEmpty(vo.getHeadImgUrl()))
            ImageLoader.getInstance().displayImage(vo.getHeadImgUrl(), holder.headImage,displayOptions);
        else
            holder.headImage.setImageResource(R.drawable.transfer_chatting_icona_useinfo);

        if (vo.getContactType().longValue() == 1L
                || vo.getContactType().longValue() == 3L) {
            // An empty user name hides the name line and leaves only the masked phone number.
            if (ObjectUtils.isEmpty(vo.getUserName())) {
                holder.nameText.setVisibility(View.GONE);
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(PhoneUtil.maskPhone(vo.getPhone()));
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.infoText.setVisibility(View.VISIBLE);
                holder.nameText.setText(vo.getUserName());
                holder.infoText.setText(PhoneUtil.maskPhone(vo.getPhone()));
            }
        }else if(vo.getContactType().longValue() == 2L){
            holder.nameText.setVisibility(View.VISIBLE);
            holder.infoText.setVisibility(View.VISIBLE);
            // Shows the holder name through MaskUtil.maskAllButLast. The info line is the bank
            // name, the fixed text " 尾号" and the account number with spaces removed by
            // CardNumberFormatter.
            holder.nameText.setText(MaskUtil.maskAllButLast(vo.getUserName()));
            holder.infoText.setText(vo.getBankName() + " 尾号" + CardNumberFormatter.removeSpaces(vo.getAccountNo()));
        }

        // The sign icon follows the record's showSign flag on every bind, so recycled rows do not
        // carry it over.
        if (vo.isShowSign())
            holder.signImage.setVisibility(View.VISIBLE);
        else
            holder.signImage.setVisibility(View.GONE);

        return convertView;

    }

    class TransHistoryViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView infoText;
        ImageView signImage;
        View divider;
    }
}

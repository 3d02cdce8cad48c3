/*
 * Fills a company picker list. The row at position 0 is always an entry for adding a company, and
 * every later row shows one company's name, with a badge when its status is 1. A new row is
 * inflated once and its child views are kept in a CompanySelectAdapter.CompanyViewHolder set as
 * the row's tag. Later calls for a recycled row take them back from that tag.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;

import java.util.List;

/**
 * @desc: 企业选择adapter
 */
public class CompanySelectAdapter extends BaseAdapter {
    private Context context;
    private List<KpCompanyVo> companies;
    private LayoutInflater inflater;

    public CompanySelectAdapter(Context context, List<KpCompanyVo> companies) {
        this.context = context;
        this.companies = companies;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return this.companies.size();
    }

    public Object getItem(int position) {
        return this.companies.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup paranet) {
        CompanyViewHolder holder;
        if (convertView == null) {
            holder = new CompanyViewHolder();
            convertView = this.inflater.inflate(R.layout.item_kp_select_company, null);
            holder.compNameText = convertView.findViewById(R.id.tv_comp_name);
            holder.certifiedImage = convertView.findViewById(R.id.iv_certified);
            holder.compInfoLayout = convertView.findViewById(R.id.rl_comp_info);
            holder.addCompInfoLayout = convertView.findViewById(R.id.rl_add_comp_info);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }

        // Position 0 never reads companies.get(0), so index 0 of the list holds a placeholder that
        // getCount still counts; for example, three companies plus the placeholder give four rows.
        if (position == 0) {
            holder.compInfoLayout.setVisibility(View.GONE);
            holder.addCompInfoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.compInfoLayout.setVisibility(View.VISIBLE);
            holder.addCompInfoLayout.setVisibility(View.GONE);
            KpCompanyVo companyVo = (KpCompanyVo) this.companies.get(position);
            holder.compNameText.setText(companyVo.getCompName());
            if (companyVo.getCompStatus() == 1) {
                holder.certifiedImage.setVisibility(View.VISIBLE);
            } else {
                holder.certifiedImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the four child views found once per inflated row.
     */
    class CompanyViewHolder {
        TextView compNameText;
        ImageView certifiedImage;
        RelativeLayout compInfoLayout;
        RelativeLayout addCompInfoLayout;
    }

}

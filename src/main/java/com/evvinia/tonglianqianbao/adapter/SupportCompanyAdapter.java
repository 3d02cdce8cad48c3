/*
 * Shows companies that support invoices as list rows with name, address, a rating image and an
 * optional call button. Each row is bound from the SupportCompanyVo at its position, with child
 * views cached in a holder stored as the row's tag. When the company has a phone number, tapping
 * the phone area opens the dialer with that number filled in; otherwise the area is hidden. The
 * merchant class picks one of five images or hides the image.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.SupportCompanyVo;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 发票所有支持的企业
 */
public class SupportCompanyAdapter extends BaseAdapter {
	
	/** 调试用标记 */
	@SuppressWarnings("unused")
	private final String TAG = SupportCompanyAdapter.class.getSimpleName();
	
	/** 上下文环境 */
	private Context context;
	
	/** 企业列表 */
	private List<SupportCompanyVo> companies;

	/**
	 * 构造方法
	 * @param context 上下文环境
	 * @param companies 企业列表
	 */
	public SupportCompanyAdapter(Context context, List<SupportCompanyVo> companies) {
		super();
		this.context = context;
		// Only the reference is stored, so the adapter always reflects the caller's current list.
		this.companies = companies;
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SupportCompanyViewHolder viewHolder = null;
		
		if (convertView == null) {
			
			viewHolder = new SupportCompanyViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_support_kpcompany_list, null);
			
			viewHolder.nameView = convertView.findViewById(R.id.tv_merchant_name);
			viewHolder.addrView = convertView.findViewById(R.id.tv_merchant_addr);
			viewHolder.logoView = convertView.findViewById(R.id.iv_merchant_start);
			viewHolder.phoneLayout = convertView.findViewById(R.id.ll_contact_phone);
			
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (SupportCompanyViewHolder) convertView.getTag();
			
		}
		
		final SupportCompanyVo company = companies.get(position);
		
		// Rows are reused, so both visibility states are set here. A listener left from an earlier
		// binding stays on a hidden layout, but a GONE view takes no taps.
		if (!ObjectUtils.isEmpty(company.getMerchantPhone())) {
			
			viewHolder.phoneLayout.setVisibility(View.VISIBLE);
			
			// Each bind puts a new listener in place of the old one. It captures the final local
			// company, so a tap always dials the number of the company bound to the row at that
			// time.
			viewHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					// The DIAL action only opens the dialer with the number filled in and does not
					// place the call.
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + company.getMerchantPhone()));
					
					context.startActivity(intent);
				}
			});
			
		} else {
			viewHolder.phoneLayout.setVisibility(View.GONE);
		}
		
		viewHolder.nameView.setText(company.getMerchantName());
		// A null address is shown as the word null after the label, since string concatenation
		// turns null into that text.
		viewHolder.addrView.setText("地址：" + company.getMerchantAddress());
		
		if (!ObjectUtils.isEmpty(Integer.valueOf(company.getMerchantClass()))) {
			
			// Visibility is reset before the switch so that a recycled row hidden by the default
			// branch shows its image again.
			viewHolder.logoView.setVisibility(View.VISIBLE);
			
			// Classes 1 to 5 each map to one rating drawable; any other value, such as 0 or 6,
			// hides the image.
			switch (company.getMerchantClass()) {
				case 1:
					viewHolder.logoView.setImageResource(R.drawable.invoice_tap_z3x); 
					break;
				case 2:
					viewHolder.logoView.setImageResource(R.drawable.invoice_tap_3x); 
					break;
				case 3:
					viewHolder.logoView.setImageResource(R.drawable.invoice_tap_4x); 
					break;
				case 4:
					viewHolder.logoView.setImageResource(R.drawable.invoice_tap_5x); 
					break;
				case 5:
					viewHolder.logoView.setImageResource(R.drawable.invoice_tap_c5x); 
					break;
				default: viewHolder.logoView.setVisibility(View.GONE); 
					break;
			}
		}

		return convertView;
	}
	
	/**
	 * 支持企业
	 */
	class SupportCompanyViewHolder {
		/** 商户名称 */
		TextView nameView;
		/** 商户地址 */
		TextView addrView;
		/** 商户星级 */
		ImageView logoView;
		/** 联系方式按钮 */
		LinearLayout phoneLayout;
	}
}

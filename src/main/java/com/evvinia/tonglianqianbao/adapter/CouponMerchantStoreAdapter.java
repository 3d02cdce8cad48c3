/*
 * Binds each store record to a recycled list row: the logo through the shared image loader, the
 * name, the per-capita price, the area, a category tag, a formatted distance, and up to two
 * promotion lines parsed from the record's JSON promotion string. getView first reuses or builds a
 * CouponStoreViewHolder, then fills the store fields, then resets and rebuilds the promotion
 * section. The firstPromotion and secondPromotion fields are scratch state shared across getView
 * calls. Each call clears them before parsing and reads them only within that same call.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupPromotionVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;

import java.util.List;

/**
 * 商家优惠门店列表展示adapter
 * 
 */
public class CouponMerchantStoreAdapter extends BaseAdapter{

	private final String TAG = CouponMerchantStoreAdapter.class
			.getSimpleName();
	private Context context;
	private List<CoupMerchantStoreVo> storeList;
	
	/**
	 * Filled from the first and second entries of the current row's promotion array; any later
	 * entries are parsed but not shown.
	 */
	private CoupPromotionVo firstPromotion;
	private CoupPromotionVo secondPromotion;
	
	
	/**
	 * Shared by every row: a default restaurant drawable shows while loading and when the URL is
	 * empty. Bitmaps are cached in memory, stretched to fit the view exactly and decoded as
	 * RGB_565, which uses two bytes per pixel and drops alpha.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.restau_default)
	.showImageForEmptyUri(R.drawable.restau_default)
	.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

	public CouponMerchantStoreAdapter(Context context,
			List<CoupMerchantStoreVo> storeList) {
		super();
		this.context = context;
		this.storeList = storeList;
	}

	@Override
	public int getCount() {
		return storeList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CouponStoreViewHolder holder = null;
		
		// A null convertView means no recycled row is offered, so the layout is inflated and its
		// child views are looked up once and kept in the tag; otherwise the holder stored in the
		// tag is reused.
		if (convertView == null) {
			holder = new CouponStoreViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coup_merchant_store, null);
			holder.merchantPic = convertView.findViewById(R.id.iv_merchant_pic);
			holder.merchantName = convertView.findViewById(R.id.tv_merchant_name);
			holder.price = convertView.findViewById(R.id.tv_merchant_price);
			holder.priceUnit = convertView.findViewById(R.id.tv_merchant_price_unit);
			holder.district = convertView.findViewById(R.id.tv_merchant_distinct);
			holder.tag = convertView.findViewById(R.id.tv_merchant_tag);
			holder.distance = (TextView)convertView.findViewById(R.id.tv_merchant_distance);
			
			holder.couponsMainLayout = convertView.findViewById(R.id.ll_coupons_main);
			holder.merchantHuiLayout = convertView.findViewById(R.id.ll_merchant_hui);
			holder.bankHuiLayout = convertView.findViewById(R.id.ll_bank_hui);
			holder.merchantHuiText = convertView.findViewById(R.id.tv_merchant_hui);
			holder.bankHuiText = convertView.findViewById(R.id.tv_bank_hui);
			holder.merchantHuiIcon = convertView.findViewById(R.id.iv_merchant_hui);
			holder.bankHuiIcon = convertView.findViewById(R.id.iv_bank_hui);
			
			convertView.setTag(holder);
		}else {
			holder = (CouponStoreViewHolder)convertView.getTag();
		}
		
		CoupMerchantStoreVo vo = storeList.get(position);
		if(vo != null) {
			ImageLoader.getInstance().displayImage(vo.getLogo_url(), holder.merchantPic, displayOptions);
			holder.merchantName.setText(vo.getStore_name());
			// A per-capita value of 0 hides both the price and its unit; any other value is shown
			// with a currency sign, so 85 becomes "¥85".
			if(vo.getPer_capita() != 0) {
				holder.price.setVisibility(View.VISIBLE);
				holder.priceUnit.setVisibility(View.VISIBLE);
				holder.price.setText("¥"+vo.getPer_capita());
			} else {
				holder.price.setVisibility(View.GONE);
				holder.priceUnit.setVisibility(View.GONE);
			}
			holder.district.setText(vo.getArea_name());
			// The second-level category name is used when it is not empty; otherwise the
			// first-level name is shown.
			holder.tag.setText(ObjectUtils.isEmpty(vo.getC2_name())?vo.getC1_name():vo.getC2_name());
			// 距离：1000米以上以km显示，保留一位小数
			String distance = vo.getDistance();
			// Traces: "1234.5" gives 1234.5 / 1000 * 10 = 12.345, which rounds to 12 and divides
			// by 10.0 to "1.2km". "350.6" rounds to "351m". An empty string, zero or a negative
			// value gives an empty label.
			StringBuilder dis = new StringBuilder();
			if(ObjectUtils.isEmpty(distance))
				dis.append("");
			else if(Double.parseDouble(distance)>=1000)
				dis.append(Math.round((float) Double.parseDouble(distance)/1000*10)/10.0).append("km");
			else if(Double.parseDouble(distance)>0)
				dis.append(Math.round(Double.parseDouble(distance))).append("m");
			else
				dis.append("");
			holder.distance.setText(dis.toString());
		}
		
		//处理优惠信息
		holder.couponsMainLayout.setVisibility(View.GONE);
		// All three promotion layouts are hidden first because a recycled row may still show the
		// previous store's promotions.
		holder.merchantHuiLayout.setVisibility(View.GONE);
		holder.bankHuiLayout.setVisibility(View.GONE);
		firstPromotion = null;
		secondPromotion = null;
		// A missing or empty string, or the literal "[]", leaves the whole promotion section
		// hidden.
		if(vo != null && !ObjectUtils.isEmpty(vo.getPromotionList()) && !"[]".equals(vo.getPromotionList())) {
			
			holder.couponsMainLayout.setVisibility(View.VISIBLE);
			JsonArray array = null;
			try {
				array = new JsonArray(vo.getPromotionList());
				for(int i=0;i<array.length();i++) {
					CoupPromotionVo promotion = new CoupPromotionVo(array.getJsonObject(i));
					if(i==0)
						firstPromotion = promotion;
					else if(i==1)
						secondPromotion = promotion;
				}
			} catch (JSONException e) {
				// On a parse error the section is hidden again and both promotions are cleared, so
				// a partly parsed array shows nothing.
				holder.couponsMainLayout.setVisibility(View.GONE);
				firstPromotion = null;
				secondPromotion = null;
			}
		}
		
		if(firstPromotion != null) {
			holder.merchantHuiLayout.setVisibility(View.VISIBLE);
			// Account type 1 selects the ios_hxf_hui icon; every other value, including 0, selects
			// ios_hxf_yin.
			if (firstPromotion.getAccount_type() == 1) {
				holder.merchantHuiIcon.setImageResource(R.drawable.ios_hxf_hui);
			} else {
				holder.merchantHuiIcon.setImageResource(R.drawable.ios_hxf_yin);
			}
			holder.merchantHuiText.setText(firstPromotion.getPromotion_name());
		}
		
		// Shown only when the parsed array had at least two entries.
		if(secondPromotion != null) {
			holder.bankHuiLayout.setVisibility(View.VISIBLE);
			if (secondPromotion.getAccount_type() == 1) {
				holder.bankHuiIcon.setImageResource(R.drawable.ios_hxf_hui);
			} else {
				holder.bankHuiIcon.setImageResource(R.drawable.ios_hxf_yin);
			}
			holder.bankHuiText.setText(secondPromotion.getPromotion_name());
		}
		
		return convertView;
	}

	class CouponStoreViewHolder {
		ImageView merchantPic;
		TextView merchantName;
		TextView price;
		TextView priceUnit;
		TextView district;
		TextView tag;
		TextView distance;
		LinearLayout couponsMainLayout;
		LinearLayout merchantHuiLayout;
		LinearLayout bankHuiLayout;
		TextView merchantHuiText;
		TextView bankHuiText;
		ImageView merchantHuiIcon;
		ImageView bankHuiIcon;
	}
}

/*
 * Feeds a list widget with one row per Item, showing an icon, the item's text as the account name
 * and its value as the time. A row view is inflated only when none is handed in for reuse; its
 * three child views are then looked up once and kept in a holder stored as the view's tag, so a
 * recycled row only has its data rebound. The icon comes from an exact-text lookup in a fixed map
 * that the constructor fills.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.Item;
import com.evvinia.tonglianqianbao.util.FontUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询云账户授权列表数据适配器
 */
public class CloudAuthAdapter extends BaseAdapter {
	/**
	 * 云账户列表
	 */
	private List<Item> items = null;
	/**
	 * 上下文
	 */
	private Context context = null;
	/**
	 * 图标列表
	 */
	private Map<String, Integer> iconMap = null;
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param data  数据列表
	 */
	public CloudAuthAdapter(Context context,List<Item> data){
		super();
		// The map is filled once here and never changed later, so getView matches item text
		// against exactly three fixed keys, case and spacing included.
		this.iconMap = new HashMap<String, Integer>();
		this.context = context;
		// Only the reference is stored, so getCount and getView always read the caller's current
		// list; a null list makes getCount throw.
		this.items = data;
		this.iconMap.put("通联宝", R.drawable.cloudaccount_icon_tlb);
		this.iconMap.put("通联卡", R.drawable.me_zzc_icon_wscard);
		this.iconMap.put("中国移动", R.drawable.brand_icon_chinamobile);
	}

	@Override
	public int getCount() {
		return items.size();//云账户列表数据
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);//云账户列表数据
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes whenever the list is reordered or
		// an earlier item is removed.
		return position;//item的id
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudAuthViewHolder holder = null;
		if(null == convertView){
			holder = new CloudAuthViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_auth_detail, null);
			//修改字体样式
			FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
			holder.nameView = convertView.findViewById(R.id.item_tv_name_cloud_auth_detail);//item的云账户名称
			holder.timeView = convertView.findViewById(R.id.item_tv_time_cloud_auth_detail);//item的时间
			holder.logoView = convertView.findViewById(R.id.item_img_logo_cloud_auth_detail);//item的logo
			// Storing the holder as the tag is what lets the reuse branch below skip the
			// findViewById calls.
			convertView.setTag(holder);
		}else{
			holder = (CloudAuthViewHolder)convertView.getTag();
		}
		
		final Item item = items.get(position);
		// Item text should be one of the three map keys. Any other text makes get return null, and
		// the row is then shown without an icon.
		Integer iconRes = iconMap.get(item.getText());
		if (iconRes != null) {
			holder.logoView.setImageResource(iconRes);
		} else {
			// Clearing is required because a recycled row may still hold the previous item's icon.
			holder.logoView.setImageDrawable(null);
		}
		holder.nameView.setText(item.getText());
		holder.timeView.setText(item.getValue());
		
		return convertView;//返回视图
	}

	/**
	 * 云账户授权列表数据holder
	 */
	class CloudAuthViewHolder{
		ImageView logoView = null;//item的logo
		TextView nameView = null;//item的云账户名称
		TextView timeView = null;//item的时间
		
	}
}

/*
 * Fills a grid with module entries, each cell showing a name and an icon loaded from the entry's
 * image address through the shared Universal Image Loader instance. Rows are recycled through a
 * holder kept in the view tag, and every image request uses the single display-options object
 * built with the adapter.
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
import com.evvinia.tonglianqianbao.adapter.bean.CoupModuleVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CoupModuleAdapter extends BaseAdapter {
	private Context context;
	private List<CoupModuleVo> modules;
	
	public CoupModuleAdapter(Context context, List<CoupModuleVo> modules) {
		this.context = context;
		this.modules = modules;
	}
	
	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoupModuleViewHolder holder;
		if (convertView == null) {
			holder = new CoupModuleViewHolder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_fragment_module_grid, null);
			holder.nameText = convertView.findViewById(R.id.tv_module_name);
			holder.iconImage = convertView.findViewById(R.id.iv_module_icon);
			convertView.setTag(holder);
		} else {
			holder = (CoupModuleViewHolder)convertView.getTag();
		}
		CoupModuleVo module = modules.get(position);
		holder.nameText.setText(module.getModule_name());
		// The load runs asynchronously into the cell's ImageView; when a cell is reused, the new
		// request targets the same ImageView, so the old image is replaced.
		ImageLoader.getInstance().displayImage(module.getModule_img(), holder.iconImage, displayOptions);
		return convertView;
	}
	
	

	class CoupModuleViewHolder {
		private TextView nameText;
		private ImageView iconImage;
	}
	
	/**
	 * Instance field initializers run during construction, so these options exist before any
	 * getView call even though they are declared last. The same placeholder shows while loading
	 * and for an empty address, loaded images are cached in memory, and RGB_565 stores two bytes
	 * per pixel with no alpha.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()  
     .showImageOnLoading(R.drawable.ios_hxf_moren134x134) 
     .showImageForEmptyUri(R.drawable.ios_hxf_moren134x134)  
     .cacheInMemory(true)  
     .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  
     .bitmapConfig(Bitmap.Config.RGB_565)  
     .considerExifParams(true)  
     .build();
}

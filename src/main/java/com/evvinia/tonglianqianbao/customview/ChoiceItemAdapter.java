/*
 * Supplies the rows of a choice list. Each row inflates one item layout, reuses it through the
 * ViewHolder type from PopupMenuAdapter, and shows text chosen by the runtime type of its element.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.StringPair;
import com.evvinia.tonglianqianbao.adapter.ValueBean;

import java.util.ArrayList;

/**
 * Adapter for ValueBean rows (their name) or StringPair rows (their second value) using one layout.
 * items is held by reference, so later list changes show after notifyDataSetChanged.
 */
class ChoiceItemAdapter extends BaseAdapter {
	Context context;
	ArrayList<?> items;
	
	public ChoiceItemAdapter(Context context,ArrayList<?> items){
		this.context=context;
		this.items=items;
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
		// Only the textView of the borrowed holder is filled here; its type field stays 0 because
		// this adapter uses a single layout.
		PopupMenuAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new PopupMenuAdapter.ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alert_dialog_menu_layout_choicepro_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.choicepro_text);
			convertView.setTag(holder);
		} else {
			holder = (PopupMenuAdapter.ViewHolder) convertView.getTag();
		}
		// The list may hold only StringPair or ValueBean elements. Any element that is not a
		// StringPair is cast to ValueBean, and any other type throws ClassCastException.
		Object item = items.get(position);
		// The "" + concatenation turns a null second value or null name into the text "null"
		// rather than passing null to setText.
		holder.textView.setText("" + (item instanceof StringPair ? ((StringPair) item).getSecond() : ((ValueBean) item).getName()));
		return convertView;
	}

}

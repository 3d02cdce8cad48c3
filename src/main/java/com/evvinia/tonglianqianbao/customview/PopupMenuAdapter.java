/*
 * Builds the rows of a pop-up menu in a fixed order: optional title, normal entries, optional
 * special entry, optional cancel entry. A parallel itemTypes array picks one of four layouts for
 * each row. The constructor fills items and itemTypes together. getView reads the type at the
 * row's position to reuse or inflate a row view, and isEnabled stops clicks on the title row.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单列表的适配器
 */
class PopupMenuAdapter extends BaseAdapter {
	/**
	 * 普通的可点击的纯文本item
	 */
	public final static int TYPE_NORMAL = 0;
	/**
	 * 不可点击的标题
	 */
	public final static int TYPE_TITLE = 1;
	/**
	 * 特殊显示的可点击的item
	 */
	public final static int TYPE_SPECIAL = 2;
	/**
	 * 最后一行的取消item
	 */
	public final static int TYPE_CANCEL = 3;
	
	/**
	 * Slots that are never set stay 0, which is TYPE_NORMAL, so normal rows need no explicit
	 * marking.
	 */
	private int[] itemTypes; // items对应的不同显示类型

	private List<String> items;
	private Context context;
	private boolean hasTitle = false;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param title
	 *            需要第一行显示标题，为null或""则不显示
	 * @param normal
	 *            普通item
	 * @param special
	 *            特殊显示的item，为null或""则不显示
	 * @param cancel
	 *            需要显示背景的&最后一个item，为null或""则不显示
	 */
	public PopupMenuAdapter(Context context, String title, String[] normal,
			String special, String cancel) {
		if (normal == null || normal.length == 0) {
			items = new ArrayList<String>();
		} else {
			items = new ArrayList<String>();
			int normalLength = normal.length;

			for (int i = 0; i < normalLength; i++) {
				items.add(normal[i]);
			}
		}

		// Sized to the normal count plus 3 so the title, special and cancel rows each have a slot.
		// Example: 2 normal rows plus all three extras gives length 5. The title goes to slot 0
		// and shifts the normal rows to 1–2, special goes to 3, and cancel goes to 4.
		itemTypes = new int[items.size() + 3];

		this.context = context;

		if (title != null && !title.equals("")) {
			itemTypes[0] = TYPE_TITLE;

			hasTitle = true;
			// Inserting at 0 moves every normal row down one position; their slots still read 0.
			items.add(0, title);
		}

		if (special != null && !special.equals("")) {
			// items.size() before the add is the position the new row will take, so the type lands
			// on that row.
			itemTypes[items.size()] = TYPE_SPECIAL;

			items.add(special);
		}

		if (cancel != null && !cancel.equals("")) {
			itemTypes[items.size()] = TYPE_CANCEL;

			items.add(cancel);
		}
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The title row is disabled only when a title was given. Otherwise row 0 is a normal
		// entry.
		if (position == 0 && hasTitle) // 第一行title不可被点击
			return false;

		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = (String) getItem(position);

		ViewHolder holder;
		int itemType = itemTypes[position]; // 获取当前item需要显示的类型

		// Recycled views may come from another of the four layouts, so one is reused only when its
		// stored type matches this row's type. Otherwise a new view is inflated. Every convertView
		// is expected to carry a ViewHolder tag from this adapter.
		if (convertView != null
				&& ((ViewHolder) convertView.getTag()).type == itemType) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			if (itemType == TYPE_CANCEL) {
				convertView = View.inflate(context,
						R.layout.alert_dialog_menu_list_layout_cancel, null);
			} else if (itemType == TYPE_NORMAL) {
				convertView = View.inflate(context,
						R.layout.alert_dialog_menu_list_layout, null);
			} else if (itemType == TYPE_TITLE) {
				convertView = View.inflate(context,
						R.layout.alert_dialog_menu_list_layout_title, null);
			} else if (itemType == TYPE_SPECIAL) {
				convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_special, null);
			}

			holder.textView = (TextView) convertView
					.findViewById(R.id.popup_text);

			holder.type = itemType; // 记录该行为什么类型的view
			convertView.setTag(holder);
		}

		holder.textView.setText(item);
		return convertView;
	}

	/**
	 * Also used by ChoiceItemAdapter, which fills only textView.
	 */
	static class ViewHolder {
		TextView textView;
		int type; // 缓存当前convertView的view类型
	}
}

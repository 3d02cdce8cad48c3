/*
 * Shows a list of string options as a menu and highlights the chosen one, either from a List or
 * from an array depending on which constructor ran. getView tags each row with its position and
 * attaches one shared click listener. On a click the listener reads that tag, records the
 * selection through selectItem and then calls the optional OnChooseItemListener. A row is
 * highlighted by comparing its text with selectedText, not by comparing indexes.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.List;

/**
 * 选项列表adapter，高亮显示当前选中项
 * 
 */
public class ChooseAdapter extends ArrayAdapter {

	/** 数据源 */
	private List<String> itemList;
	/**
	 * Each constructor sets either itemList or arrayItems and leaves the other null, so every
	 * lookup below picks its source by checking these two for null.
	 */
	private String[] arrayItems;
	/** 选中的item index */
	private int selectedIndex = -1;
	/** 选中的标识 */
	private String selectedText = "离我最近";
	/** item字体大小 */
	private float textSize;
	/** item被选中时的背景 */
	private Drawable selectedBackground;
	/** item默认状态的背景资源id */
	private int normalBackgroundRes;
	/** 填充数据的上下文 */
	private Context context;
	/** item点击监听 */
	private View.OnClickListener itemClickListener;
	/** item点击的监听回调 */
	private OnChooseItemListener itemListener;

	/**
	 * item点击回调接口
	 * 
	 */
	public interface OnChooseItemListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 * @param selectedBackgroundRes
	 * @param normalBackgroundRes
	 */
	public ChooseAdapter(Context context, List<String> list, int selectedBackgroundRes, int normalBackgroundRes) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// ArrayAdapter default row.
		super(context, 0, list);
		this.context = context;
		this.itemList = list;
		// The selected drawable is loaded once and the same instance is reused for highlighted
		// rows, while the normal background is loaded again for each row in getView.
		this.selectedBackground = context.getResources().getDrawable(selectedBackgroundRes);
		this.normalBackgroundRes = normalBackgroundRes;
		initClickListener();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param arrayList
	 * @param selectedBackgroundRes
	 * @param normalBackgroundRes
	 */
	public ChooseAdapter(Context context, String[] arrayList, int selectedBackgroundRes, int normalBackgroundRes) {
		super(context, 0, arrayList);
		this.context = context;
		this.arrayItems = arrayList;
		this.selectedBackground = context.getResources().getDrawable(selectedBackgroundRes);
		this.normalBackgroundRes = normalBackgroundRes;
		initClickListener();
	}

	private void initClickListener() {
		itemClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The tag is the Integer position set in getView, so a recycled row reports its
				// current position rather than the one it was first created for.
				selectedIndex = (Integer) v.getTag();
				selectItem(selectedIndex);
				if (itemListener != null) {
					itemListener.onItemClick(v, selectedIndex);
				}
			}
		};
	}

	/**
	 * 根据索引选择item
	 * 
	 * @param position
	 */
	public void selectItem(int position) {
		// A position at or beyond the size leaves all state unchanged and skips the refresh. For
		// example, selectItem(5) on three items does nothing.
		if (itemList != null && position < itemList.size()) {
			selectedIndex = position;
			selectedText = itemList.get(position);
			this.notifyDataSetChanged();
		} else if (arrayItems != null && position < arrayItems.length) {
			selectedIndex = position;
			selectedText = arrayItems[position];
			this.notifyDataSetChanged();
		}

	}

	/**
	 * 选中item，但不改变布局
	 */
	public void updateSelection(int position) {
		// Unlike selectItem, this stores the index even when it is out of range and does not call
		// notifyDataSetChanged, so the highlight only moves on the next redraw.
		selectedIndex = position;
		if (itemList != null && position < itemList.size()) {
			selectedText = itemList.get(position);
		} else if (arrayItems != null && position < arrayItems.length) {
			selectedText = arrayItems[position];
		}
	}

	/**
	 * 获取当前选中的索引
	 * 
	 * @return
	 */
	public int getSelectedIndex() {
		// The array is checked before the list here, the reverse of selectItem. The initial -1
		// passes the size check and is returned as -1.
		if (arrayItems != null && selectedIndex < arrayItems.length) {
			return selectedIndex;
		} else if (itemList != null && selectedIndex < itemList.size()) {
			return selectedIndex;
		} else {
			return -1;
		}
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 */
	public void setTextSize(float size) {
		// Until this is called textSize stays 0, and rows are drawn at 0 sp.
		textSize = size;
	}

	/**
	 * 绑定控件
	 */
	public View getView(int position, View view, ViewGroup parent) {

		TextView textView;
		// 如果view非空则从缓存中取，否则重新创建
		if (view == null) {
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
		} else {
			textView = (TextView) view;
		}

		// This tag is what the click listener reads to find the clicked position.
		textView.setTag(position);

		// 填充item内容
		String itemTxt = "";
		if (itemList != null) {
			if (position < itemList.size()) {
				itemTxt = itemList.get(position);
			}
		} else if (arrayItems != null) {
			if (position < arrayItems.length) {
				itemTxt = arrayItems[position];
			}
		}

		// The row shows only the marker text, but the highlight check below still uses the full
		// itemTxt. For example, an item whose text contains the marker is highlighted only when
		// selectedText equals that whole text.
		if (itemTxt.contains("不限")) {// 筛选菜单
			textView.setText("不限");
		} else {
			textView.setText(itemTxt);
		}

		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// The match is by text, so two items with equal text are both highlighted.
		if (selectedText != null && selectedText.equals(itemTxt)) {
			textView.setBackgroundDrawable(selectedBackground);
		} else {
			Drawable b = context.getResources().getDrawable(normalBackgroundRes);
			textView.setBackgroundDrawable(b);
		}
		// Padding values are raw pixels, not dp.
		textView.setPadding(20, 0, 0, 0);
		textView.setOnClickListener(itemClickListener);
		return textView;
	}

	/**
	 * 设置item点击监听
	 * 
	 * @param itemListener
	 */
	public void setOnItemClickListener(OnChooseItemListener itemListener) {
		this.itemListener = itemListener;
	}

}

/*
 * Supplies medal rows to a list or a CusGallery. Each LayoutConfig item sets three image views in
 * a recycled row, and the GalleryItemProvider methods give the gallery a view id. selectedPosition
 * is only stored and returned for callers; getView does not read it, so the selection does not
 * change how a row is drawn.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.LayoutConfig;
import com.evvinia.tonglianqianbao.util.view.CusGallery;
import com.dratania.ofa.utils.Logger;

import java.util.List;

public class MedalAdapter extends BaseAdapter implements CusGallery.GalleryItemProvider {

	private Context context;
	private List<LayoutConfig> medalList;
	/**
	 * Starts at 0, the first medal, until a caller sets it.
	 */
	private int selectedPosition = 0;

	public MedalAdapter(Context context, List<LayoutConfig> medalList) {
		this.context = context;
		this.medalList = medalList;
	}

	@Override
	public int getCount() {
		return medalList.size();
	}

	@Override
	public Object getItem(int position) {
		return medalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MedalViewHolder holder = null;

		// Inflates and looks up the three image views only for a new row; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			holder = new MedalViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medal, null);

			holder.medalIcon = convertView.findViewById(R.id.iv_medal);
			holder.gradeIcon = convertView.findViewById(R.id.iv_grade);
			holder.progressIcon = convertView.findViewById(R.id.v_progress);

			convertView.setTag(holder);
		} else {
			holder = (MedalViewHolder) convertView.getTag();
		}

		// Logs on every bind, so each scroll or redraw writes one line per row that is bound.
		Logger.log("MedalAdapter", "position=" + position);

		LayoutConfig layoutConfig = medalList.get(position);
		// The three LayoutConfig ints used here are drawable resource ids: medal, grade, progress.
		holder.medalIcon.setImageResource(layoutConfig.getSecond());
		holder.gradeIcon.setImageResource(layoutConfig.getThird());
		holder.progressIcon.setImageResource(layoutConfig.getFifth());

		return convertView;
	}

	class MedalViewHolder {
		ImageView medalIcon;
		ImageView gradeIcon;
		ImageView progressIcon;
	}

	@Override
	public int getLayoutId() {
		// Both provider methods return the same id, R.id.ll_medal, as the layout id and as the
		// container id.
		return R.id.ll_medal;
	}

	@Override
	public int getContainerId() {
		return R.id.ll_medal;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}

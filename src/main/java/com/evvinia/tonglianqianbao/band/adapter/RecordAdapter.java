package com.evvinia.tonglianqianbao.band.adapter;

import android.content.Context;
import android.graphics.Color;

import com.evvinia.tonglianqianbao.band.ui.base.widget.recycler.BaseRecyclerAdapter;

import java.util.List;

/**
 * Rows of records: a title, a detail line and a value. Type 1 (orders still to finish) shows the
 * value in orange.
 */
public class RecordAdapter extends BaseRecyclerAdapter<RecordAdapter.Record> {

	/** What a row shows. */
	public interface Record {
		String getTitle();

		String getDetail();

		String getValue();
	}

	private final int type;

	public RecordAdapter(Context context, List<? extends Record> records) {
		this(context, records, 0);
	}

	@SuppressWarnings("unchecked")
	public RecordAdapter(Context context, List<? extends Record> records, int type) {
		super(context, (List<Record>) records, null);
		this.type = type;
	}

	@Override
	protected void bind(RowHolder row, Record item) {
		row.title.setText(item.getTitle());
		row.detail.setText(item.getDetail());
		row.value.setText(item.getValue());
		row.value.setTextColor(type == 1 ? Color.parseColor("#FF8C00") : Color.BLACK);
	}
}

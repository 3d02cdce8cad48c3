/*
 * Rows are built in code rather than inflated: a horizontal row whose left part stacks title over
 * detail and takes the spare width, with the value at the right. Subclasses only fill these three
 * views in bind(), and clicks are wired on each bind.
 */
package com.evvinia.tonglianqianbao.band.ui.base.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each shown as a row of two lines (title, detail) and a value on the right;
 * a click on a row goes to the listener with its position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.RowHolder> {

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	protected final Context context;
	protected final List<T> items;
	private final OnItemClickListener listener;

	protected BaseRecyclerAdapter(Context context, List<T> items, OnItemClickListener listener) {
		this.context = context;
		// The given list is kept as is, not copied, so later changes to it show after a notify
		// call; null becomes an empty list.
		this.items = items == null ? new ArrayList<T>() : items;
		this.listener = listener;
	}

	/** Fills the row for the item. */
	protected abstract void bind(RowHolder row, T item);

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row gets the same holder; the view type is ignored.
		return new RowHolder(context);
	}

	@Override
	public void onBindViewHolder(final RowHolder holder, int position) {
		bind(holder, items.get(position));
		// The listener is set again on each bind, and with no listener any earlier click handler
		// is cleared.
		holder.itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so a row that moved since it was bound
				// reports its current place; a removed row reports NO_POSITION (-1).
				listener.onItemClick(v, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class RowHolder extends RecyclerView.ViewHolder {
		public final TextView title;
		public final TextView detail;
		public final TextView value;

		RowHolder(Context context) {
			super(new LinearLayout(context));
			LinearLayout row = (LinearLayout) itemView;
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Padding is 12dp on every side, e.g. 24 px at density 2.0.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			title = new TextView(context);
			title.setTextSize(16);
			detail = new TextView(context);
			detail.setTextSize(12);
			texts.addView(title);
			texts.addView(detail);
			value = new TextView(context);
			value.setTextSize(16);
			// Zero width with weight 1 makes the text column fill what the value leaves, keeping
			// the value at the right edge.
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(value);
		}
	}
}

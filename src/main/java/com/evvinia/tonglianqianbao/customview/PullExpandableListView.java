/*
 * Wraps an ExpandableListView in the pull-to-refresh base and tells the base when the list is
 * scrolled to its top or bottom, so a pull can start. The list comes from createRefreshableView.
 * Every other method casts getRefreshableView() back to ExpandableListView and forwards adapter,
 * listener and expand calls to it. A null or empty adapter counts as both top and bottom.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase;

public class PullExpandableListView extends PullToRefreshBase {
	private java.util.List<?> utilityTypes;

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		// createListView is declared to return ExpandableListView, and that is what keeps this
		// class's casts valid. Overriding this method to return another view breaks them.
		return createListView(context, attrs);
	}

	public PullExpandableListView(Context context) {
		this(context, null);
	}

	/**
	 * The constructors chain down to the three-argument one with null attributes and defStyle 0.
	 */
	public PullExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	protected ExpandableListView createListView(Context context,
			AttributeSet attrs) {
		return new ExpandableListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isAtTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isAtBottom();
	}

	/**
	 * 判断ListView是否到顶部
	 * 
	 * @return 是否在顶部
	 */
	private boolean isAtTop() {
		boolean result = false;

		// getAdapter gives the flat row adapter the ExpandableListView builds, so counts and
		// positions here are rows of visible groups and children, not groups.
		Adapter ListViewAdapter = ((ExpandableListView) getRefreshableView())
				.getAdapter();
		if (null == ListViewAdapter || ListViewAdapter.isEmpty())
			result = true;
		else {
			int firstChildTop = 0;
			// With no children laid out the offset stays 0, so the first visible position alone
			// decides.
			if (((ExpandableListView) getRefreshableView()).getChildCount() > 0)
				firstChildTop = ((ExpandableListView) getRefreshableView())
						.getChildAt(0).getTop();

			// The first row must be position 0 and not scrolled partly above the top edge.
			result = ((ExpandableListView) getRefreshableView())
					.getFirstVisiblePosition() == 0 && firstChildTop >= 0;
		}

		return result;
	}

	/**
	 * 判断ListView是否在底部
	 * 
	 * @return 是否在底部
	 */
	private boolean isAtBottom() {
		boolean result = false;

		Adapter ListViewAdapter = ((ExpandableListView) getRefreshableView())
				.getAdapter();
		if (null == ListViewAdapter || ListViewAdapter.isEmpty())
			result = true;
		else {
			int listHeight = ListViewAdapter.getCount() - 1;
			int lastRequiredVisibleItem = ((ExpandableListView) getRefreshableView())
					.getLastVisiblePosition();
			// Passes when the last visible row is one of the final two. For example, 10 rows give
			// listHeight 9, so a last visible position of 8 or 9 goes on to the edge check.
			if (lastRequiredVisibleItem >= (listHeight - 1)) {
				// Clamps to the last attached child so getChildAt stays within the views laid out.
				int childIndex = Math.min(lastRequiredVisibleItem
						- ((ExpandableListView) getRefreshableView())
								.getFirstVisiblePosition(),
						((ExpandableListView) getRefreshableView())
								.getChildCount() - 1);
				View lastVisibleChild = ((ExpandableListView) getRefreshableView())
						.getChildAt(childIndex);
				if (lastVisibleChild != null)
					result = lastVisibleChild.getBottom() <= ((ExpandableListView) getRefreshableView())
							.getBottom();
			}
		}

		return result;
	}

	/**
	 * 设置Expandable的Adapter
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseExpandableListAdapter adapter) {
		((ExpandableListView) getRefreshableView()).setAdapter(adapter);
	}

	public void expandGroup(int groupPos) {
		((ExpandableListView) getRefreshableView()).expandGroup(groupPos);
	}

	/** The utility types the groups stand for, kept for the caller to read back. */
	public void setmUtilityTypes(java.util.List<?> utilityTypes) {
		this.utilityTypes = utilityTypes;
	}

	public java.util.List<?> getmUtilityTypes() {
		return utilityTypes;
	}

	public void setOnChildClickListener(
			ExpandableListView.OnChildClickListener listener) {
		((ExpandableListView) getRefreshableView())
				.setOnChildClickListener(listener);
	}

	public void setOnGroupClickListener(
			ExpandableListView.OnGroupClickListener listener) {
		((ExpandableListView) getRefreshableView())
				.setOnGroupClickListener(listener);
	}

	public void expandGroupAt(int groupPosition) {
		((ExpandableListView) getRefreshableView()).expandGroup(groupPosition);
	}
}

/*
 * Drives an expandable payment-history list. Each group is a label from labels, and its children
 * are the BillItem list at the same index in childItems, so both lists must stay the same length
 * and in step. Tapping a group's edit icon puts that label into modify mode and rebinds, which
 * swaps the name for a prefilled EditText and opens the keyboard. The confirm text then either
 * leaves edit mode or hands the click to the OnItemButtonClickListener. Child rows slide open to
 * modify and delete buttons. The listener receives only the View, so the positions involved are
 * recorded in the public fields.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.utilities.UtilityHistoryActivity;
import com.evvinia.tonglianqianbao.adapter.bean.BillItem;
import com.evvinia.tonglianqianbao.adapter.bean.UtilityLableVo;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.customview.SlideLinearLayout;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费历史适配器
 */
public class UtilityHistoryAdapter extends BaseExpandableListAdapter {

	private static final String TAG = UtilityHistoryAdapter.class.getSimpleName();

	/**
	 * The label EditText of the group last bound in modify mode, which the confirm handler reads.
	 * It is null until a group enters modify mode.
	 */
	public EditText editText = null;

	/**
	 * The group whose label is being edited or saved. Both group click handlers set it, and it is
	 * -1 before the first click.
	 */
	public int modifyPosition = -1;

	/**
	 * Together with childPosition, this locates the bill whose modify or delete button was pressed
	 * last. Both stay -1 until such a click.
	 */
	public int childGroupPosition = -1;

	public int childPosition = -1;

	/**
	 * 分组列表选项
	 */
	private List<UtilityLableVo> labels;

	/**
	 * 账单列表选项
	 */
	private List<ArrayList<BillItem>> childItems;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater;

	/**
	 * Field, not local: holds the holder of the group bound last. The click listeners use the
	 * holder of their own group.
	 */
	UtilityGroupHolder groupHolder = null;

	/**
	 * Like groupHolder, this is reassigned on each child bind. The child listeners capture the
	 * final positions, not this field.
	 */
	UtilityChildHolder childHolder = null;

	private UtilityHistoryActivity activity;

	private OnItemButtonClickListener itemListener;

	/**
	 * The activity serves as the source of toasts and, through UtilityChildHolder, as the slide
	 * listener of every child row.
	 */
	public UtilityHistoryAdapter(UtilityHistoryActivity context, List<UtilityLableVo> labels,
			List<ArrayList<BillItem>> childItems) {

		this.activity = context;

		this.labels = labels;

		this.childItems = childItems;

		inflater = LayoutInflater.from(context);
	}

	public void setOnItemButtonClickListener(OnItemButtonClickListener btnClickListener) {

		itemListener = btnClickListener;
	}

	@Override
	public int getGroupCount() {

		return labels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Indexes childItems by group, so a group with no matching child list throws
		// IndexOutOfBoundsException.
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this.labels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {

			groupHolder = new UtilityGroupHolder();

			convertView = inflater.inflate(R.layout.item_utility_history_group, null);

			groupHolder.modifyIcon = convertView.findViewById(R.id.iv_modify);

			groupHolder.modifyText = convertView.findViewById(R.id.tv_modify);

			groupHolder.labelName = convertView.findViewById(R.id.tv_lable_name);

			groupHolder.labelEdit = convertView.findViewById(R.id.et_lable_name);

			convertView.setTag(groupHolder);

		} else {

			groupHolder = (UtilityGroupHolder) convertView.getTag();
		}

		// Group 0 never offers editing. Its edit controls are hidden and only the name shows,
		// whatever its modify flag says.
		if (groupPosition == 0) {

			groupHolder.modifyIcon.setVisibility(View.GONE);
			groupHolder.modifyText.setVisibility(View.GONE);
			groupHolder.labelEdit.setVisibility(View.GONE);
			groupHolder.labelName.setVisibility(View.VISIBLE);
		}

		final UtilityGroupHolder holder = groupHolder;

		// Listeners are reattached on every bind because a recycled view may have belonged to
		// another group. Each listener captures this bind's groupPosition.
		groupHolder.modifyIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Only one label can be in modify mode: every flag is cleared before this group's
				// flag is set. notifyDataSetChanged then makes the rebind below show the editor.
				for (UtilityLableVo label : labels) {
					label.setModify(false);
				}
				modifyPosition = groupPosition;

				labels.get(groupPosition).setModify(true);

				notifyDataSetChanged();

				if (itemListener != null) {
					itemListener.onItemBtnClick(view);
				}
			}
		});

		groupHolder.modifyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Nothing happens until some group has entered modify mode. Empty input only shows
				// a toast and stays in edit mode.
				if (editText != null) {
					if (ObjectUtils.isEmpty(editText.getText())) {

						activity.showShortToast("标签不能为空");
						return;
					}
					// Unchanged text leaves edit mode and refreshes the list without calling the
					// listener. Changed text also clears the flag and the focus but does not
					// refresh; it records modifyPosition and forwards the click, and the listener
					// can read the new text from editText.
					if (editText.getText().toString().equals(labels.get(groupPosition).getTagName())) {
						labels.get(groupPosition).setModify(false);
						holder.labelEdit.clearFocus();
						notifyDataSetChanged();
					} else {
						modifyPosition = groupPosition;
						labels.get(groupPosition).setModify(false);
						holder.labelEdit.clearFocus();
						if (itemListener != null) {
							itemListener.onItemBtnClick(view);
						}
					}
				}
			}
		});

		UtilityLableVo label = labels.get(groupPosition);

		// For groups other than 0, the modify flag chooses between the edit pair (confirm text and
		// EditText) and the display pair (edit icon and name).
		if (groupPosition != 0) {
			if (label.isModify()) {
				groupHolder.modifyText.setVisibility(View.VISIBLE);
				groupHolder.modifyIcon.setVisibility(View.GONE);
				groupHolder.labelEdit.setVisibility(View.VISIBLE);
				groupHolder.labelName.setVisibility(View.GONE);

				groupHolder.labelEdit.setText(label.getTagName());
				// Places the cursor after the prefilled name; for a four-character label,
				// selection index 4.
				groupHolder.labelEdit.setSelection(groupHolder.labelEdit.getText().length());

				// Remembered for the confirm handler before the keyboard is opened on it.
				editText = groupHolder.labelEdit;
				KeyboardPopupHelper.showKeyboard(groupHolder.labelEdit, activity);

			} else {

				groupHolder.modifyText.setVisibility(View.GONE);
				groupHolder.modifyIcon.setVisibility(View.VISIBLE);

				groupHolder.labelEdit.setVisibility(View.GONE);
				groupHolder.labelName.setVisibility(View.VISIBLE);
			}
		}

		// The name text is set for every group, including one showing the editor, so leaving
		// modify mode reveals the current name.
		groupHolder.labelName.setText(label.getTagName());

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_utility_history_child, null);

			childHolder = new UtilityChildHolder(convertView);

			convertView.setTag(childHolder);

		} else {

			childHolder = (UtilityChildHolder) convertView.getTag();
		}

		// Modify and delete follow one pattern: record the group and child positions in the public
		// fields, then forward the View. The listener can tell the two buttons apart by the View,
		// for example by its id.
		childHolder.modifyType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				childGroupPosition = groupPosition;

				UtilityHistoryAdapter.this.childPosition = childPosition;

				if (itemListener != null) {
					itemListener.onItemBtnClick(view);
				}
			}
		});

		childHolder.deleteType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				childGroupPosition = groupPosition;

				UtilityHistoryAdapter.this.childPosition = childPosition;

				if (itemListener != null) {
					itemListener.onItemBtnClick(view);
				}
			}
		});

		// Connector lines around the icon follow the child's place in its group. A lone child
		// hides all three lines, the first child hides only upLine, the last child hides downLine
		// and bottomLine, and middle children show all three. The single-child test must come
		// first because such a child is both first and last. With three children, child 0 hides
		// upLine, child 1 shows everything, and child 2 hides downLine and bottomLine.
		if (getChildrenCount(groupPosition) == 1) {

			childHolder.upLine.setVisibility(View.INVISIBLE);

			childHolder.downLine.setVisibility(View.INVISIBLE);

			childHolder.bottomLine.setVisibility(View.INVISIBLE);

		} else if (childPosition == 0) {

			childHolder.upLine.setVisibility(View.INVISIBLE);

			childHolder.downLine.setVisibility(View.VISIBLE);

			childHolder.bottomLine.setVisibility(View.VISIBLE);
		} else if (isLastChild) {
			childHolder.upLine.setVisibility(View.VISIBLE);

			childHolder.downLine.setVisibility(View.INVISIBLE);

			childHolder.bottomLine.setVisibility(View.INVISIBLE);
		} else {
			childHolder.upLine.setVisibility(View.VISIBLE);

			childHolder.downLine.setVisibility(View.VISIBLE);

			childHolder.bottomLine.setVisibility(View.VISIBLE);
		}

		BillItem billItem = childItems.get(groupPosition).get(childPosition);

		// Closes any slide left open while this view showed another bill, then stores the layout
		// on the item so the bill can reach it.
		childHolder.slideContent.close();

		billItem.setSlideLayout(childHolder.slideContent);

		// The type strings "1", "2" and "3" pick the water, electricity or gas background color
		// and icon. Other values set neither.
		if ("1".equals(billItem.getItemType())) {

			childHolder.icon.setBackgroundColor(activity.getResources().getColor(R.color.utility_water));
			childHolder.icon.setImageResource(R.drawable.sdm_zdicon_water);

		} else if ("2".equals(billItem.getItemType())) {

			childHolder.icon.setBackgroundColor(activity.getResources().getColor(R.color.utility_electricity));
			childHolder.icon.setImageResource(R.drawable.sdm_zdicon_electricity);

		} else if ("3".equals(billItem.getItemType())) {

			childHolder.icon.setBackgroundColor(activity.getResources().getColor(R.color.utility_gas));
			childHolder.icon.setImageResource(R.drawable.sdm_zdicon_gas);
		}

		// The name comes from utilityTypeNames, keyed by the parsed type. An empty type falls back
		// to "2", and a non-numeric type makes Long.parseLong throw NumberFormatException.
		childHolder.utilityName.setText(AppConstants.utilityTypeNames.get(Long.parseLong(ObjectUtils.isEmpty(billItem
				.getItemType()) ? "2" : billItem.getItemType())));

		// Bills with added info get the delete button and its separator line, a slide holder width
		// of 100 instead of 65, the number from getBkId and the query-bill hint. Other bills get
		// the pay hint, and their number is hidden.
		if (billItem.isAddInfo()) {

			childHolder.deleteType.setVisibility(View.VISIBLE);
			childHolder.line.setVisibility(View.VISIBLE);

			childHolder.slideContent.setmHolderWidth(100);

			childHolder.utilityNo.setVisibility(View.VISIBLE);
			childHolder.utilityNo.setText(billItem.getBkId());

			childHolder.stateHint.setText("查询账单");

		} else {

			childHolder.deleteType.setVisibility(View.INVISIBLE);
			childHolder.line.setVisibility(View.INVISIBLE);

			childHolder.slideContent.setmHolderWidth(65);

			childHolder.utilityNo.setVisibility(View.GONE);

			childHolder.stateHint.setText("去缴费");
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	class UtilityGroupHolder {

		ImageView modifyIcon;

		TextView modifyText;

		TextView labelName;

		EditText labelEdit;
	}

	class UtilityChildHolder {

		private static final int LINE_COUNT = 2;

		private int offsetX = 0;

		private int offsetY = 0;

		private int maxWidth = 100;

		View upLine;

		View downLine;

		ImageView icon;

		ImageView bottomLine; // 底部的线

		TextView utilityName;

		TextView utilityNo;

		SlideLinearLayout slideContent;

		TextView stateHint;

		TextView modifyType;

		TextView deleteType;

		View line;

		/**
		 * Finds the child views once per inflated row and registers the activity as that row's
		 * slide listener, so recycled rows keep the registration.
		 */
		public UtilityChildHolder(View v) {

			upLine = v.findViewById(R.id.v_up_line);

			downLine = v.findViewById(R.id.v_down_line);

			icon = v.findViewById(R.id.iv_icon);

			bottomLine = v.findViewById(R.id.iv_bottom_line);

			utilityName = v.findViewById(R.id.tv_utility_name);

			utilityNo = v.findViewById(R.id.tv_utility_no);

			slideContent = v.findViewById(R.id.ll_slide_content);

			stateHint = v.findViewById(R.id.tv_state_hint);

			slideContent.setOnSlideListener(activity);

			modifyType = v.findViewById(R.id.tv_modify_type);

			deleteType = v.findViewById(R.id.tv_delete_type);

			line = v.findViewById(R.id.v_line);
		}
	}

	/**
	 * One callback serves every button in the list. The implementer identifies the button from the
	 * View and reads the adapter's position fields to learn which row it belongs to.
	 */
	public interface OnItemButtonClickListener {

		void onItemBtnClick(View view);
	}

}

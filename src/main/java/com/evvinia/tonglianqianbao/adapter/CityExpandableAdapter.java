/*
 * Feeds an ExpandableListView of city choices from two parallel lists: groups holds each group's
 * label, and children holds that group's child labels at the same index. The list widget asks for
 * counts and views. Group and child rows are recycled through view holders stored as tags. The
 * group row's arrow image follows its expanded state. Ids are plain positions and are declared
 * unstable.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.List;

/**
 * 功能：城市选择器可展开折叠列表控件adapter
 */
public class CityExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = CityExpandableAdapter.class.getSimpleName();
    private List<String> groups;
    /**
     * Must hold one entry per group at the same index, or getChildrenCount and getChild fail with
     * an index error.
     */
    private List<List<String>> children;
    private LayoutInflater inflater;

    public CityExpandableAdapter(Context context, List<String> groups, List<List<String>> children) {
        this.groups = groups;
        this.children = children;
        // Built once from the given context and reused for every row inflation.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Logs on every call, and the list widget calls this often while laying out.
        Log.i(TAG, "group = " + groupPosition + "  getChildrenCount = " + children.get(groupPosition).size());
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id; hasStableIds returning false tells the widget not to
        // rely on ids across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (every group's first child is 0), which works only
        // because ids are declared unstable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        if (convertView == null) {
            groupHolder = new GroupViewHolder();
            // Inflated with a null parent, so layout parameters declared on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_city_select_group, null);
            groupHolder.groupText = convertView.findViewById(R.id.tv_group);
            groupHolder.arrowIcon = convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        groupHolder.groupText.setText(groups.get(groupPosition));
        // Both branches set the image because a recycled view may show the other state.
        if (isExpanded) {
            groupHolder.arrowIcon.setImageResource(R.drawable.bill_icon_down_bg);
        } else {
            groupHolder.arrowIcon.setImageResource(R.drawable.item_img);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_city_select_child, null);
            holder.childText = convertView.findViewById(R.id.tv_child);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        List<String> item = children.get(groupPosition);
        // Text is set only when the group's list has entries; otherwise the view keeps whatever
        // text it already had.
        if (item != null && !item.isEmpty()) {
            holder.childText.setText(item.get(childPosition));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on children reach a child click listener.
        return true;
    }

    class GroupViewHolder {
        TextView groupText;
        ImageView arrowIcon;
    }

    class ChildViewHolder {
        TextView childText;
    }
}

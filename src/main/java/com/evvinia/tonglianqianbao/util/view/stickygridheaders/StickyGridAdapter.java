/*
 * Adapts a list of HuiLIfeInfoVo to grid cells and section headers. getView fills a cell from one
 * item, getHeaderId groups positions by their getSHFL value, and getHeaderView shows the getBKMC
 * text of the item at the given position. The header methods are not part of BaseAdapter, so
 * headers appear only in a grid that calls them. The list is kept by reference, so changes to it
 * show after notifyDataSetChanged.
 */
package com.evvinia.tonglianqianbao.util.view.stickygridheaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The service grid of the life page: one cell per platform (logo, name, new-notice mark), grouped
 * under their category (getHeaderId / getHeaderView) for a grid that shows section headers.
 */
public class StickyGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself, not a copy.
     */
    private final List<HuiLIfeInfoVo> items;
    private final int headerLayout;
    /**
     * Both layouts must contain the ids looked up in getView and getHeaderView.
     */
    private final int cellLayout;

    public StickyGridAdapter(Context context, List<HuiLIfeInfoVo> items, int headerLayout, int cellLayout) {
        this.context = context;
        this.items = items;
        this.headerLayout = headerLayout;
        this.cellLayout = cellLayout;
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
        // The position serves as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given. Every field is set on each call, so a reused cell keeps
        // nothing from its earlier item.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(cellLayout, parent, false);
        HuiLIfeInfoVo vo = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_hui_lift_name)).setText(vo.getName());
        // The global ImageLoader must be initialised before the first cell binds.
        ImageLoader.getInstance().displayImage(vo.getLogoUrl(), (ImageView) convertView.findViewById(R.id.iv_hui_lift_icon));
        // GONE rather than INVISIBLE, so a cell without the mark takes no space for it.
        convertView.findViewById(R.id.iv_hui_lift_sign).setVisibility(vo.isShowSign() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** Items of one category share a header id. */
    public long getHeaderId(int position) {
        String category = items.get(position).getSHFL();
        // A null category maps to 0, and otherwise the string's hashCode is used. For example,
        // items "A", "A", "B" give the first two the same id; two different categories with equal
        // hashes would also share one.
        return category == null ? 0 : category.hashCode();
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(headerLayout, parent, false);
        ((TextView) convertView.findViewById(R.id.tv_hui_lift_header)).setText(items.get(position).getBKMC());
        return convertView;
    }
}

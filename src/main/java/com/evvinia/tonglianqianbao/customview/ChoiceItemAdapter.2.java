package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.StringPair;

import java.util.ArrayList;

/**
 * Lists StringPair entries and shows only each pair's second value. It shares its row holder and
 * layout with ProChoiceAdapter.
 */
class ChoiceItemAdapter extends BaseAdapter {
    Context context;
    ArrayList<StringPair> items;

    public ChoiceItemAdapter(Context context, ArrayList<StringPair> items) {
        this.context = context;
        this.items = items;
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
        ChoiceProDialog.ItemHolder holder = null;
        // A new row stores its holder in the view tag, and recycled rows read it back; only the
        // text changes per position.
        if (convertView == null) {
            holder = new ChoiceProDialog.ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout_choicepro_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.choicepro_text);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceProDialog.ItemHolder) convertView.getTag();
        }
        StringPair item = items.get(position);
        // Concatenation turns the value into a String; a null second value is shown as the text
        // "null".
        holder.textView.setText("" + item.getSecond());
        return convertView;
    }

}

package com.evvinia.tonglianqianbao.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.adapter.PaymentFormFields;

import java.util.ArrayList;

/**
 * A dialog listing payment form entries (by date); a tap hands the chosen entry back and closes it.
 */
public class ChoiceProDialog extends Dialog {

    public interface OnChoiceListener {
        void onChoice(PaymentFormFields item);
    }

    /** Row holder shared by the choice list adapters. */
    static class ItemHolder {
        TextView textView;
    }

    public ChoiceProDialog(Context context, final ArrayList<PaymentFormFields> items, final OnChoiceListener listener) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ProChoiceAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) listener.onChoice(items.get(position));
            }
        });
        setContentView(listView);
    }
}

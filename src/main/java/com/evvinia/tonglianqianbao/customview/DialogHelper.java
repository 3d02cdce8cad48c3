package com.evvinia.tonglianqianbao.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dratania.ofa.utils.ObjectUtils;

/**
 * A list of choices in a dialog; the tapped index goes to the listener.
 */
public class DialogHelper {

    public interface ChoiceListener {
        void onClick(int which);
    }

    /** title and cancelText may be null (no title, "取消"). */
    public static AlertDialog showListDialog(Context context, String title, String[] items, String cancelText,
                                             final ChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!ObjectUtils.isEmpty(title)) builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onClick(which);
            }
        });
        builder.setNegativeButton(ObjectUtils.isEmpty(cancelText) ? "取消" : cancelText, null);
        return builder.show();
    }
}

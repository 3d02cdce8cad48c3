/*
 * Four-step progress strip whose current step is chosen by an XML integer attribute or by
 * setWhich_one. It colors that step's label with a named highlight color and, for the first two
 * steps, grays the other one. Labels are found by resource name inside a layout inflated without a
 * parent and then added as a child.
 */
package com.calvonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonix.util.ResourceHelper;

public class ProgressView extends LinearLayout {

    private TextView step1Text, step2Text, step3Text, step4Text;

    private ViewGroup rootView;
    private ResourceHelper resources;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = ResourceHelper.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = (ViewGroup) inflater.inflate(resources.getLayoutId("zt_open_progress_view"), null);
        this.step1Text = rootView.findViewById(resources.getViewId("tv_progress_1"));
        this.step2Text = rootView.findViewById(resources.getViewId("tv_progress_2"));
        this.step3Text = rootView.findViewById(resources.getViewId("tv_progress_3"));
        this.step4Text = rootView.findViewById(resources.getViewId("tv_progress_4"));
        addView(rootView);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(context, "zt_open_progress_view_attrs"));
        // Falls back to step 1 when the layout does not set the attribute.
        Integer info = typedArray.getInteger(resources.getStyleId("zt_open_progress_view_attrs_which_press"),1);
        setWhich_one(info);
        typedArray.recycle();
    }

    /**
     * Value 1 gives step one the headview background color and step two the gray color, and 2 does
     * the reverse. Values 3 and 4 color only their own label and leave the earlier labels as they
     * were. Any other value changes nothing.
     */
    public void setWhich_one(int which_one){
        switch (which_one){
            case 1:
                // Colors are looked up by resource name on each call and then resolved through the
                // view's Resources.
                step1Text.setTextColor(getResources().getColor(resources.getColorId("zt_open_red_headview_background")));
                step2Text.setTextColor(getResources().getColor(resources.getColorId("zt_open_gray_progress")));
                break;
            case 2:
                step1Text.setTextColor(getResources().getColor(resources.getColorId("zt_open_gray_progress")));
                step2Text.setTextColor(getResources().getColor(resources.getColorId("zt_open_red_headview_background")));
                break;
            case 3:
                step3Text.setTextColor(getResources().getColor(resources.getColorId("zt_open_red_headview_background")));
                break;
            case 4:
                step4Text.setTextColor(getResources().getColor(resources.getColorId("zt_open_red_headview_background")));
                break;
        }
    }

}

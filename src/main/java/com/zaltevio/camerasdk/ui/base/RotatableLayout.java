/*
 * Hosts a single child view and shows it rotated by the stored orientation in degrees. For 90 and
 * 270, measurement swaps the width and height specs so the child is measured in its unrotated
 * frame, and layout places it at the origin with those swapped sizes. A pivot at the child's
 * top-left corner, a translation and a negative rotation then bring it back inside the parent's
 * bounds. These transforms are applied only when the helper reports view transform support.
 * onFinishInflate must run before measuring, because it captures the child that every other method
 * uses.
 */
package com.zaltevio.camerasdk.ui.base;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevio.camerasdk.utils.ApiHelper;
import com.zaltevio.face.utilities.utils.ResourceGetter;

public class RotatableLayout extends ViewGroup {
    private static final String TAG = RotatableLayout.class.getSimpleName();
    private int orientation;
    protected View child;
    private Matrix matrix = new Matrix();

    public RotatableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(ResourceGetter.getResourceIdByName(context.getPackageName(), "color", "transparent"));
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is used. Its pivot is put at its top-left corner because the
        // translations in onMeasure are computed for rotation about that point.
        this.child = this.getChildAt(0);
        if (ApiHelper.hasViewTransforms()) {
            this.child.setPivotX(0.0F);
            this.child.setPivotY(0.0F);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
            int b) {
        int width = r - l;
        int height = b - t;
        switch (this.orientation) {
            case 0:
            case 180: {
                this.child.layout(0, 0, width, height);
                break;
            }
            case 90:
            case 270: {
                // The child gets the parent's height as its width and the parent's width as its
                // height, matching the swapped specs it was measured with.
                this.child.layout(0, 0, height, width);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        // An orientation other than the four right angles matches no case, so the measured size
        // stays 0 by 0 and the child gets no translation.
        switch (this.orientation) {
            case 0:
            case 180: {
                this.measureChild(this.child, widthSpec, heightSpec);
                width = this.child.getMeasuredWidth();
                height = this.child.getMeasuredHeight();
                break;
            }
            case 90:
            case 270: {
                this.measureChild(this.child, heightSpec, widthSpec);
                width = this.child.getMeasuredHeight();
                height = this.child.getMeasuredWidth();
                break;
            }
        }

        this.setMeasuredDimension(width, height);
        // Worked example at 90 with a measured size of 300 by 500: the child is 500 wide and 300
        // tall. Rotating it by -90 about its top-left corner moves it to y -500..0, so a Y
        // translation of 500 puts it back at 0..500.
        switch (this.orientation) {
            case 0: {
                if (!ApiHelper.hasViewTransforms()) {
                    break;
                }

                this.child.setTranslationX(0.0F);
                this.child.setTranslationY(0.0F);
                break;
            }
            case 90: {
                if (!ApiHelper.hasViewTransforms()) {
                    break;
                }

                this.child.setTranslationX(0.0F);
                this.child.setTranslationY(height);
                break;
            }
            case 180: {
                if (!ApiHelper.hasViewTransforms()) {
                    break;
                }

                this.child.setTranslationX(width);
                this.child.setTranslationY(height);
                break;
            }
            case 270: {
                if (!ApiHelper.hasViewTransforms()) {
                    break;
                }

                this.child.setTranslationX(width);
                this.child.setTranslationY(0.0F);
                break;
            }
        }

        if (ApiHelper.hasViewTransforms()) {
            this.child.setRotation((float) (-this.orientation));
        }

    }

    /**
     * Returns false so presses on children show at once rather than being delayed as they would be
     * inside a scrolling container.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}

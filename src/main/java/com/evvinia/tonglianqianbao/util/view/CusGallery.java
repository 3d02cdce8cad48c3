/*
 * Wraps the platform Gallery so that its selection callback first rescales the visible children
 * and then forwards to a listener typed against EcoGalleryAdapterView. The selected child is drawn
 * at full size and the others at 0.8. If the adapter implements GalleryItemProvider, a view inside
 * each item is scaled instead of the whole item view. Scaling happens only when a selection is
 * reported.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The medal gallery: a horizontal row of items, the selected one in the middle and full size, its
 * neighbours smaller.
 */
public class CusGallery {

    /** Names the view of an item that the gallery scales (both ids may be the same). */
    public interface GalleryItemProvider {
        int getLayoutId();

        /**
         * The id looked up inside each child; the view carrying it is the one scaled.
         */
        int getContainerId();
    }

    /** A gallery, as its selection listener sees it. */
    public interface EcoGalleryAdapterView<T extends Adapter> {
        interface OnItemSelectedListener {
            void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

            void onNothingSelected(EcoGalleryAdapterView<?> parent);
        }

        int getSelectedItemPosition();
    }

    public static class WGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {
        private static final float UNSELECTED_SCALE = 0.8f;

        public WGallery(Context context) {
            super(context);
        }

        public WGallery(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Scaling only happens while the wrapper installed here is the gallery's listener. Setting
         * a plain AdapterView listener afterwards replaces it.
         */
        public void setOnItemSelectedListener(final EcoGalleryAdapterView.OnItemSelectedListener listener) {
            super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    scaleItems(position);
                    // Passes the gallery itself as parent, so the listener can call
                    // getSelectedItemPosition, which Gallery inherits from AdapterView.
                    if (listener != null) listener.onItemSelected(WGallery.this, view, position, id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (listener != null) listener.onNothingSelected(WGallery.this);
                }
            });
        }

        private void scaleItems(int selected) {
            // An adapter that is not a provider yields NO_ID, and then the whole child is scaled.
            int containerId = getAdapter() instanceof GalleryItemProvider
                    ? ((GalleryItemProvider) getAdapter()).getContainerId() : View.NO_ID;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                View target = containerId == View.NO_ID ? child : child.findViewById(containerId);
                // Falls back to the child when the container id is not found inside it.
                if (target == null) target = child;
                // Child index i maps to adapter position firstVisible + i. For example, with first
                // visible 4, child 2 is position 6, and only that position is compared with
                // selected.
                float scale = getFirstVisiblePosition() + i == selected ? 1.0f : UNSELECTED_SCALE;
                target.setScaleX(scale);
                target.setScaleY(scale);
            }
        }
    }
}

/*
 * Shows a full-screen drop-down list under an anchor view and reports which entry the user taps.
 * The type value chosen at construction decides the mode: type 1 lists the result's merchant items
 * by name, type 2 lists its order items by name, and any other value shows an empty list. Each
 * tapped row is passed to whichever listener was registered for that mode. Showing plays enter
 * animations on the list and on the whole content. Dismissing first plays exit animations and only
 * closes the window once the list animation has ended, using the isDismissing flag to tell the two
 * passes apart.
 */
package com.evvinia.tonglianqianbao.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.OrderQueryResult;

import java.util.List;

public class ChooseOrderPopup extends PopupWindow {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Mode selector set once in the constructor: 1 means titles holds the data, 2 means items
     * does; only the matching list is filled, the other stays null.
     */
    private int type;
    private RecyclerView recyclerView;
    private View anchorView;
    private View popupView;
    private OnOrderTitleSelectListener titleListener;
    private OnOrderItemSelectListener orderItemListener;
    /**
     * False while no exit animation has finished; set true by the exit animation's end callback so
     * the next dismiss() call really closes the window, then reset to false.
     */
    private boolean isDismissing;

    private List<OrderQueryResult.MerchantItem> titles;
    private List<OrderQueryResult.OrderItem> items;

    public interface OnOrderTitleSelectListener {
        void onOrderTitleSelected(OrderQueryResult.MerchantItem merchantItem);
    }

    public interface OnOrderItemSelectListener {
        void onOrderItemSelected(OrderQueryResult.OrderItem orderItem);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_choose_order_title);
        }
    }

    /**
     * Builds one row per entry of the list for the current mode and forwards row taps to
     * onItemClicked.
     */
    class TitleAdapter extends RecyclerView.Adapter<TitleViewHolder> {

        private LayoutInflater inflater;
        private TitleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTitleViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            bindTitle(holder, position);
        }

        /**
         * Example: with type 2 and three order items this returns 3. For a type other than 1 or 2
         * it returns 0, so the null lists are never touched.
         */
        @Override
        public int getItemCount() {
            if (type == 1) {
                return titles.size();
            }
            else if (type == 2) {
                return type == 2 ? items.size() : 0;
            }
            return 0;
        }

        public TitleViewHolder createTitleViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_choose_order_title, parent, false);
            return new TitleViewHolder(view);
        }

        /**
         * The position is captured when the row is bound; the lists are not changed after
         * construction, so it still indexes the same entry when the row is tapped.
         */
        public void bindTitle(TitleViewHolder holder, final int position) {
            if (type == 1) {
                OrderQueryResult.MerchantItem item = titles.get(position);
                holder.titleView.setText(item.getMerchantName());
            }
            else if (type == 2) {
                OrderQueryResult.OrderItem item = items.get(position);
                holder.titleView.setText(item.getOrderName());
            }
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(position);
                }
            });
        }
    }

    /**
     * The result must not be null when type is 1 or 2, and the anchor is only stored here and used
     * later by show().
     */
    public ChooseOrderPopup(int type, Activity activity, OrderQueryResult result, View anchor) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.type = type;
        if (type == 1) {
            titles = result.getMerchantItems();
        }
        else if (type == 2) {
            items = result.getOrderItems();
        }
        this.anchorView = anchor;

        popupView = inflater.inflate(R.layout.popwindow_for_choose_order, null);

        recyclerView = popupView.findViewById(R.id.popupwindow_for_choose_order);

        setContentView(popupView);

        // Focusable plus outside-touchable lets a tap outside the content or the back key close
        // the popup through dismiss(), so those paths also get the exit animation.
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Gives the window a fully transparent background drawable, so that only the inflated
        // layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new TitleAdapter(activity));
    }

    /**
     * Places the popup's top-left at the anchor's bottom-left with no offset.
     */
    public void show() {
        showAsDropDown(anchorView, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
        // The enter animation runs after the window is attached, so it also runs when a caller
        // uses showAsDropDown directly rather than show().
        startEnterAnimation();
    }

    /**
     * The list gets the translate animation and the whole content view gets the alpha animation,
     * so they play at the same time.
     */
    private void startEnterAnimation() {
        Animation listTranslateAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_up_pop_layout_enter);
        recyclerView.setAnimation(listTranslateAnim);

        Animation mainAlphaAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_pop_main_layout_enter);
        popupView.setAnimation(mainAlphaAnim);
    }

    /**
     * The first call starts the exit animations and returns with the window still open; the real
     * close happens on the second call, which the animation's end callback triggers.
     */
    @Override
    public void dismiss() {
        if(isDismissing) {
            isDismissing = false;
            super.dismiss();
        }
        else {
            // 先播放退出动画，动画结束后再真正关闭
            Animation listTranslateAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_up_pop_layout_exit);
            // Clearing first drops any enter animation still running, so the exit animation
            // replaces it rather than queuing behind it.
            recyclerView.clearAnimation();
            // Keeping the final frame stops the list from jumping back to its resting place
            // between the end of the animation and the posted close.
            listTranslateAnim.setFillAfter(true);
            recyclerView.setAnimation(listTranslateAnim);

            Animation mainAlphaAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_pop_main_layout_exit);
            popupView.clearAnimation();
            mainAlphaAnim.setFillAfter(true);
            popupView.setAnimation(mainAlphaAnim);

            // Only the list animation is listened to; the close is timed by it alone, whatever the
            // length of the content's alpha animation.
            listTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isDismissing = true;
                    // The close is posted to the current thread's message queue, so the window is
                    // removed after the animation callback has returned rather than inside it.
                    new Handler().post(new Runnable() {
                        public void run() {
                            dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Looks up the entry by position in the list for the current mode; if no listener is set for
     * that mode, the tap does nothing, and the popup is not closed here.
     */
    private void onItemClicked(int position) {
        if (type == 1 && titleListener != null) {
            titleListener.onOrderTitleSelected(titles.get(position));
        }
        if (type == 2 && orderItemListener != null) {
            orderItemListener.onOrderItemSelected(items.get(position));
        }
    }

    public void setTitleListener(OnOrderTitleSelectListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setOrderItemListener(OnOrderItemSelectListener orderItemListener) {
        this.orderItemListener = orderItemListener;
    }
}

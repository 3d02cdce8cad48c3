/*
 * Builds a header hint, the refreshable view from the subclass and a footer hint in a vertical
 * LinearLayout, then drives a small state machine from touch events. While idle,
 * onInterceptTouchEvent watches moves. When a move passes the touch slop in a direction that is
 * enabled and that the subclass reports as ready, it claims the gesture by entering a pull state.
 * onTouchEvent then counts half the finger travel in pullDistance and resizes and relabels the
 * hint; on lift it either starts a refresh or resets. During a refresh no gesture is intercepted,
 * and only the matching complete call returns to idle. createRefreshableView runs inside this
 * constructor, before subclass fields are set.
 */
package com.evvinia.tonglianqianbao.web.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout of a header hint, the refreshable view and a footer hint. Dragging down while
 * the view is at its top (up while at its bottom) past the threshold and letting go starts a
 * refresh: the listener is told, and the hint stays until onPullDownRefreshComplete /
 * onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The two refreshing states are the highest values, which lets onInterceptTouchEvent test them
     * with one comparison.
     */
    private static final int STATE_IDLE = 0, STATE_PULL_DOWN = 1, STATE_PULL_UP = 2,
            STATE_REFRESHING_DOWN = 3, STATE_REFRESHING_UP = 4;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    /**
     * Pixels a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    /**
     * 60 dp of pullDistance. At density 3 that is 180 px, which takes 360 px of finger travel
     * because moves count half.
     */
    private final int threshold;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private CharSequence lastUpdatedLabel;
    private int state = STATE_IDLE;
    /**
     * Y of the reference event. In intercept it stays at the DOWN position until a pull is
     * claimed, so slow drags add up.
     */
    private float lastY = -1;
    /**
     * Half the finger travel in the current pull. It is 0 when idle and pinned to threshold while
     * refreshing.
     */
    private float pullDistance;
    /**
     * False while the constructor adds its own three children, so those go to this layout;
     * afterwards children inflated from a layout are redirected.
     */
    private boolean built;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = createHint(context);
        footerView = createHint(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // From here on addView sends children elsewhere.
        built = true;
    }

    /** Children given in a layout go into the refreshable view when it holds children (a ScrollView). */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // AdapterView is excluded because its addView throws UnsupportedOperationException.
        if (built && refreshableView instanceof android.view.ViewGroup && !(refreshableView instanceof android.widget.AdapterView)) {
            ((android.view.ViewGroup) refreshableView).addView(child, params);
        } else {
            // The index is honoured only in this branch.
            super.addView(child, index, params);
        }
    }

    private static TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        // Hidden until a pull or refresh shows it.
        hint.setVisibility(GONE);
        return hint;
    }

    /**
     * Called once from the base constructor, before subclass fields exist.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Asked on each idle move that passes the slop downward; true means the view cannot scroll
     * further up.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * Asked on each idle move that passes the slop upward, and only while pull-load is enabled.
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    public boolean isPullRefreshing() {
        return state == STATE_REFRESHING_DOWN;
    }

    public boolean isPullLoading() {
        return state == STATE_REFRESHING_UP;
    }

    /** Starts a pull-down refresh as if the user had pulled. */
    public void doPullRefreshing() {
        // Does not check pullRefreshEnabled or whether a refresh is already running; the listener
        // is told again each time.
        startRefresh(true);
    }

    public void onPullDownRefreshComplete() {
        // Also accepts a pull-down still in progress, which aborts that drag. Other states are
        // left alone, so a pull-up refresh keeps running.
        if (state == STATE_REFRESHING_DOWN || state == STATE_PULL_DOWN) reset();
    }

    public void onPullUpRefreshComplete() {
        if (state == STATE_REFRESHING_UP || state == STATE_PULL_UP) reset();
    }

    private void reset() {
        state = STATE_IDLE;
        // lastY stays as it is; the next ACTION_DOWN sets it again.
        pullDistance = 0;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    private void showHint(TextView view, String text) {
        view.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
        // Height is pullDistance capped at twice threshold, but never below two lines. With
        // threshold 120 and line height 40, a pull of 300 gives 240 and a pull of 10 gives 80.
        view.setHeight((int) Math.max(view.getLineHeight() * 2, Math.min(pullDistance, threshold * 2)));
        view.setVisibility(VISIBLE);
    }

    private void startRefresh(boolean down) {
        state = down ? STATE_REFRESHING_DOWN : STATE_REFRESHING_UP;
        // Pinning the distance to threshold keeps the refreshing hint the same height however far
        // the finger went.
        pullDistance = threshold;
        showHint(down ? headerView : footerView, down ? "正在刷新..." : "正在加载...");
        // With no listener the state still changes, and the hint stays until a complete call.
        if (refreshListener != null) {
            if (down) refreshListener.onPullDownToRefresh(this);
            else refreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, every event goes through to the child as normal.
        if (state >= STATE_REFRESHING_DOWN) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start of the gesture; both direction tests compare against it.
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // For example, with slop 16, a finger 20 px below the DOWN point while the view
                // reports ready starts a pull-down. The two tests cannot both pass, because dy and
                // -dy cannot both exceed the slop.
                if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                    state = STATE_PULL_DOWN;
                    lastY = event.getY();
                    // Returning true sends the rest of the gesture to onTouchEvent, and the child
                    // receives ACTION_CANCEL.
                    return true;
                }
                if (-dy > touchSlop && pullLoadEnabled && isReadyForPullUp()) {
                    state = STATE_PULL_UP;
                    // Resetting lastY means travel within the slop is not counted in pullDistance.
                    lastY = event.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When idle or refreshing, events are handled as a plain LinearLayout would.
        if (state != STATE_PULL_DOWN && state != STATE_PULL_UP) return super.onTouchEvent(event);
        // The direction is fixed for the whole pull by the state chosen in intercept.
        boolean down = state == STATE_PULL_DOWN;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving up in a pull-up gives a negative dy, which is negated so the
                // distance grows. The travel is halved, so 100 px of finger adds 50.
                pullDistance += (down ? 1 : -1) * (event.getY() - lastY) / 2;
                lastY = event.getY();
                if (pullDistance <= 0) {
                    // Dragging back past the start ends the pull; later moves in the gesture fall
                    // through to super.
                    reset();
                } else {
                    // Armed labels tell the user that lifting now will refresh or load.
                    boolean armed = pullDistance >= threshold;
                    showHint(down ? headerView : footerView,
                            down ? (armed ? "松开刷新" : "下拉刷新") : (armed ? "松开加载" : "上拉加载更多"));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP, so an armed pull that is interrupted still refreshes.
                if (pullDistance >= threshold) startRefresh(down);
                else reset();
                return true;
            default:
                // Other actions are consumed while a pull lasts.
                return true;
        }
    }
}

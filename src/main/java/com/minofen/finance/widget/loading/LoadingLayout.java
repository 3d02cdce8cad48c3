/*
 * Frame layout that lays a loading spinner or inflated status pages over its content and passes
 * taps on the no-network page to the reload listener. The loading view is inflated and added once,
 * at construction. Status pages are added on demand, and each is tagged with a string that begins
 * with the shared prefix. clearStatusViews hides the loading view and removes every prefixed
 * child. resetToNoNetwork clears first; calling showNoNetwork alone again would stack a second
 * page. showLoading only changes the visibility and stacking order of the existing loading view.
 */
package com.minofen.finance.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.minofen.finance.R;

public class LoadingLayout extends BaseLoadingLayout implements View.OnClickListener {
    private static String tagPrefix = "error";
    /**
     * Each tag is the prefix plus a digit, so the no-network page gets "error2". clearStatusViews
     * matches only the prefix, so it removes any page tagged this way.
     */
    private static final String loadingTag = tagPrefix + "0";
    private static final String emptyTag = tagPrefix + "1";
    private static final String noNetworkTag = tagPrefix + "2";
    private static final String errorTag = tagPrefix + "3";
    private LayoutInflater inflater;
    private View loadingView;
    private View progressLayout;
    private Context context;

    public LoadingLayout(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    /**
     * Inflates the layout without a parent and adds it filling this frame. It raises the page
     * above the existing children and tags it so that clearStatusViews and onClick can recognise
     * it. Every status page gets this layout as its click listener.
     */
    private View inflateStatus(int res, String tag) {
        View status = inflater.inflate(res, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        this.addView(status, layoutParams);
        status.bringToFront();
        status.setTag(tag);
        status.setOnClickListener(this);
        return status;
    }

    private void initView() {
        inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = inflater.inflate(R.layout.finance_widget_loading_layout,
            null);
        // progressLayout lives inside the loading view, and the show and clear methods check it
        // for null before they change either view.
        progressLayout = loadingView.findViewById(R.id.progress_layout);
        this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams parentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        this.addView(loadingView, parentParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void clearStatusViews() {
        if (progressLayout != null) {
            progressLayout.setVisibility(GONE);
            loadingView.setVisibility(View.GONE);
        }

        // Walks the children from last to first so that removing one does not shift the indices
        // still to be visited. The loading view is kept and only hidden.
        for (int index = this.getChildCount() - 1; index >= 0; index--) {
            View child = this.getChildAt(index);
            if (child != loadingView && child != null) {
                // Assumes every tagged child has a String tag; a child with a tag of another type
                // would make this cast throw.
                if (child.getTag() != null && ((String) child.getTag()).startsWith(tagPrefix)) {
                    this.removeView(child);
                }
            }
        }

    }

    public void dismiss() {
        clearStatusViews();
    }

    public void resetToNoNetwork() {
        clearStatusViews();
        showNoNetwork();
    }

    public void showNoNetwork() {
        if (progressLayout != null) {
            progressLayout.setVisibility(GONE);
        }
        inflateStatus(R.layout.finance_error_no_network_result, noNetworkTag);
    }

    public void showLoading() {
        if (progressLayout != null) {
            progressLayout.setVisibility(VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // Status pages are raised when they are added, so the spinner must be brought forward
            // again to appear above any page still attached.
            loadingView.bringToFront();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-network page triggers a reload; taps on other tagged pages do nothing here.
        if (noNetworkTag.equals(v.getTag())) {
            if (reLoadClickListener != null) {
                reLoadClickListener.onReLoad();
            }
        }

    }

}

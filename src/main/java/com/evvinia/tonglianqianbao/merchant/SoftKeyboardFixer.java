/*
 * Shrinks the activity's content view to the visible window height when a soft keyboard covers
 * more than a quarter of the root view, and restores the full height otherwise. assistActivity
 * attaches a global layout listener to the first child of the content frame. On each layout pass
 * the visible height is compared with the last value seen, and the layout params change only when
 * it differs.
 */
package com.evvinia.tonglianqianbao.merchant;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardFixer {

  private View   contentView;
  private FrameLayout.LayoutParams contentParams;

  private int previousHeight;

  public static void assistActivity (Activity activity) {

    // The instance stays alive through the registered listener, so no reference needs to be kept.
    new SoftKeyboardFixer(activity);
  }

  private SoftKeyboardFixer(Activity activity) {

    FrameLayout content = activity.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);

    ViewTreeObserver observer = contentView.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        possiblyResizeContent();
      }
    });

    // Cast to FrameLayout params, since the view is a direct child of the content frame.
    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  private void possiblyResizeContent() {
    int usableHeightNow = computeUsableHeight();
    if (usableHeightNow != previousHeight) {
      int usableHeightSansKeyboard = contentView.getRootView().getHeight();
      int heightDifference = usableHeightSansKeyboard - usableHeightNow;

      // With a root height of 1920 and a visible height of 1100, the difference 820 exceeds 480,
      // so the height becomes 1100. With a visible height of 1850 the difference is 70, so the
      // height resets to 1920.
      if (heightDifference > (usableHeightSansKeyboard / 4)) {
        contentParams.height = usableHeightSansKeyboard - heightDifference;
      } else {
        contentParams.height = usableHeightSansKeyboard;
      }

      contentView.requestLayout();
      // Recording the height stops the requestLayout pass it triggers from resizing again.
      previousHeight = usableHeightNow;
    }
  }

  private int computeUsableHeight() {
    Rect r = new Rect();
    contentView.getWindowVisibleDisplayFrame(r);
    // Height of the window area not covered by system UI or the keyboard.
    return (r.bottom - r.top);
  }
}

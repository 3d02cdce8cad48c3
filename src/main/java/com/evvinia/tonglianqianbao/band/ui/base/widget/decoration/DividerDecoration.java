/*
 * Reserves a strip under each row of the list and paints the drawable across it, between the
 * list's left and right padding.
 */
package com.evvinia.tonglianqianbao.band.ui.base.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a line under every row of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;

	public DividerDecoration(Context context, int drawableId) {
		divider = context.getResources().getDrawable(drawableId);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// At least one pixel is kept, since a drawable with no intrinsic size, such as a plain
		// color, reports -1; onDraw uses the same height, so the painted line fills exactly the
		// gap.
		outRect.set(0, 0, 0, Math.max(1, divider.getIntrinsicHeight()));
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int height = Math.max(1, divider.getIntrinsicHeight());
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
					child.getBottom() + height);
			divider.draw(c);
		}
	}
}

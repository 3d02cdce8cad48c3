/*
 * Shows loaded bitmaps with rounded corners for Universal Image Loader. display wraps each bitmap
 * in the library's RoundedDrawable with the stored radius and margin and sets it on the target,
 * which must be an ImageViewAware.
 */
package com.evvinia.tonglianqianbao.util.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {
	protected int cornerRadius;
	protected final int margin;

	/**
	 * Zero radius and zero margin.
	 */
	public RoundedBitmapDisplayer() {
		this(0, 0);
	}

	public RoundedBitmapDisplayer(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}
}

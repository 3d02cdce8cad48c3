/*
 * Shows a remote image in this ImageView through the Universal Image Loader singleton. setImageUrl
 * and the shorter loadImage overloads pass -1 for the placeholders they omit and null for a
 * missing callback, and end in the four-argument loadImage. That method starts from a fresh
 * default options builder and overrides the loading and failure placeholders only when they are
 * given. It then hands the loaded bitmap to an optional BitmapCallback.
 */
package com.dratania.ofa.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The image download success or failure, the default is to display the
 * corresponding image
 * 
 */
public class DownLoadImageView extends ImageView {

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	public DownLoadImageView(Context context) {
		super(context);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	public DownLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	public DownLoadImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	/**
	 * Loads the image at url; -1 for loadingRes or failRes keeps the
	 * default of the builder.
	 */
	public void loadImage(String url, int loadingRes, int failRes,
			BitmapCallback callback) {
		// getDefaultBuilder returns a new builder on each call, so placeholders set here never
		// carry over to later loads.
		DisplayImageOptions.Builder builder = getDefaultBuilder();
		if (loadingRes != -1)
			builder.showImageOnLoading(loadingRes);
		if (failRes != -1)
			builder.showImageOnFail(failRes);
		// Without a callback no listener is attached at all.
		if (callback == null)
			imageLoader.displayImage(url, this, builder.build());
		else {
			// Only a successful load reaches the callback; the empty listener base ignores start,
			// failure and cancellation, so on failure the callback is never called and only the
			// fail placeholder, if one was given, is shown.
			imageLoader.displayImage(url, this, builder.build(),
					new EmptyImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							callback.onBitmapLoaded(loadedImage);
						};
					});
		}

	}

	/**
	 * No-op ImageLoadingListener, so an anonymous subclass can override just the one event it
	 * needs.
	 */
	class EmptyImageLoadingListener implements
			ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

	public void setImageUrl(String url) {
		loadImage(url, -1, -1, null);
	}

	public void loadImage(String url, BitmapCallback callback) {
		loadImage(url, -1, -1, callback);
	}

	public void loadImage(String url, int loadingRes) {
		loadImage(url, loadingRes, -1, null);
	}

	public void loadImage(String url, int loadingRes, BitmapCallback callback) {
		loadImage(url, loadingRes, -1, callback);
	}

	public void loadImage(String url, int loadingRes, int failRes) {
		loadImage(url, loadingRes, failRes, null);
	}

	/**
	 * @return DisplayImageOptions.Builder
	 */
	public DisplayImageOptions.Builder getDefaultBuilder() {
		/* @formatter:off */
		DisplayImageOptions.Builder defaultBuilder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		/* @formatter:on */
		return defaultBuilder;
	}

	/**
	 * Receives the loaded bitmap from the four-argument loadImage when a non-null callback is
	 * passed.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

}

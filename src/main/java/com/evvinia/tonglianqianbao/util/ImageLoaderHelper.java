package com.evvinia.tonglianqianbao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

/**
 * 图片显示帮助类
 */
public class ImageLoaderHelper {

	private ImageLoader imageLoader = null;
	private ImageListener imageListener;
	
	private BitmapCache cache;

	private static RequestQueue sRequestQueue;

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	/**
	 * All helpers share one Volley request queue, but each creates its own 10 MB cache, so bitmaps are not
	 * shared between helpers. The listener is bound to the view passed in, with 0 for both default
	 * and error images, so no placeholder is shown.
	 */
	public ImageLoaderHelper(Context context, ImageView view) {

		/**
		 * 默认显示图片
		 */
		imageListener = ImageLoader.getImageListener(view, 0,
				0);

		// 创建请求队列
		RequestQueue requestQueue = getRequestQueue(context);
		/**volley图片加载工具类**/
		cache = new BitmapCache();
		imageLoader = new ImageLoader(requestQueue, cache);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public ImageListener getImageListener() {
		return imageListener;
	}

	public void setImageListener(ImageListener imageListener) {
		this.imageListener = imageListener;
	}

	class BitmapCache implements ImageCache {
		private LruCache<String, Bitmap> lruCache;

		/**最近计算的图片占用内存**/
		private int lastBitmapSize;
		
		public BitmapCache() {
			// The limit is in bytes because sizeOf returns bytes: 10 * 1024 * 1024 = 10485760.
			int maxSize = 10 * 1024 * 1024;
			lruCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int bitmapSize = 0;
					
					// For example, 400 row bytes times a height of 100 counts as 40000 bytes.
					bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
					lastBitmapSize = bitmapSize;
					return bitmapSize;
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return lruCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			lruCache.put(url, bitmap);
		}
	}
}

package com.calvonix.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.calvonix.util.ResourceHelper;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 位图缓存
 *
 */
public class BitmapCache {
	private static volatile BitmapCache instance = null;
	private Map<String, SoftReference<Bitmap>> softReferences = new LinkedHashMap<String, SoftReference<Bitmap>>();
	private LruCache<String, Bitmap> memoryCache = null;
	private Context context;
	private ResourceHelper resourceLookup;

	/**
	 * 构造器
	 * @param context
	 * @param resourceLookup ResourceHelper
	 */
	private BitmapCache(Context context, ResourceHelper resourceLookup) {
		this.context = context;
		this.resourceLookup = resourceLookup;
		
		if (memoryCache == null) {
			int memorySize = (int) Runtime.getRuntime().maxMemory();
			
			// The limit is in bytes, matching sizeOf. For example, a 256 MB heap gives a 32 MB
			// cache.
			memoryCache = new BitmapLruCache(memorySize / 8);
		}
	}
	
	/**
	 * 取得BitmapCache实例
	 * @param context
	 * @param resourceLookup ResourceHelper
	 * @return BitmapCache
	 */
	public static BitmapCache getInstance(Context context, ResourceHelper resourceLookup) {
		// Only the first call's context and resourceLookup are kept. Later arguments are ignored.
		synchronized(BitmapCache.class) {
			if (instance == null) {
				instance = new BitmapCache(context, resourceLookup);
			}	
		}
		
		return instance;
	}
	
	/**
	 * @param bitmapKey String
	 * @return bitmap
	 */
	public Bitmap getBitmap(String bitmapKey) {
		Bitmap bitmap = null;
		
		// If the lookup misses, the bitmap is decoded from resources and cached. The soft
		// reference map is not consulted here.
		if (memoryCache != null && memoryCache.get(bitmapKey) != null) {
			bitmap = memoryCache.get(bitmapKey);
		} else {
			// 读本地资源
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceLookup.getDrawableId(bitmapKey));
			// put also triggers size-based eviction when the new bitmap exceeds the byte limit.
			if (bitmap != null) {
				memoryCache.put(bitmapKey, bitmap);
			}
		}
		
		return bitmap;
	}
	
	class BitmapLruCache extends LruCache<String, Bitmap> {
		/**
		 * 构造器
		 * @param maxMemorySize int
		 */
		public BitmapLruCache(int maxMemorySize) {
			super(maxMemorySize);
		}

		/**
		 * 计算缓存项大小
		 * @param key String
		 * @param value Bitmap
		 * @return int
		 */
		@Override
		protected int sizeOf(String key, Bitmap value){
            return sizeOfBitmap(key, value);
        }
		
		/**
		 * 缓存项被移除时回调
		 * @param evicted boolean
		 * @param key String
		 * @param oldValue Bitmap
		 * @param newValue Bitmap
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			retainEvictedBitmap(evicted, key, oldValue, newValue);
		}
		
		/**
		 * 返回位图占用的字节数
		 * @param key String
		 * @param value Bitmap
		 * @return int
		 */
		protected int sizeOfBitmap(String key, Bitmap value){
			// Sizes must be in bytes, because the cache limit is set from maxMemory in bytes.
			return value.getByteCount();
		}
		
		/**
		 * 被逐出的位图以软引用保存
		 * @param evicted boolean
		 * @param key String
		 * @param oldValue Bitmap
		 * @param newValue Bitmap
		 */
		protected void retainEvictedBitmap(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			// Only space evictions are kept. Replacements through put and explicit removals pass
			// evicted as false and are dropped.
			if (evicted) {
				SoftReference<Bitmap> bitmapSoftReference = new SoftReference<Bitmap>(oldValue);
				
				// Keys overwrite earlier entries, and the map has no size limit of its own.
				softReferences.put(key, bitmapSoftReference);
			}
		}
	}

}

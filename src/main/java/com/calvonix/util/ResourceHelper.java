/*
 * Looks up app resources by type and name at run time and returns their ids or values. Most
 * getters pass a type constant to findIdentifier, which calls Resources.getIdentifier in the
 * context's own package, and then fetch the value with that id. Drawables can also come from a
 * static soft-reference cache. Styleable values are instead read by reflection from the generated
 * R class. One shared instance keeps the Context given on its first creation.
 */
package com.calvonix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源辅助类
 */
public class ResourceHelper {
	public static final String STRING_TYPE = "string";
	public static final String LAYOUT_TYPE = "layout";
	public static final String STYLE_TYPE = "style";
	public static final String ID_TYPE = "id";
	public static final String DRAWABLE_TYPE = "drawable";
	public static final String DIMEN_TYPE = "dimen";
	public static final String STYLEABLE_TYPE = "styleable";
	public static final String COLOR_TYPE = "color";
	public static final String MENU_TYPE = "menu";
	public static final String ANIM_TYPE = "anim";
	public static final String XML_TYPE = "xml";
	public static final String ARRAY_TYPE = "array";
	public static final String ATTR_TYPE = "attr";

	private Context context;
	/**
	 * getInstance keeps the Context from the call that created this, and later arguments are
	 * ignored.
	 */
	private static ResourceHelper instance = null;

	private ResourceHelper(Context context) {
		this.context = context;
	}

	public static ResourceHelper getInstance(Context context) {
		if (instance == null)
			instance = new ResourceHelper(context);
		return instance;
	}

	public int getStyleId(String name) {
		return getIdentifierId(STYLE_TYPE, name);
	}

	public int getStyleableId(String name) {
		return getIdentifierId(STYLEABLE_TYPE, name);
	}

	public int getStringId(String name) {
		return getIdentifierId(STRING_TYPE, name);
	}

	public int getDrawableId(String name) {
		return getIdentifierId(DRAWABLE_TYPE, name);
	}

	public int getViewId(String name) {
		return getIdentifierId(ID_TYPE, name);
	}

	public int getDimenId(String name) {
		return getIdentifierId(DIMEN_TYPE, name);
	}

	public int getLayoutId(String name) {
		return getIdentifierId(LAYOUT_TYPE, name);
	}

	public int getColorId(String name) {
		return getIdentifierId(COLOR_TYPE, name);
	}

	public int getAnimId(String name) {
		return getIdentifierId(ANIM_TYPE, name);
	}

	public int getXmlId(String name) {
		return getIdentifierId(XML_TYPE, name);
	}

	public int getIdentifierId(String type, String name) {
		return findIdentifier(type, name);
	}

	public String getString(String key) {
		return this.context.getResources().getString(
				findIdentifier(STRING_TYPE, key));
	}

	public Drawable loadDrawable(String name) {
		Drawable drawable = null;
		// Any failure, including OutOfMemoryError or a missing name (id 0), is swallowed and gives
		// null.
		try {
			drawable = this.context.getResources().getDrawable(
					findIdentifier(DRAWABLE_TYPE, name));
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {
		}
		return drawable;
	}

	/**
	 * Static, so it is shared across instances; the garbage collector may clear the SoftReferences
	 * under memory pressure, after which the entry is loaded again.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Drawable>> drawableCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public Drawable getCachedDrawable(String name) {
		Drawable drawable = null;
		SoftReference<Drawable> drawableRef = drawableCache.get(name);
		// A missing entry and a cleared reference both cause a fresh load; null results are not
		// stored, so a missing name is retried on every call.
		if (drawableRef == null || drawableRef.get() == null) {
			drawable = loadDrawable(name);
			if (drawable != null) {
				drawableCache.put(name, new SoftReference<Drawable>(drawable));
			}
		} else {
			drawable = drawableRef.get();
		}
		return drawable;
	}

	public String[] getStringArray(String key) {
		return this.context.getResources().getStringArray(
				findIdentifier(ARRAY_TYPE, key));
	}

	/**
	 * Returns 0 when no resource of that type and name exists; getString, getColor and the other
	 * direct lookups then throw Resources.NotFoundException.
	 */
	public int findIdentifier(String type, String name) {
		return this.context.getResources().getIdentifier(name, type,
				this.context.getPackageName());
	}

	public int getColor(String name) {
		return this.context.getResources().getColor(getColorId(name));
	}

	/**
	 * Gives whole pixels, rounded, while getDimension below returns the unrounded float.
	 */
	public int getDimensionPixelSize(String name) {
		return this.context.getResources().getDimensionPixelSize(getDimenId(name));
	}

	public float getDimension(String name) {
		return this.context.getResources().getDimension(getDimenId(name));
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * 反射取得res中的全局变量
	 */
	@SuppressWarnings("unchecked")
	private static Object findResourceField(Context context,
			String resourceName, String resourceType) {
		Object obj = null;
		// Reads the nested class of <package>.R whose simple name equals resourceType (for
		// "styleable", R.styleable) and returns its public static field named resourceName.
		String classNameString = context.getPackageName() + ".R";
		try {
			Class rClazz = Class.forName(classNameString);
			Class[] nestedClasses = rClazz.getClasses();
			Class typeClass = null;
			for (Class cls : nestedClasses) {
				if (cls.getSimpleName().equals(resourceType)) {
					typeClass = cls;
					Field[] fields = typeClass.getFields();
					for (Field field : fields) {
						if (field.getName().equals(resourceName)) {
							obj = field.get(null);
							break;
						}
					}
					// Stops after the first class with the matching name, whether or not the field
					// was found; obj then stays null.
					break;
				}
			}
		} catch (Exception e) {
			// Reflection errors, such as no R class under that package name, are printed, and null
			// is returned.
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 取得Styleable中的变量值
	 */
	public static int getStyleableInt(Context context, String resourceName) {
		// findResourceField returns null when nothing matches, and unboxing that null throws
		// NullPointerException.
		return (Integer) findResourceField(context, resourceName, STYLEABLE_TYPE);
	}

	/**
	 * 取得Styleable中的整个数组
	 */
	public static int[] getStyleableArray(Context context, String resourceName) {
		// Returns null when no matching array field exists.
		return (int[]) findResourceField(context, resourceName, STYLEABLE_TYPE);
	}
}

package com.zaltevio.face.utilities.utils;

/**
 * Looks up a resource id by name in the R class of the given package; 0 when there is none.
 */
public class ResourceGetter {
    public static int getResourceIdByName(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            LogUtil.w("ResourceGetter", "no resource " + type + "/" + name + " in " + packageName);
            return 0;
        }
    }
}

/*
 * Turns an object's public instance fields into a name-to-value map, skipping static fields, null
 * values and any field that cannot be read. A null object yields an empty map.
 */
package com.dratania.ofa.httpclient.logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ObjectToMap {
    public static Map<String, Object> toFieldMap(Object o) {
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        if (o == null) {
            return fieldMap;
        }
        // getFields returns public fields only, inherited ones included; private and protected
        // fields are never read.
        Field[] fields = o.getClass().getFields();
        for (Field field : fields) {
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(o);
                if (value != null) {
                    fieldMap.put(field.getName(), value);
                }
            } catch (Exception e) {
            }
        }
        return fieldMap;
    }
}

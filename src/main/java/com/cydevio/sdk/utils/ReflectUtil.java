/*
 * Reads a field value by name through reflection, searching the object's class and then each
 * superclass, and stopping before java.lang.Object.
 */
package com.cydevio.sdk.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static Object getObjAttr(String attr,Object object) {
        Object result = null;
        Class<?>cls = object.getClass();
        // 沿父类链一直向上查询, 直到java.lang.Object.
        while (cls != null && !cls.getName().toLowerCase().equals("java.lang.object")) {
            Field[] fields = cls.getDeclaredFields();
            boolean found = false;
            // 遍历获取字段.
            for (Field field: fields) {
                // The first match wins, so a field in a subclass shadows one of the same name in a
                // superclass.
                if (field.getName().equals(attr)) {
                    try {
                        // Accessibility is switched on only for the read and restored afterwards.
                        boolean has = field.isAccessible();
                        if (!has) {
                            field.setAccessible(true);
                        }
                        result = field.get(object);
                        if (!has) {
                            field.setAccessible(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            cls = cls.getSuperclass();
        }

        // Null means the field was not found, the read failed, or the field holds null; callers
        // cannot tell these apart.
        return result;
    }
}

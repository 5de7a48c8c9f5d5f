package com.cytavio.sdk.ias.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns a bean into JSON text by reflection on its fields (no JSON library for the beans): every
 * non-static field, whatever its visibility, by its name. Strings are quoted, numbers and booleans
 * written as they are (NaN and infinities as null), arrays and collections as JSON arrays, maps as
 * objects, and other objects as nested beans.
 */
public class JsonCreatorWithoutLib {

    /**
     * @param object            the bean
     * @param withSuperclassFields also write the fields that the bean's superclasses declare
     */
    public String toJSONString(Object object, boolean withSuperclassFields) {
        StringBuilder sb = new StringBuilder();
        append(sb, object, withSuperclassFields);
        return sb.toString();
    }

    private void append(StringBuilder sb, Object value, boolean withSuperclassFields) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            // Characters and enums are written as quoted strings; an enum is written as its
            // toString.
            sb.append(JSONObject.quote(value.toString()));
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // JSON has no literal for NaN or infinity, so they become null. Other numbers use
            // toString, e.g. 1.5f gives 1.5 and 3L gives 3.
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : value.toString());
        } else if (value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Iterable || value.getClass().isArray()) {
            // Iterables and arrays are first copied into one list so a single loop writes both.
            // Primitive arrays are read through reflection, e.g. int[]{1,2} gives [1,2].
            List<Object> items = new ArrayList<>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(item);
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            sb.append('[');
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                append(sb, items.get(i), withSuperclassFields);
            }
            sb.append(']');
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                // Keys go through String.valueOf, so a null key becomes "null" and other keys use
                // their toString.
                sb.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':');
                append(sb, entry.getValue(), withSuperclassFields);
            }
            sb.append('}');
        } else {
            sb.append('{');
            boolean first = true;
            // Walks up the superclasses only when withSuperclassFields is set; otherwise only the
            // bean's own class is read. The walk stops at Object.
            for (Class<?> cls = value.getClass(); cls != null && cls != Object.class;
                 cls = withSuperclassFields ? cls.getSuperclass() : null) {
                for (Field field : cls.getDeclaredFields()) {
                    // Static and synthetic fields are skipped, e.g. an inner class's hidden
                    // reference to its outer instance.
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    try {
                        // setAccessible allows private fields to be read.
                        field.setAccessible(true);
                        Object fieldValue = field.get(value);
                        // The comma is written only after the field was read, so a failed field
                        // leaves no stray comma or key.
                        if (!first) {
                            sb.append(',');
                        }
                        first = false;
                        sb.append(JSONObject.quote(field.getName())).append(':');
                        append(sb, fieldValue, withSuperclassFields);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            sb.append('}');
        }
    }
}

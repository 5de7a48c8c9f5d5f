/*
 * LRU cache mapping classes to canonical names; on a miss, create computes the name with
 * getCanonicalName.
 */
package com.cydevio.sdk.utils;

import android.util.LruCache;

// 缓存类名称的对象
public class ClassNameCache extends LruCache<Class<?>, String> {

    public ClassNameCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public String create(Class<?> key) {
        return key.getCanonicalName();
    }

}

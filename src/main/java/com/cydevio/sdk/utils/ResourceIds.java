/*
 * Two-way mapping between resource id names and their integer ids.
 */
package com.cydevio.sdk.utils;

public interface ResourceIds {

    boolean knownIdName(String name);

    int idFromName(String name);

    String nameForId(int id);

}

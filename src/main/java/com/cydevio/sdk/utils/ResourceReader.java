package com.cydevio.sdk.utils;

import android.content.Context;

/** Names of resource ids: Menus for menu group ids, Ids for view and menu item ids. */
public class ResourceReader {
    private final Context context;

    private ResourceReader(Context context) {
        this.context = context;
    }

    /** The resource entry name of the id, e.g. "save" for R.id.save. */
    public String nameForId(int id) {
        return context.getResources().getResourceEntryName(id);
    }

    public static class Menus {
        public static ResourceReader getInstance(Context context) {
            return new ResourceReader(context);
        }
    }

    public static class Ids {
        public static ResourceReader getInstance(Context context) {
            return new ResourceReader(context);
        }
    }
}

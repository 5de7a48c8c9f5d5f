package com.cydevio.security.mobile.ext;

import kotlin.text.StringsKt__StringsKt;

public final class DownloadManagerKt {
    // Keeps the scheme and everything up to and including the first '/' after it
    static final String getBaseUrl(String str) {
        String scheme;
        int schemeEnd = StringsKt__StringsKt.e0(str, "://", 0, false, 6, (Object) null);
        if (schemeEnd != -1) {
            // Moves past the three characters of "://" so they stay with the scheme part.
            schemeEnd += 3;
            scheme = str.substring(0, schemeEnd);
            str = str.substring(schemeEnd);
        } else {
            scheme = "";
        }
        int slashIndex = StringsKt__StringsKt.e0(str, "/", 0, false, 6, (Object) null);
        if (slashIndex != -1) {
            str = str.substring(0, slashIndex + 1);
        }
        return scheme + str;
    }
}

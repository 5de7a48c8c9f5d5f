package com.cydevio.security.mobile.ext;

public final class DownloadManagerKt {
    // Keeps the scheme and everything up to and including the first '/' after it
    static final String getBaseUrl(String str) {
        String scheme;
        int schemeEnd = str.indexOf("://");
        if (schemeEnd != -1) {
            // Moves past the three characters of "://" so they stay with the scheme part.
            schemeEnd += 3;
            scheme = str.substring(0, schemeEnd);
            str = str.substring(schemeEnd);
        } else {
            scheme = "";
        }
        int slashIndex = str.indexOf("/");
        if (slashIndex != -1) {
            str = str.substring(0, slashIndex + 1);
        }
        return scheme + str;
    }
}

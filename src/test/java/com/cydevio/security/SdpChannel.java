package com.cydevio.security;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The SDP channel for a test's run: the package's meta-data CHANNEL_VALUE reads "sdp" (an SDP build's
 * manifest value) from the start, before App.onCreate, while the manifest keeps "international".
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SdpChannel extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The manifest's values, CHANNEL_VALUE "international" among them.
        ApplicationInfo info = super.getApplicationInfo(packageName, flags);
        // With no meta-data bundle the info is returned unchanged.
        if (info.metaData != null) {
            // Set on every call, so every read sees "sdp" from the first one on.
            info.metaData.putString("CHANNEL_VALUE", "sdp");
        }
        return info;
    }
}

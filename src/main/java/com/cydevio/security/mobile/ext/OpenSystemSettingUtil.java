/*
 * Opens a fingerprint or security settings screen chosen by device brand. The constructor tests
 * Build.BRAND against brand names in a fixed order and picks a settings activity class for the
 * first match; every branch uses the com.android.settings package. Unmatched brands get the main
 * Settings activity. startFingerSettingPage then launches that component in a new task and only
 * prints a stack trace on failure.
 */
package com.cydevio.security.mobile.ext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;


public final class OpenSystemSettingUtil {
    public static final int $stable = 8;
    private final String HONOR;
    private final String HUAWEI;
    private final String OPPO;
    private final String OnePlus;
    private final String SONY;
    private final String VIVO;
    private final String XIAOMI;
    private final String ZTE;
    /**
     * clsName and pcgName are final and fixed by the constructor; together they form the
     * ComponentName that startFingerSettingPage launches.
     */
    private final String clsName;
    private final Context context;
    private final String meizu;
    private final String nubia;
    private final String pcgName;
    private final String samsung;

    public OpenSystemSettingUtil(Context context) {
        String str;
        this.context = context;
        this.SONY = "sony";
        this.OPPO = "oppo";
        this.HUAWEI = "huawei";
        this.HONOR = "honor";
        this.XIAOMI = "xiaomi";
        this.VIVO = "vivo";
        this.OnePlus = "OnePlus";
        this.samsung = "samsung";
        this.meizu = "meizu";
        this.ZTE = "zte";
        this.nubia = "nubia";
        // The first name that matches wins, so branch order decides the target. An empty
        // Build.BRAND matches every name and therefore lands in this first branch.
        if (compareTextSame("sony")) {
            this.pcgName = "com.android.settings";
            str = "com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
        } else if (compareTextSame("oppo")) {
            this.pcgName = "com.android.settings";
            str = "com.coloros.settings.feature.fingerprint.ColorFingerprintSettings";
        } else {
            // These two names share one target. The branch must return early because it assigns
            // the final clsName directly, and the assignment after the chain would assign it a
            // second time.
            if (compareTextSame("huawei") || compareTextSame("honor")) {
                this.pcgName = "com.android.settings";
                this.clsName = "com.android.settings.fingerprint.FingerprintSettingsActivity";
                return;
            }
            if (compareTextSame("xiaomi")) {
                this.pcgName = "com.android.settings";
                str = "com.android.settings.NewFingerprintActivity";
            } else if (compareTextSame("vivo")) {
                this.pcgName = "com.android.settings";
                str = "com.android.settings.Settings$FingerpintAndFaceSettingsActivity";
            } else if (compareTextSame("OnePlus")) {
                this.pcgName = "com.android.settings";
                str = "com.android.settings.biometrics.fingerprint.FingerprintEnrollIntroduction";
            } else if (compareTextSame("samsung")) {
                this.pcgName = "com.android.settings";
                str = "com.samsung.android.settings.biometrics.BiometricsDisclaimerActivity";
            } else if (compareTextSame("meizu")) {
                this.pcgName = "com.android.settings";
                str = "com.android.settings.Settings$SecurityDashboardActivity";
            } else if (compareTextSame("zte")) {
                this.pcgName = "com.android.settings";
                str = "com.android.settings.ChooseLockGeneric";
            } else if (compareTextSame("nubia")) {
                this.pcgName = "com.android.settings";
                str = "cn.nubia.settings.fingerprint.FingerprintSettings";
            } else {
                // Fallback for any brand none of the names contain: the main Settings screen of
                // the same package.
                this.pcgName = "com.android.settings";
                str = "com.android.settings.Settings";
            }
        }
        this.clsName = str;
    }

    // True when the device brand occurs in the given name, ignoring case
    private final boolean compareTextSame(String str) {
        // Both strings are upper-cased with the default locale so the match ignores case.
        Locale locale = Locale.getDefault();
        String upperCase = str.toUpperCase(locale);
        String brand = Build.BRAND;
        Locale locale2 = Locale.getDefault();
        String upperCase2 = brand.toUpperCase(locale2);
        // The brand must occur inside the given name, not the reverse: a brand "honor" becomes
        // "HONOR" and matches, while "HONOR9" would not. indexOf("") is 0, so an empty brand
        // always matches.
        return upperCase.indexOf(upperCase2) >= 0;
    }

    public final void startFingerSettingPage() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.pcgName, this.clsName));
            intent.setAction("android.intent.action.VIEW");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity context start the
            // activity.
            intent.addFlags(268435456);
            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

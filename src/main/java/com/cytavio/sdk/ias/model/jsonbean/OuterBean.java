/*
 * Shared header for the JSON payload beans. On construction it snapshots the launch count, boot
 * time, app start time, debug flag and screen size from NPSDK and the utility classes, next to the
 * fixed os_type and version strings. Because the constructor does this work, each subclass
 * instance carries the values that were current when it was created. These values change
 * afterwards only through the setters.
 */
package com.cytavio.sdk.ias.model.jsonbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.utils.LaunchCountIncrementUtil;
import com.cytavio.sdk.ias.utils.ScreenSizeUtil;
import com.cytavio.sdk.ias.utils.TimeUtil;
import com.cytavio.sdk.ias.utils.USBDebugUtil;

public abstract class OuterBean {
    public long appStartTimestamp;
    public int launchCount;
    public long bootTimestamp;
    public int screenWidth;
    public int screenHeight;
    public  String os_type = "android";
    public String version = "2019.9.23";
    public boolean isDebugModule;

    public OuterBean(){
        // Runs before any subclass field initializer or constructor body, so subclasses see these
        // header values already set.
        onCreate();
    }

    private void onCreate() {
        this.launchCount = LaunchCountIncrementUtil.getAppLaunchCount();
        this.bootTimestamp = TimeUtil.getBootTimestamp();
        this.appStartTimestamp = NPSDK.getAppStartupTime();
        this.isDebugModule = USBDebugUtil.isDebugModel(NPSDK.getApplicationContext());
        setScreenWidthHeight();
    }

    private void setScreenWidthHeight() {
        // Index 0 of the returned array is stored as the width and index 1 as the height.
        int[] screenInfo = ScreenSizeUtil.getScreenWidthHeight(NPSDK.getApplicationContext());
        this.screenWidth = screenInfo[0];
        this.screenHeight = screenInfo[1];
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public long getAppStartTimestamp() {
        return appStartTimestamp;
    }

    public void setAppStartTimestamp(long appStartTimestamp) {
        this.appStartTimestamp = appStartTimestamp;
    }

    public long getBootTimestamp() {
        return bootTimestamp;
    }

    public void setBootTimestamp(long bootTimestamp) {
        this.bootTimestamp = bootTimestamp;
    }
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}

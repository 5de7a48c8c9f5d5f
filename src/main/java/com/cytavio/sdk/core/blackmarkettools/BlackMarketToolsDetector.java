/*
 * Detects known automation and device-identity-changing tools on the device and reports them by
 * name or as JSON. A single enum, DarkToolsInfo, is the catalogue: each constant takes a display
 * name, package name, type code and two service-class lists from a nested constant group.
 * getInstalledApps and getRunningApps each walk that catalogue and return display names. getJSON
 * runs both, maps the display names back to enum constant names and splits them by type.
 * getAccessibilityEnabledApp and getScriptExecutingApps are separate probes over the same
 * catalogue. All methods are static and stateless; device data comes only through the unshown
 * AppStatusUtil helpers.
 */
package com.cytavio.sdk.core.blackmarkettools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Every public method builds a fresh LinkedList from scratch on each
 * call, so callers may keep or modify the returned lists freely.
 */
public class BlackMarketToolsDetector {

    /**
     * Returns a JSON string with two top-level objects, "installed" and "running", each holding
     * "device_changer" and "automator" arrays of enum constant names such as "anjian". For
     * example, if only the anjian tool is installed and nothing is detected as running, both
     * "running" arrays and installed.device_changer are empty and installed.automator is
     * ["anjian"]. Key order in the output follows JSONObject and is not fixed by this code.
     */
    public static String getJSON(Context context) {
        // Both detection passes run before any classification. Their results are display names,
        // not package or constant names, which is why the matching below compares against
        // displayName.
        List<String> installedPkgs = getInstalledApps(context);
        List<String> runningPkgs = getRunningApps(context);
        // LinkedList keeps tools in enum declaration order within each category, since the outer
        // loop below walks values() in that order.
        List<String> pkgListOfInstalledDeviceChanger = new LinkedList<>();
        List<String> pkgListOfInstalledAutomator = new LinkedList<>();
        List<String> pkgListOfRunningDeviceChanger = new LinkedList<>();
        List<String> pkgListOfRunningAutomator = new LinkedList<>();
        // The catalogue is the outer loop, and each display name appears in at most one constant.
        // As a result, a tool lands in each list at most once even though the inner loops scan
        // whole result lists.
        for (DarkToolsInfo info : DarkToolsInfo.values()) {
            for (String pkg : installedPkgs) {
                // A match is by exact display name. The recorded value is info.name(), the enum
                // constant identifier, so JSON consumers see names like "anjian" rather than the
                // display text.
                if (info.displayName.equals(pkg)) {
                    // The switch is over the int type code. Any constant whose type is neither
                    // TYPE_CHANGER (0) nor TYPE_AUTOMATOR (1) matches no case and is silently left
                    // out of the JSON.
                    switch (info.type) {
                        case DarkToolsInfo.TYPE.TYPE_CHANGER:
                            pkgListOfInstalledDeviceChanger.add(info.name());
                            break;
                        case DarkToolsInfo.TYPE.TYPE_AUTOMATOR:
                            pkgListOfInstalledAutomator.add(info.name());
                            break;
                    }
                }
            }
            // Classifies the running-detection results the same way, independently of the
            // installed results. A tool can therefore appear under "running" without appearing
            // under "installed" if the two probes disagree.
            for (String pkg : runningPkgs) {
                if (info.displayName.equals(pkg)) {
                    switch (info.type) {
                        case DarkToolsInfo.TYPE.TYPE_CHANGER:
                            pkgListOfRunningDeviceChanger.add(info.name());
                            break;
                        case DarkToolsInfo.TYPE.TYPE_AUTOMATOR:
                            pkgListOfRunningAutomator.add(info.name());
                            break;
                    }
                }
            }
        }
        // The nested objects are built bottom-up. Each inner object is filled before being
        // attached to toolsRes.
        JSONObject toolsRes = new JSONObject();
        JSONObject installed = new JSONObject();
        JSONObject running = new JSONObject();
        // If any put throws, the remaining puts are skipped. The method still returns whatever was
        // attached so far, which can be "{}" or a partial object rather than an error.
        try {
            installed.put("device_changer", new JSONArray(pkgListOfInstalledDeviceChanger));
            installed.put("automator", new JSONArray(pkgListOfInstalledAutomator));
            running.put("device_changer", new JSONArray(pkgListOfRunningDeviceChanger));
            running.put("automator", new JSONArray(pkgListOfRunningAutomator));
            toolsRes.put("installed", installed);
            toolsRes.put("running", running);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A string is always returned, never null, so callers must inspect the content to tell "no
        // tools found" from a partial result.
        return toolsRes.toString();
    }

    /**
     * Asks AppStatusUtil once per catalogue entry whether its package is installed. It returns the
     * display names of those found, in enum order, and an empty list when none match.
     */
    public static List<String> getInstalledApps(Context context) {
        List<String> darkApps = new LinkedList<>();
        for (DarkToolsInfo info : DarkToolsInfo.values()) {
            // The check is by package name only. A package that happens to share a catalogued name
            // is reported under that tool's display name.
            if (AppStatusUtil.isAppInstalled(context, info.packageName)) {
                darkApps.add(info.displayName);
            }
        }
        return darkApps;
    }

    /**
     * Picks one of three detection strategies by platform level. Below API 22 (or API 22 with a
     * release string other than "5.1.1") it uses process names. Below API 26 it uses running
     * services. From API 26 up it uses enabled accessibility services. All device snapshots are
     * taken once before the loop, so every entry is judged against the same state.
     */
    public static List<String> getRunningApps(Context context) {
        // 结果
        List<String> darkApps = new LinkedList<>();
        // The accessibility service entries are flattened into one string via Arrays.toString so a
        // single contains() test can search them all. A null array becomes the text "null", and an
        // empty one "[]".
        String accessibilityFlag = Arrays.toString(AppStatusUtil.getAccessibilityServices(context));
        // The process and service snapshots are gathered on every call, even on platform levels
        // where the branch below never reads them.
        Set<String> appProcesses = AppStatusUtil.extractToProcessNameSet(
                AppStatusUtil.getRunningAppProcessesList(context));
        // The service list is fetched once and then reduced twice: once to owning package names
        // and once to service class names. This lets the API 22 to 25 branch test either without a
        // second system query.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = AppStatusUtil.getRunningServices(context);
        Set<String> services = AppStatusUtil.extractToServicePackageNameSet(runningServiceInfoList);
        Set<String> classNames = AppStatusUtil.extractToServiceClassNameSet(runningServiceInfoList);
        // 检测各种状态，找出作弊软件并记录
        for (DarkToolsInfo info : DarkToolsInfo.values()) {
            // Entries with a null or empty package name are skipped entirely. No strategy below
            // can match them, and the accessibility substring test would otherwise match on an
            // empty string.
            if (!TextUtils.isEmpty(info.packageName)) {
                // Process-name detection applies only when the SDK level is at most 22 and the
                // release is not exactly "5.1.1". For example, an API 22 device reporting "5.1.1"
                // falls through to the service-based branch instead, because 22 is still below 26.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                        && !"5.1.1".equals(Build.VERSION.RELEASE)) {
                    if (appProcesses.contains(info.packageName)) {
                        // 旧版本通过运行进程名来检测
                        darkApps.add(info.displayName);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // 通过运行服务的包名或类名来检查
                    boolean isContains = services.contains(info.packageName);
                    // A tool counts as running if any of its listed service classes is running,
                    // even when the owning package name in the service list differs from the
                    // catalogued package. This matters for entries whose service classes live
                    // under a different package prefix.
                    boolean isContainsClass = false;
                    // A null list means only the package-name test applies; an empty list behaves
                    // the same way.
                    if (info.servicesWhenRunning != null) {
                        for (String service : info.servicesWhenRunning) {
                            if (classNames.contains(service)) {
                                isContainsClass = true;
                                break;
                            }
                        }
                    }
                    // Either signal is enough, and a tool is added at most once per call because
                    // this check runs once per catalogue entry.
                    if (isContains || isContainsClass) {
                        darkApps.add(info.displayName);
                    }
                } else {
                    // 安卓O及以上通过无障碍服务的方式检测
                    if (accessibilityFlag.contains(info.packageName)) {
                        // This is a substring test on the flattened accessibility text, not a
                        // prefix or component match. For example, a package name "com.a" would
                        // also match an enabled entry for "com.ab/...".
                        darkApps.add(info.displayName);
                    }
                }
            }
        }
        return darkApps;
    }

    /**
     * Reports catalogued tools that have an enabled accessibility service entry whose text starts
     * with the tool's package name. Unlike getRunningApps, this method applies on every platform
     * level.
     */
    public static List<String> getAccessibilityEnabledApp(Context context) {
        String[] accessibilitySettings = AppStatusUtil.getAccessibilityServices(context);
        List<String> running = new LinkedList<>();
        for (DarkToolsInfo info : DarkToolsInfo.values()) {
            // The tool list is the outer loop and the settings are the inner loop. A tool with two
            // enabled entries is therefore added twice, and the result can hold duplicates.
            for (String setting : accessibilitySettings) {
                // startsWith is stricter than the contains() test in getRunningApps, but "com.a"
                // still matches "com.ab/...". An empty package name is rejected first because
                // every string starts with "".
                if (!TextUtils.isEmpty(info.packageName) && setting.startsWith(info.packageName)) {
                    running.add(info.displayName);
                }
            }
        }
        return running;
    }

    /**
     * Returns an empty list on API 26 and above without touching the catalogue. Below that, it
     * reports each tool for which AppStatusUtil says the catalogued script-runner services are
     * running.
     */
    public static List<String> getScriptExecutingApps(Context context) {
        List<String> running = new LinkedList<>();
        // 仅在安卓O以下检测运行脚本的服务
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            for (DarkToolsInfo info : DarkToolsInfo.values()) {
                // Null lists are skipped. Empty arrays are still passed on, so whether an empty
                // list counts as running is decided by AppStatusUtil.isServicesRunning.
                if (info.servicesForRunningScript == null) {
                    continue;
                }
                // The whole array is handed over in one call, and the tool is added at most once.
                // Whether all or any of the services must be running is up to AppStatusUtil.
                if (AppStatusUtil.isServicesRunning(context, info.servicesForRunningScript)) {
                    running.add(info.displayName);
                }
            }
        }
        return running;
    }

    // 黑工具基本信息
    public enum DarkToolsInfo {
        /* Automators */
        anjian(AutomationTools.AnjianInfo.DisplayName, 
                AutomationTools.AnjianInfo.PackageName,
                AutomationTools.AnjianInfo.Type, 
                AutomationTools.AnjianInfo.ServicesWhenRunning,
                AutomationTools.AnjianInfo.ServicesForRunningScript),
        /**
         * Each constant copies the five values of one nested constant group, in the constructor's
         * order. Adding a tool means adding a group and a constant that references it.
         */
        autojs(AutomationTools.AutojsInfo.DisplayName,
                AutomationTools.AutojsInfo.PackageName,
                AutomationTools.AutojsInfo.Type, 
                AutomationTools.AutojsInfo.ServicesWhenRunning,
                AutomationTools.AutojsInfo.ServicesForRunningScript),
        yichujifa(AutomationTools.YichujifaInfo.DisplayName,
                AutomationTools.YichujifaInfo.PackageName,
                AutomationTools.YichujifaInfo.Type, 
                AutomationTools.YichujifaInfo.ServicesWhenRunning,
                AutomationTools.YichujifaInfo.ServicesForRunningScript),
        tasker(AutomationTools.TaskerInfo.DisplayName,
                AutomationTools.TaskerInfo.PackageName,
                AutomationTools.TaskerInfo.Type, 
                AutomationTools.TaskerInfo.ServicesWhenRunning,
                AutomationTools.TaskerInfo.ServicesForRunningScript),
        airtest(AutomationTools.AirtestInfo.DisplayName, 
                AutomationTools.AirtestInfo.PackageName,
                AutomationTools.AirtestInfo.Type, 
                AutomationTools.AirtestInfo.ServicesWhenRunning,
                AutomationTools.AirtestInfo.ServicesForRunningScript),
        automagic(AutomationTools.AutomagicInfo.DisplayName, 
                AutomationTools.AutomagicInfo.PackageName,
                AutomationTools.AutomagicInfo.Type, 
                AutomationTools.AutomagicInfo.ServicesWhenRunning,
                AutomationTools.AutomagicInfo.ServicesForRunningScript),
        uiautomator2(AutomationTools.UiAutomator2Info.DisplayName, 
                AutomationTools.UiAutomator2Info.PackageName,
                AutomationTools.UiAutomator2Info.Type, 
                AutomationTools.UiAutomator2Info.ServicesWhenRunning,
                AutomationTools.UiAutomator2Info.ServicesForRunningScript),
        appium(AutomationTools.AppiumInfo.DisplayName, 
                AutomationTools.AppiumInfo.PackageName,
                AutomationTools.AppiumInfo.Type, 
                AutomationTools.AppiumInfo.ServicesWhenRunning,
                AutomationTools.AppiumInfo.ServicesForRunningScript),
        touchsprite(AutomationTools.TouchSpriteInfo.DisplayName, 
                AutomationTools.TouchSpriteInfo.PackageName,
                AutomationTools.TouchSpriteInfo.Type, 
                AutomationTools.TouchSpriteInfo.ServicesWhenRunning,
                AutomationTools.TouchSpriteInfo.ServicesForRunningScript),
        zidongjingling(AutomationTools.ZidongjinglingInfo.DisplayName, 
                AutomationTools.ZidongjinglingInfo.PackageName,
                AutomationTools.ZidongjinglingInfo.Type, 
                AutomationTools.ZidongjinglingInfo.ServicesWhenRunning,
                AutomationTools.ZidongjinglingInfo.ServicesForRunningScript),

        /* Changers */
        shenqi008(ChangerTools.Shenqi008Info.DisplayName,
                ChangerTools.Shenqi008Info.PackageName,
                ChangerTools.Shenqi008Info.Type, 
                ChangerTools.Shenqi008Info.ServicesWhenRunning,
                ChangerTools.Shenqi008Info.ServicesForRunningScript),
        /**
         * Changer entries use TYPE_CHANGER, so getJSON files them under "device_changer". Most of
         * these groups list no services, so on API 22 to 25 they are detected only by the owning
         * package of a running service.
         */
        mojiwang(ChangerTools.MojiwangInfo.DisplayName,
                ChangerTools.MojiwangInfo.PackageName,
                ChangerTools.MojiwangInfo.Type, 
                ChangerTools.MojiwangInfo.ServicesWhenRunning,
                ChangerTools.MojiwangInfo.ServicesForRunningScript),
        realtool(ChangerTools.RealtoolInfo.DisplayName,
                ChangerTools.RealtoolInfo.PackageName,
                ChangerTools.RealtoolInfo.Type, 
                ChangerTools.RealtoolInfo.ServicesWhenRunning,
                ChangerTools.RealtoolInfo.ServicesForRunningScript),
        bianjibao(ChangerTools.BianjibaoInfo.DisplayName,
                ChangerTools.BianjibaoInfo.PackageName,
                ChangerTools.BianjibaoInfo.Type, 
                ChangerTools.BianjibaoInfo.ServicesWhenRunning,
                ChangerTools.BianjibaoInfo.ServicesForRunningScript),
        xxmoji(ChangerTools.XXMojishenqiInfo.DisplayName,
                ChangerTools.XXMojishenqiInfo.PackageName,
                ChangerTools.XXMojishenqiInfo.Type, 
                ChangerTools.XXMojishenqiInfo.ServicesWhenRunning,
                ChangerTools.XXMojishenqiInfo.ServicesForRunningScript),
        idchanger(ChangerTools.IdChangerInfo.DisplayName,
                ChangerTools.IdChangerInfo.PackageName,
                ChangerTools.IdChangerInfo.Type, 
                ChangerTools.IdChangerInfo.ServicesWhenRunning,
                ChangerTools.IdChangerInfo.ServicesForRunningScript),
        xyxiugaiqi(ChangerTools.XYXiuGaiQiInfo.DisplayName,
                ChangerTools.XYXiuGaiQiInfo.PackageName,
                ChangerTools.XYXiuGaiQiInfo.Type, 
                ChangerTools.XYXiuGaiQiInfo.ServicesWhenRunning,
                ChangerTools.XYXiuGaiQiInfo.ServicesForRunningScript),
        yingyongbianliang(ChangerTools.YingYongBianLiangInfo.DisplayName,
                ChangerTools.YingYongBianLiangInfo.PackageName,
                ChangerTools.YingYongBianLiangInfo.Type, 
                ChangerTools.YingYongBianLiangInfo.ServicesWhenRunning,
                ChangerTools.YingYongBianLiangInfo.ServicesForRunningScript),
        suixingai(ChangerTools.SuiXinGaiInfo.DisplayName,
                ChangerTools.SuiXinGaiInfo.PackageName,
                ChangerTools.SuiXinGaiInfo.Type, 
                ChangerTools.SuiXinGaiInfo.ServicesWhenRunning,
                ChangerTools.SuiXinGaiInfo.ServicesForRunningScript),
        quanneng(ChangerTools.QuanNengXiuGaiQiInfo.DisplayName,
                ChangerTools.QuanNengXiuGaiQiInfo.PackageName,
                ChangerTools.QuanNengXiuGaiQiInfo.Type, 
                ChangerTools.QuanNengXiuGaiQiInfo.ServicesWhenRunning,
                ChangerTools.QuanNengXiuGaiQiInfo.ServicesForRunningScript),
        haibao(ChangerTools.HaiBaoGaiJiInfo.DisplayName,
                ChangerTools.HaiBaoGaiJiInfo.PackageName,
                ChangerTools.HaiBaoGaiJiInfo.Type, 
                ChangerTools.HaiBaoGaiJiInfo.ServicesWhenRunning,
                ChangerTools.HaiBaoGaiJiInfo.ServicesForRunningScript);
        /**
         * The display name doubles as the key that getJSON uses to match detection results back to
         * constants, so it must be unique across the enum.
         */
        public String displayName;
        /**
         * Matched by exact equality in getInstalledApps and the process and service checks, by
         * substring in getRunningApps on API 26 and above, and by prefix in
         * getAccessibilityEnabledApp.
         */
        public String packageName;
        /**
         * It must be one of the TYPE codes, or getJSON drops the entry.
         */
        public int type;
        /**
         * Fully qualified service class names. They are read only by the API 22 to 25 branch of
         * getRunningApps, and null there is tolerated.
         */
        public String[] servicesWhenRunning;
        /**
         * Read only by getScriptExecutingApps, which skips null but passes empty arrays through.
         */
        public String[] servicesForRunningScript;

        /**
         * The arrays are stored by reference, so the enum shares the same array objects as the
         * constant groups.
         */
        DarkToolsInfo(String displayName, String packageName, int type, 
                String[] servicesWhenRunning, String[] servicesForRunningScript) {
            this.displayName = displayName;
            this.packageName = packageName;
            this.type = type;
            this.servicesWhenRunning = servicesWhenRunning;
            this.servicesForRunningScript = servicesForRunningScript;
        }

        /**
         * Ignores its receiver and lists the package names of every constant in declaration order.
         * Any constant gives the same result, and entries with a null package name contribute a
         * null element.
         */
        public List<String> getPackagesList() {
            List<String> list = new ArrayList<>();
            for (DarkToolsInfo info : DarkToolsInfo.values()) {
                list.add(info.packageName);
            }
            return list;
        }

        /**
         * Groups per-tool constants for the automator category. Each inner class has the same
         * field layout, so a new tool can copy an existing one.
         */
        public static class AutomationTools {
            /**
             * Uses an empty service list, so on API 22 to 25 this tool is detected only by the
             * owning package of a running service. Its single script-runner service makes it one
             * of the entries that getScriptExecutingApps can actually report.
             */
            public static class AnjianInfo {
                public static final String DisplayName = "按键精灵";
                public static final String PackageName = "com.cyjh.mobileanjian";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                /**
                 * This field is not passed into the enum constructor, so nothing in the detector
                 * reads it.
                 */
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                    "com.cyjh.mobileanjian.service.FloatService",
                };
            }

            public static class AutojsInfo {
                public static final String DisplayName = "Auto.js";
                public static final String PackageName = "org.autojs.autojs";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                /**
                 * These class names include ones outside the tool's own package prefix. That is
                 * why getRunningApps checks class names as well as the owning package.
                 */
                public static final String[] ServicesWhenRunning = new String[] {
                    "org.autojs.autojs.external.foreground.ForegroundService",
                    "com.stardust.autojs.core.accessibility.AccessibilityService",
                    "com.stardust.enhancedfloaty.FloatyService",
                    "com.stardust.notification.NotificationListenerService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class YichujifaInfo {
                public static final String DisplayName = "一触即发";
                public static final String PackageName = "com.yicu.yichujifa";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "esqeee.xieqing.com.eeeeee.service.XQMainAccess",
                    "esqeee.xieqing.com.eeeeee.service.TimerService",
                    "esqeee.xieqing.com.eeeeee.service.FloattingService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class TaskerInfo {
                public static final String DisplayName = "Tasker";
                public static final String PackageName = "net.dinglisch.android.taskerm";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                     "net.dinglisch.android.taskerm.MonitorService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class AirtestInfo {
                public static final String DisplayName = "AirTest";
                public static final String PackageName = "jp.co.cyberagent.stf.rotationwatcher";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "com.netease.nie.yosemite.ime.ImeService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class AutomagicInfo {
                public static final String DisplayName = "AutoMagic";
                public static final String PackageName = "ch.gridvision.ppam.androidautomagic";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "ch.gridvision.ppam.androidautomagic.service.ActionManagerService",
                    "ch.gridvision.ppam.androidautomagic.AccessibilityService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }
            
            public static class UiAutomator2Info {
                public static final String DisplayName = "UiAutomator2";
                public static final String PackageName = "com.github.uiautomator";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "com.github.uiautomator.Service",
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }
            
            public static class AppiumInfo {
                public static final String DisplayName = "Appium";
                public static final String PackageName = "io.appium.settings";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }
            
            public static class TouchSpriteInfo {
                public static final String DisplayName = "触动精灵";
                public static final String PackageName = "com.touchsprite.android";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "com.touchsprite.android.service.ServiceReceive",
                    "com.touchsprite.android.service.SuspensionWindow",
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }
            
            /**
             * PackageName and both service lists are null here. The empty check in getRunningApps
             * and the null check in getScriptExecutingApps both treat such values as nothing to
             * look for.
             */
            public static class STF {
                public static final String DisplayName = "OpenStf";
                public static final String PackageName = null;
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = null;
                public static final String[] ServicesForRunningScript = null;
            }

            public static class MonkeyRunner {
                public static final String DisplayName = "MonkeyRunner";
                /**
                 * An empty package name is treated by TextUtils.isEmpty like null, so the running
                 * and accessibility probes would skip an entry built from it.
                 */
                public static final String PackageName = "";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class ZidongjinglingInfo {
                public static final String DisplayName = "自动精灵";
                public static final String PackageName = "com.zdanjian.zdanjian";
                public static final int Type = TYPE.TYPE_AUTOMATOR;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "com.zdanjian.zdanjian.services.base.EventToScriptServer",
                    "com.zdanjian.zdanjian.accessibility.ZDAccessibilityServer",
                    "com.zdanjian.zdanjian.adb.AdbService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                    "com.zdanjian.zdanjian.services.play_panel.RunScriptService"
                };
            }
        }
        /**
         * Per-tool constants for the device-changer category, with the same field layout as
         * AutomationTools but with Type set to TYPE_CHANGER.
         */
        public static class ChangerTools {
            public static class Shenqi008Info {
                public static final String DisplayName = "008神器";
                public static final String PackageName = "com.soft.apk008v";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "com.soft.apk008.service.ServiceFor008K"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class MojiwangInfo {
                public static final String DisplayName = "抹机王";
                public static final String PackageName = "com.yztc.studio.plugin";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                    "com.yztc.studio.plugin.service.HttpService"
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class RealtoolInfo {
                public static final String DisplayName = "Realtool";
                public static final String PackageName = "com.example.myxposed";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class BianjibaoInfo {
                public static final String DisplayName = "变机宝";
                public static final String PackageName = "com.juejin";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }
            public static class XXMojishenqiInfo {
                public static final String DisplayName = "XX抹机神器";
                public static final String PackageName = "zpp.wjy.xxsq";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class IdChangerInfo {
                public static final String DisplayName = "AndroidIdChanger";
                public static final String PackageName = "com.bigsing.changer";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class XYXiuGaiQiInfo {
                public static final String DisplayName = "XY修改器";
                public static final String PackageName = "com.xy.tools";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class YingYongBianLiangInfo {
                public static final String DisplayName = "应用变量";
                public static final String PackageName = "com.sollyu.xposed.hook.model";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class SuiXinGaiInfo {
                public static final String DisplayName = "随心改";
                public static final String PackageName = "com.uwish.app";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class QuanNengXiuGaiQiInfo {
                public static final String DisplayName = "全能安卓修改器";
                public static final String PackageName = "com.miui.ui.setting";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }

            public static class HaiBaoGaiJiInfo {
                public static final String DisplayName = "海豹改机";
                public static final String PackageName = "com.baidu.md";
                public static final int Type = TYPE.TYPE_CHANGER;
                public static final Integer listeningPort = null;
                public static final String[] ServicesWhenRunning = new String[] {
                };
                public static final String[] ServicesForRunningScript = new String[] {
                };
            }
        }
        /**
         * A single boolean probe. Nothing in the enum or the detector methods calls it.
         */
        public interface ExtraCheckFunc {
            boolean isRunning();
        }
        /**
         * Int codes for DarkToolsInfo.type. getJSON switches on exactly these two values, 0 for
         * changer and 1 for automator.
         */
        public static class TYPE {
            public final static int TYPE_CHANGER = 0;
            public final static int TYPE_AUTOMATOR = 1;
        }
    }
}

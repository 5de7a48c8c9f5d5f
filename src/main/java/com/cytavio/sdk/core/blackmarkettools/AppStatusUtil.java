/*
 * Reads the device's ActivityManager, PackageManager and secure settings to report which
 * processes, services, tasks and accessibility services are present, and whether a given package
 * is installed. Two fetchers, getRunningAppProcessesList and getRunningServices, supply the raw
 * lists. The boolean checks and the set extractors scan those lists by process name, service class
 * name or package name. All methods are static and hold no state, so they can be called in any
 * order, and the print helpers write the same data to standard output.
 */
package com.cytavio.sdk.core.blackmarkettools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppStatusUtil {

    /**
     * Upper bound passed to getRunningServices, so at most this many service entries come back and
     * a service past that count is not seen by any check.
     */
    private static final int SERVICES_LIMIT = 1000;


    /**
     * Returns null when the ACTIVITY_SERVICE lookup yields no manager, and callers here treat null
     * as an empty process list.
     */
    public static List<RunningAppProcessInfo> getRunningAppProcessesList(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            return am.getRunningAppProcesses();
        }
        return null;
    }


    /**
     * Service source for isAnyServicesOfPackageRunning, isServicesRunning and
     * printRunningServices.
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningServices(SERVICES_LIMIT);
    }


    /**
     * Compares each service's package name with the argument, and the first match ends the scan. A
     * SecurityException raised while fetching or scanning is printed and reported as false.
     */
    public static boolean isAnyServicesOfPackageRunning(Context context, String packageName) {
        boolean isRunning = false;
        try {
            List<ActivityManager.RunningServiceInfo> services = getRunningServices(context);
            if (services == null) {
                return isRunning;
            }
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                if (serviceInfo.service.getPackageName().equals(packageName)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isRunning;
    }


    /**
     * Uses exact, case-sensitive equality and skips entries with a null name, so
     * "com.example:remote" matches only that process and not "com.example".
     */
    public static boolean isAppProcessRunning(Context context, String processName) {
        List<RunningAppProcessInfo> processes = getRunningAppProcessesList(context);
        if (processes != null) {
            for (RunningAppProcessInfo info : processes) {
                if (info.processName != null && info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Passes if any running service's fully qualified class name equals one of the given names, so
     * a call with no names always returns false.
     */
    public static boolean isServicesRunning(Context context, String... serviceNames) {
        List<RunningServiceInfo> runningServiceList = getRunningServices(context);
        if (runningServiceList != null) {
            for (RunningServiceInfo serviceInfo : runningServiceList) {
                if (serviceInfo.service == null) {
                    continue;
                }
                // The varargs array is wrapped into a list again for each service, and contains
                // compares with equals.
                if (Arrays.asList(serviceNames).contains(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns an empty set, never null, for null input. Duplicate names collapse, so two processes
     * both named "a" give a set of size one.
     */
    public static Set<String> extractToProcessNameSet(List<RunningAppProcessInfo> processes) {
        HashSet<String> processNames = new HashSet<>();
        if (processes != null) {
            for (RunningAppProcessInfo info : processes) {
                processNames.add(info.processName);
            }
        }
        return processNames;
    }


    public static Set<String> extractToServiceClassNameSet(List<ActivityManager.RunningServiceInfo> runningServices) {
        HashSet<String> serviceClassNames = new HashSet<>();
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo info : runningServices) {
                serviceClassNames.add(info.service.getClassName());
            }
        }
        return serviceClassNames;
    }


    /**
     * Collapses services by owning package, so two services from com.x and one from com.y give
     * {com.x, com.y}.
     */
    public static Set<String> extractToServicePackageNameSet(List<ActivityManager.RunningServiceInfo> runningServices) {
        HashSet<String> servicePackageNames = new HashSet<>();
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo info : runningServices) {
                servicePackageNames.add(info.service.getPackageName());
            }
        }
        return servicePackageNames;
    }


    /**
     * A null or empty name returns false at once. Otherwise getPackageInfo with flags 0 acts as an
     * existence probe, because it throws NameNotFoundException for an unknown package.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Deprecated
    public static boolean isTaskRunning(Context mContext, String packageName) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks, and a package counts as running if it is the top or
        // base activity of any of them.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        if (list.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName)
                    || info.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns an empty array, never null, when accessibility is off, the setting is empty, or
     * reading fails.
     */
    public static String[] getAccessibilityServices(Context context) {
        String[] serviceNames = new String[0];
        try {
            int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            // ACCESSIBILITY_ENABLED defaults to 0 when unset, so only an explicit 1 goes on to
            // read the service list.
            if (accessibilityEnabled == 1) {
                String accessibilityServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (!TextUtils.isEmpty(accessibilityServices)) {
                    // The setting holds colon-separated component names, so "a/.S1:b/.S2" yields
                    // two entries.
                    serviceNames = accessibilityServices.split(":");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceNames;
    }


    /**
     * Prints a fixed header, then the array through Arrays.toString, so an empty result prints
     * "[]".
     */
    @Deprecated
    public static void printAccessibilityServices(Context context) {
        System.out.println("开启了无障碍服务的:");
        String[] serviceNames = getAccessibilityServices(context);
        System.out.println(Arrays.toString(serviceNames));
    }


    /**
     * Prints a fixed header, then one process name per line, and prints only the header when no
     * process list is returned.
     */
    @Deprecated
    public static void printRunningAppProcess(Context context) {
        System.out.println("当前系统中的进程列表:");
        List<RunningAppProcessInfo> processes = getRunningAppProcessesList(context);
        if (processes != null) {
            for (RunningAppProcessInfo info : processes) {
                String processName = info.processName;
                System.out.println(processName);
            }
        }
    }

    /**
     * Prints one service class name per line after a fixed header, drawn from the same list that
     * SERVICES_LIMIT caps.
     */
    @Deprecated
    public static void printRunningServices(Context context) {
        System.out.println("当前系统中正在运行的服务:");
        List<ActivityManager.RunningServiceInfo> runningServices = getRunningServices(context);
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo info : runningServices) {
                System.out.println(info.service.getClassName());
            }
        }
    }

}

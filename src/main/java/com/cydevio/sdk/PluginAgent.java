/*
 * Static entry points that receive UI events and turn some of them into queued report actions. A
 * click, item click, child or group click, or item selection is recorded only when two things hold
 * in the shared ReportManager.Instance: the global switch is on and the view's id is registered.
 * The click is then tagged with the hosting Activity's class name, found by unwrapping the view's
 * context. Leaving an activity and destroying a fragment use the page registrations instead. Each
 * recorded event calls Tracker.trackEvent, which drains the whole queue for upload. The initSdk
 * overloads fill in defaults, set up the environment and register one shared lifecycle callback on
 * the application.
 */
package com.cydevio.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.cydevio.api.ApiWrapperForMtd;
import com.cydevio.sdk.liftcallback.TrackerActivityCallBack;
import com.cydevio.sdk.utils.ResourceReader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginAgent {

    /**
     * Shared static maps; HashMap is not synchronized, so any code touching these from several
     * threads has to coordinate access itself.
     */
    public static HashMap<Integer, Pair<Integer, String>> sAliveFragMap = new HashMap<>();
    public static HashMap<Integer, Pair<Long, String>> sAliveActMap = new HashMap<>();

    public static TrackerActivityCallBack activityCallBack = new TrackerActivityCallBack();

    /**
     * Position and id are ignored, so the clicked row view's own id decides whether anything is
     * recorded, exactly as for a plain click.
     */
    public static void onItemClick(Object o, AdapterView parent, View view, int position, long id) {
        onClick(view);
    }

    /**
     * Child clicks follow the plain-click path; the group and child positions play no part in the
     * decision.
     */
    public static void onChildClick(Object o, ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        onClick(view);
    }

    public static void onGroupClick(Object o, ExpandableListView parent, View view, int groupPosition, long id) {
        onClick(view);
    }

    /**
     * The global switch is checked before the per-id registration. A recorded click uploads the
     * queue immediately, so actions from other sources that are already queued go out in the same
     * payload.
     */
    public static void onClick(View view) {
        ReportManager sharedScheduler = ReportManager.Instance;
        if (sharedScheduler.isReport()) {
            if (sharedScheduler.isReport(view.getId())) {
                Activity activity = PluginAgent.getActivity(view);
                // A view whose context chain holds no Activity, such as one built on the
                // application context, is dropped before anything is queued.
                if (activity == null) {
                    return;
                }
                String className = activity.getClass().getName();
                // The page name here is the fully qualified class name, for example
                // "com.example.MainActivity". leaveActivity records only the simple name,
                // "MainActivity", for the same class.
                sharedScheduler.addAction(sharedScheduler.getActionName(view.getId()), className);
                reportOnClickEvent();
            }
        }
    }

    /**
     * The view's context may be wrapped several times. For example, if a ContextThemeWrapper sits
     * around an Activity, the first pass is not an Activity, so the loop steps to its base
     * context, which is. The loop stops at the first context that is not a ContextWrapper and
     * returns null. A null view also yields null.
     */
    public static Activity getActivity(View view) {
        Activity result = null;
        if (view != null) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return result;


    }


    /**
     * Builds "MainMenu", then the group's resource name, then the item's resource name, joined
     * with File.separator, then "#" and the title. A groupId of 0 means no group and skips that
     * segment. For example, an item whose id resolves to "save", with group 0 and title "Save",
     * gives "MainMenu/save#Save" on Android.
     */
    private static String getMenuPath(Context context, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        int groupId = menuItem.getGroupId();

        String path = "MainMenu";
        if (groupId != 0x00) {
            path += File.separator + ResourceReader.Menus.getInstance(context).nameForId(groupId);
        }
        path += File.separator + ResourceReader.Ids.getInstance(context).nameForId(itemId);

        path += "#" + menuItem.getTitle();
        return path;
    }

    /**
     * SDK 的初始化方法。
     * 使用此方法初始化，认证服务URL采用默认服务地址
     *
     * @param application Android 应用程序实例
     * @param appId       应用程序 ID
     */
    public static void initSdk(Application application, String appId) {
        initSdk(application, appId, "https://dev.auth.example:8000/xdid");
    }

    /**
     * SDK 的初始化方法。
     * 将 serviceUrl 作为此方法入参添加
     *
     * @param application Android 应用程序实例
     * @param appId       应用程序 ID
     * @param serviceUrl  认证服务URL
     */
    public static void initSdk(Application application, String appId, String serviceUrl) {
        initSdk(application, appId, serviceUrl, null);
    }

    /**
     * SDK 的初始化方法。
     *
     * @param application Android 应用程序实例
     * @param appId     应用程序 ID
     * @param serviceUrl  认证服务URL
     * @param key         第二验证码(该参数可为空)
     */
    public static void initSdk(Application application, String appId, String serviceUrl, String key) {
        // Optional step: if the class is absent, lacks a public static init(Application), or its
        // init throws, the exception is printed and setup continues below.
        try {
            Class cl = Class.forName("com.cytavio.sdk.ias.NPSDK");
            if (cl != null) {
                Method initMethod = cl.getMethod("init", new Class[]{Application.class});
                if (initMethod != null) {

                    // The receiver is null because init is looked up as a static method.
                    initMethod.invoke(null,  application);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the reflective step succeeded.
        ApiWrapperForMtd.initEnv(application, appId, serviceUrl, key);
        // Every call to this overload registers the same static callback object with the
        // application again.
        application.registerActivityLifecycleCallbacks(activityCallBack);
    }

    public static void startActivity(Object o) {

    }

    public static void onCheckedChanged(Object o, CompoundButton compoundButton, boolean b) {
    }

    public static void onCheckedChanged(Object o, RadioGroup group, int checkedId) {
    }

    public static void onMethodInvoke(Object o, String methodName) {

    }

    private static void addAliveFragment(Object fragment) {
    }

    private static boolean checkFragment(Fragment fragment) {
        return true;
    }

    private static boolean checkFragment(androidx.fragment.app.Fragment fragment) {
        return true;
    }

    private static void removeAliveFragment(Object fragment) {

    }

    private static void reportOnClickEvent() {
        Tracker.trackEvent();
    }

    public static void onTextChanged(Object ref, CharSequence s, int start, int before, int count) {

    }

    public static void onRatingChanged(Object ref, RatingBar ratingBar, float rating, boolean fromUser) {
    }

    public static void onStopTrackingTouch(Object ref, SeekBar seekBar) {
    }

    public static void onNavigationItemSelected(Object ref, MenuItem item) {
    }

    public static void onOptionsItemSelected(Object ref, MenuItem item) {
    }

    /**
     * A fragment that becomes visible is treated like a resumed one, and a hidden one like a
     * paused one.
     */
    public static void setFragmentUserVisibleHint(Object ref, boolean isVisibleToUser) {
        if (isVisibleToUser) {
            addAliveFragment(ref);
        } else {
            removeAliveFragment(ref);
        }
    }

    public static void onFragmentResume(Object ref) {
        addAliveFragment(ref);
    }

    public static void onFragmentPause(Object ref) {
        removeAliveFragment(ref);
    }

    public static void onFragmentHiddenChanged(Object ref, boolean hidden) {
        // The flag is inverted: hidden=true takes the remove branch, hidden=false takes the add
        // branch.
        setFragmentUserVisibleHint(ref, !hidden);
    }

    /**
     * o must be non-null, because both the page check and the page name call getClass on it.
     * Registration is matched by fully qualified class name, but the recorded page name is the
     * simple name.
     */
    public static void leaveActivity(Object o) {
        ReportManager sharedScheduler = ReportManager.Instance;
        if (sharedScheduler.isReport()) {
            if (sharedScheduler.isReport(o)) {
                sharedScheduler.addAction(sharedScheduler.getPageActionName(o),o.getClass().getSimpleName());
                Tracker.trackEvent();
            }
        }
    }

    public static void onFragmentDestroy(Object o) {
        ReportManager sharedScheduler = ReportManager.Instance;
        // The page check runs before the global switch here, which is the reverse of
        // leaveActivity. Both must pass either way, so the recorded result is the same.
        if (sharedScheduler.isReport(o)) {
            if (sharedScheduler.isReport()) {
                sharedScheduler.addAction(sharedScheduler.getPageActionName(o),o.getClass().getSimpleName());
                Tracker.trackEvent();
            }
        }

    }

    /**
     * A selection is recorded as a click on the selected view, so the view's registered id
     * controls it.
     */
    public static void onItemSelected(Object o, AdapterView parent, View view, int position, long id) {
        onItemClick(o, parent, view, position, id);
    }

    public static void onClick(Object o, DialogInterface dialogInterface, int which) {

    }

    /**
     * Checks the object itself first: an Activity is returned directly, and a framework or
     * androidx Fragment gives its getActivity(). Otherwise it scans only the fields declared by
     * the object's own class, not inherited ones, and the first field holding an Activity or
     * Fragment wins. For example, an anonymous listener created inside an Activity holds a
     * synthetic reference to that Activity in such a field, so the Activity is returned.
     */
    private static Activity getObjectActivity(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Activity) {
            return (Activity) object;
        }
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) object).getActivity();
        }
        Field[] declaredFields = object.getClass().getDeclaredFields();
        if (declaredFields != null && declaredFields.length > 0) {
            for (Field field : declaredFields) {
                // Private fields need setAccessible before reading. If a read fails, the error is
                // printed and the scan moves on to the next field.
                field.setAccessible(true);
                try {
                    Object o2 = field.get(object);
                    if (o2 instanceof Activity) {
                        return (Activity) o2;
                    }
                    if (o2 instanceof Fragment) {
                        return ((Fragment) o2).getActivity();
                    }
                    if (o2 instanceof androidx.fragment.app.Fragment) {
                        return ((androidx.fragment.app.Fragment) o2).getActivity();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static void initSdk(Object o) {
    }
}

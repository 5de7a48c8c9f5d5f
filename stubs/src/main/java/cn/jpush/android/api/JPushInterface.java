package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush client (cn.jpush.android), which cannot be had here. Written from its
 * callers (startup/AppInitializer, receiver/CydevioPushReceiver, ext/CommonExt, ext/AppExt).
 * Nothing reaches it from a push cloud: a run or a test hands it a push through {@link #deliver},
 * which does what the push service does on the device: shows the notification in the tray (for a
 * notification) and broadcasts the push, with its extras, to the app's receivers under the app's
 * package as category. The registration id is a random id made once per install by {@link #init}.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush.stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;
    private static BasicPushNotificationBuilder defaultBuilder;
    private static final Set<Integer> shownIds = new HashSet<>();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this install: the first call makes its registration id. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            prefs.edit().putString(KEY_REGISTRATION_ID,
                    String.format("%016x", new SecureRandom().nextLong())).commit();
        }
    }

    /** "" until {@link #init} has registered this install. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void clearNotificationById(Context context, int notificationId) {
        context.getSystemService(NotificationManager.class).cancel(notificationId);
        synchronized (shownIds) {
            shownIds.remove(notificationId);
        }
    }

    /** Clears the notifications shown for pushes, not the app's own. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        synchronized (shownIds) {
            for (int id : shownIds) {
                manager.cancel(id);
            }
            shownIds.clear();
        }
    }

    /**
     * Stand-in only: hands the app one push, as the push service would. For
     * {@link #ACTION_NOTIFICATION_RECEIVED} the notification (showing {@code alert}) is put in the tray
     * first. The broadcast carries {@link #EXTRA_EXTRA} (the pushed JSON) and
     * {@link #EXTRA_NOTIFICATION_ID}.
     */
    public static void deliver(Context context, String action, int notificationId, String alert, String extraJson) {
        if (ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            BasicPushNotificationBuilder builder =
                    defaultBuilder != null ? defaultBuilder : new BasicPushNotificationBuilder(context);
            context.getSystemService(NotificationManager.class).notify(notificationId, builder.build(alert));
            synchronized (shownIds) {
                shownIds.add(notificationId);
            }
        }
        Intent intent = new Intent(action)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_EXTRA, extraJson)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        if (debugMode) {
            Log.d(TAG, "deliver " + action + " #" + notificationId + ": " + extraJson);
        }
        context.sendBroadcast(intent);
    }
}

/*
 * Turns JPush broadcasts that carry an auth token into an authentication screen. onReceive drops
 * intents without extras, clears the notification when no account is logged in, and ignores
 * messages whose JSON extras hold no token. A received notification either posts "refresh" on the
 * message bus while the app is in the foreground or opens AuthAty. An opened notification launches
 * AuthAty or, when no activities are tracked, the component named by the stored "icon_name"
 * preference.
 */
package com.cydevio.security.moblie.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cydevio.security.moblie.IDaasApp;
import com.cydevio.security.moblie.manager.AccountManager;
import com.cydevio.security.moblie.manager.MessageBus;
import com.cydevio.security.moblie.activitys.AuthAty;
import com.cydevio.security.moblie.utils.LogUtils;
import com.cydevio.security.moblie.utils.SpUtils;

import org.json.JSONObject;

/**
 * 自定义消息接收器
 */
public class CydevioPushReceiver extends BroadcastReceiver {

    /**
     * 解析数据
     */
    private String parseJpushToken(Bundle bundle) {

        // Returns null when the extras are empty, lack a usable "token" field or fail to parse;
        // extras of {"token":"abc"} give "abc".
        String token = null;
        String messageExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(messageExtra)) {
            return token;
        }
        try {
            JSONObject tokenObject = new JSONObject(messageExtra);
            // isNull is true for a missing key and for an explicit JSON null, so a JSON null never
            // becomes the text "null".
            if (!tokenObject.isNull("token"))
                token = tokenObject.optString("token");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return token;
    }

    /**
     * 启动认证界面
     */
    private void startAuthActivity(Context context, Class<?> topActivity, String token) {
        LogUtils.info("acme_PushReceiver", "startAuthActivity");
        Intent intent = new Intent(context, topActivity);
        Bundle bundle = new Bundle();
        bundle.putString("authToken", token);
        // The token is nested: the target activity reads the "bundle_authtoken" bundle, then its
        // "authToken" key.
        intent.putExtra("bundle_authtoken", bundle);
        // A receiver's context is not an activity, so starting one from it needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动别名应用
     *
     * @param iconName 应用图标名称
     */
    private void startComponentActivity(Context context, String iconName, String token) {

        try {
            Intent intent = new Intent();
            // iconName is used as a class name in the application's package; an empty or unknown
            // name makes startActivity throw, which is only logged.
            ComponentName componentName = new ComponentName(IDaasApp.getInstance(), iconName);
            intent.setComponent(componentName);
            Bundle bundle = new Bundle();
            bundle.putString("authToken", token);
            // The token is not put on the intent; it is handed to the application object, where
            // the launched component must fetch it.
            IDaasApp.getInstance().addBundle(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error("acme_PushReceiver", "启动失败");
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.info("acme_PushReceiver", "接收推送消息onReceive");
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        int mNotificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        //没有登录直接消除消息
        if (!AccountManager.isLogin()) {
            JPushInterface.clearNotificationById(context, mNotificationId);
            return;
        }

        // Every branch below needs a token, so actions without one end here.
        String token = parseJpushToken(bundle);
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            LogUtils.info("acme_PushReceiver", "接收推送消息");

            // In the foreground the notification stays and only a refresh is posted; in the
            // background the auth screen opens and the notification is cleared.
            if (IDaasApp.getInstance().isInForeground()) {
                MessageBus.getDefault().post("refresh");
            } else {
                startAuthActivity(context, AuthAty.class, token);
                JPushInterface.clearNotificationById(context, mNotificationId);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            LogUtils.info("acme_PushReceiver", "用户点击打开了通知");
            JPushInterface.clearNotificationById(context, mNotificationId);
            // Tracked activities mean the UI is already running, so AuthAty starts directly;
            // otherwise the app is entered through its stored alias component.
            if (IDaasApp.getInstance().getActivities().size() > 0) {
                startAuthActivity(context, AuthAty.class, token);
            } else {
                String iconName = SpUtils.getString(IDaasApp.getInstance(), "icon_name");
                startComponentActivity(context, iconName, token);
            }
        } else {
            LogUtils.info("acme_PushReceiver", "Unhandled intent - " + intent.getAction());
        }

    }


}

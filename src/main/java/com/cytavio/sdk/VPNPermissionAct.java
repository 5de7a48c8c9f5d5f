/*
 * Asks the system for VPN consent, reports the outcome once through VPNPermissionUtil, and then
 * finishes. When VpnService.prepare returns null, consent is already held and true is reported at
 * once. Otherwise a PermissionFragment without a view launches the consent intent and reports
 * whether the result was RESULT_OK.
 */
package com.cytavio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.cytavio.sdk.util.VPNPermissionUtil;

/**
 * VPN 权限申请页面，结果经 {@link VPNPermissionUtil#callPermissionCallBack} 返回。
 */
public class VPNPermissionAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance returns early, so neither prepare nor a second fragment is started
        // again.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            // 已授权
            VPNPermissionUtil.callPermissionCallBack(true);
            finish();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.setIntent(intent);
        fragment.setVpnPermissionCallback(result -> {
            VPNPermissionUtil.callPermissionCallBack(result == RESULT_OK);
            finish();
        });
        getFragmentManager().beginTransaction().add(fragment, "vpn_permission").commitAllowingStateLoss();
    }
}

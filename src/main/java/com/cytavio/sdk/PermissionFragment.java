/*
 * Launches a supplied intent from a fragment and reports the result code to a callback, then
 * removes the fragment from its activity. Callers set the intent and the callback through the
 * setters before the fragment is added. If no intent was set, the callback gets -1 and nothing is
 * launched.
 */
package com.cytavio.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * VPN 权限申请.
 */
public class PermissionFragment extends Fragment {
    private Intent intent;
    private VPNPermissionCallback vpnPermissionCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for request code 101, the code used in onCreateView, reaches the
        // callback, but the fragment removes itself after any result.
        if (requestCode == 101) {
            if (vpnPermissionCallback != null) {
                vpnPermissionCallback.result(resultCode);
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its state.
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (intent == null) {
            if (vpnPermissionCallback != null) {
                vpnPermissionCallback.result(-1);
            }
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        startActivityForResult(intent, 101);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setVpnPermissionCallback(VPNPermissionCallback vpnPermissionCallback) {
        this.vpnPermissionCallback = vpnPermissionCallback;
    }

    public interface VPNPermissionCallback {
        void result(int result);
    }
}

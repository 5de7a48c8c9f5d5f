package com.cytavio.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.wireguard.config.BadConfigException;
import com.wireguard.config.ParseException;
import com.wireguard.config.a_2;
import com.wireguard.config.b_2;
import com.wireguard.config.c_2;
import com.cytavio.sdk.CydevioSDPManager;

import g7.d_2;

public class SDPUtil {

    public static a_2 getConfig(Context context, String endpoint, String[] allowedAddress, String allowedIps, int mtu) throws ParseException, BadConfigException {
        String sdp_user = XDShareUtils.getString(context, "sdp_user", "");
        String sdp_pw = XDShareUtils.getString(context, "sdp_pw", "123");
        String privateKey = XDShareUtils.getString(context, "sdp_prikey", "");
        String dns = XDShareUtils.getString(context, "sdp_dns", "114.114.114.114");

        // An empty allowedIps falls back to the stored value, and then to all IPv4 traffic.
        if (TextUtils.isEmpty(allowedIps)) {
            allowedIps = XDShareUtils.getString(context, "sdp_allowed_ips", "0.0.0.0/0");
        }

        String sdp_allowed_apps = XDShareUtils.getString(context, "sdp_allowed_apps");

        a_2.b_2 configBuilder = new a_2.b_2();

        // A non-positive mtu is replaced by the stored one; if that is also 0 or missing, no MTU
        // is set.
        if (mtu <= 0) {
            mtu = XDShareUtils.getInt(CydevioSDPManager.INSTANCE.getContext(), "sdp_mtu");
        }

        b_2.b_3 interfaceBuilder = new b_2.b_3()
                .n(privateKey);
        if (mtu > 0) {
            interfaceBuilder.p(mtu);
        }
        // allowedAddress must not be null; empty entries are skipped.
        for (String s : allowedAddress) {
            if (!TextUtils.isEmpty(s)) {
                interfaceBuilder.h(d_2.c(s));
            }
        }
        // If the stored DNS value is rejected, the builder falls back to 114.114.114.114.
        try {
            interfaceBuilder.l(dns);
        } catch (Exception e) {
            interfaceBuilder.i(g7.b_2.a("114.114.114.114"));
        }

        if (!TextUtils.isEmpty(sdp_allowed_apps)) {
            interfaceBuilder.m(sdp_allowed_apps);
        }

        b_2 interfa = interfaceBuilder.j();

        c_2.b_2 peerBuilder = new c_2.b_2()
                .i(allowedIps)
                .j(endpoint)
                .l("PRESHARED_KEY_PLACEHOLDER")
                .k("25");
        peerBuilder.n("peer_server1");
        configBuilder.c(peerBuilder.h());

        configBuilder.e(interfa);

        a_2 config = configBuilder.d();

        config.d(sdp_user).c(sdp_pw);
        return config;
    }

}

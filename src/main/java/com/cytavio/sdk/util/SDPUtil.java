/*
 * Builds a WireGuard tunnel configuration with one peer, from settings kept in XDShareUtils
 * storage plus the endpoint, interface addresses, allowed IPs and MTU passed in. Arguments from
 * the caller take priority, stored values come next, then built-in defaults. The stored user name
 * and password are attached to the finished config.
 */
package com.cytavio.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.wireguard.config.BadConfigException;
import com.wireguard.config.ParseException;
import com.wireguard.config.Config;
import com.wireguard.config.InetAddresses;
import com.wireguard.config.InetNetwork;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;
import com.cytavio.sdk.CydevioSDPManager;

public class SDPUtil {

    public static Config getConfig(Context context, String endpoint, String[] allowedAddress, String allowedIps, int mtu) throws ParseException, BadConfigException {
        String sdp_user = XDShareUtils.getString(context, "sdp_user", "");
        String sdp_pw = XDShareUtils.getString(context, "sdp_pw", "123");
        String privateKey = XDShareUtils.getString(context, "sdp_prikey", "");
        String dns = XDShareUtils.getString(context, "sdp_dns", "114.114.114.114");

        if (TextUtils.isEmpty(allowedIps)) {
            allowedIps = XDShareUtils.getString(context, "sdp_allowed_ips", "0.0.0.0/0");
        }

        String sdp_allowed_apps = XDShareUtils.getString(context, "sdp_allowed_apps");

        Config.Builder configBuilder = new Config.Builder();

        if (mtu <= 0) {
            // Read through the SDK manager's context rather than the one passed in; with nothing
            // valid stored this is 0, and no MTU is set on the interface.
            mtu = XDShareUtils.getInt(CydevioSDPManager.INSTANCE.getContext(), "sdp_mtu");
        }

        Interface.Builder interfaceBuilder = new Interface.Builder()
                .parsePrivateKey(privateKey);
        if (mtu > 0) {
            interfaceBuilder.setMtu(mtu);
        }
        // allowedAddress must not be null; empty entries are skipped and every other entry is
        // parsed as an address with prefix length.
        for (String s : allowedAddress) {
            if (!TextUtils.isEmpty(s)) {
                interfaceBuilder.addAddress(InetNetwork.parse(s));
            }
        }
        try {
            // If the stored DNS list does not parse, the single default server is used instead of
            // failing the build.
            interfaceBuilder.parseDnsServers(dns);
        } catch (Exception e) {
            interfaceBuilder.addDnsServer(InetAddresses.parse("114.114.114.114"));
        }

        if (!TextUtils.isEmpty(sdp_allowed_apps)) {
            interfaceBuilder.parseIncludedApplications(sdp_allowed_apps);
        }

        Interface interfa = interfaceBuilder.build();

        // The peer keepalive is 25 seconds, and the peer is built before the interface is attached
        // to the config builder.
        Peer.Builder peerBuilder = new Peer.Builder()
                .parseAllowedIPs(allowedIps)
                .parseEndpoint(endpoint)
                .parsePreSharedKey("PRESHARED_KEY_PLACEHOLDER")
                .parsePersistentKeepalive("25");
        peerBuilder.setName("peer_server1");
        configBuilder.addPeer(peerBuilder.build());

        configBuilder.setInterface(interfa);

        Config config = configBuilder.build();

        config.setUser(sdp_user).setPassword(sdp_pw);
        return config;
    }

}

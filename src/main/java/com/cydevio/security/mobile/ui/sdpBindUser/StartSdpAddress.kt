/*
 * Saves the server and client addresses, then starts SDP with them; a null IPv6 becomes an empty
 * string in both calls.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.SdpQueryAddress
import com.cytavio.sdk.CydevioSDPManager

internal fun startSdpAddress(viewModel: SdpBindUserViewModel, data: SdpQueryAddress) {
    viewModel.dataStoreUtil.saveSdpAddress(data.serverip, data.clientip, data.clientIpv6 ?: "")
    CydevioSDPManager.INSTANCE.startSDP(data.serverip, data.clientip, data.clientIpv6 ?: "");
}

package com.cydevio.security.mobile.bean

/**
 *
 * @property cims_server_url String
 * @property xd_iam_server String?
 * @property controllerId String
 * @property ecgToken String
 * @property clientip String
 * @property clientIpv6 String?
 * @property dataCenterId String
 * @property sdp_client_conf String
 * @property serverip String
 * @property riskStatus String
 * @property status String
 */
data class SdpQueryAddress(
    val cims_server_url: String,
    val xd_iam_server: String?,
    val controllerId: String,
    val ecgToken: String,
    val clientip: String,
    val clientIpv6: String?,
    val dataCenterId: String,
    val sdp_client_conf: String,
    val serverip: String,
    val riskStatus:String,
    val status: String
)

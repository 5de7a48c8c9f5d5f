/*
 * Describes a portal app entry, and every field has a default, so PortalInfo() builds an empty
 * entry; isFillItem stays mutable so that an entry can be marked as a placeholder.
 */
package com.cydevio.security.mobile.bean

data class PortalInfo(val appId: String? = null,
                      val appName: String = "",
                      val shortName: String = "",
                      val iconUrl: String = "",
                      val isSys: String? = null,
                      val androidSchema: String? = null,
                      val h5Url: String? = null,
                      val androidDownloadUrl: String? = null,
                      val type :String ="",
                      /**
                       * 是否为占位用的填充项
                       */
                      var isFillItem: Boolean = false)

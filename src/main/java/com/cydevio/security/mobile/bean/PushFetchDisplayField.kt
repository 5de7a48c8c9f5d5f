package com.cydevio.security.mobile.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 *
 * @property ﬁeldType String?
 * @property displayName String?
 * @property value String?
 */
@Parcelize
data class PushFetchDisplayField(var ﬁeldType: String?,
                                 var displayName: String?,
                                 var value: String?) : Parcelable

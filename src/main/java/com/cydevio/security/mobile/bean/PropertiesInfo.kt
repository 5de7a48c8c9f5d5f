/*
 * Holds one set of app configuration values: update details, provider details, URLs and feature
 * flags. The boolean helpers turn the string and int flags into yes/no answers. isPropertiesUpdate
 * compares a chosen subset of flags against another instance. The Parcelable members pass the
 * whole object between Android components, and writeToParcel and CREATOR must handle the same 25
 * values in the same order and with the same types.
 */
package com.cydevio.security.mobile.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The string flags count as set only when they equal exactly "1". The default "" and any other
 * value mean off.
 */
data class PropertiesInfo(
    val force_update: Int = 0,
    val description: String = "",
    var latest: String = "",
    val apk_url: String = "",
    val app_name: String = "",
    val spid: String = "",
    val spname: String = "",
    val cims_server_url: String = "",
    val icon_url: String = "",
    var activation_mode: String? = "",
    val logo_url: String = "",
    val sp_description: String = "",
    val user_agreement_url: String = "",
    val start_up_img_url: String = "",
    var hasProtal: String = "",
    var hasQrCode: String = "",
    var spcode: String = "",
    var hasFace: String = "",
    var hasMtd: String = "",
    var hasSessionControl: String = "",
    var app_type: Int = 0,
    var version_url: String = "",
    var mtdExternalUrl: String = "",
    var captcha: String? = "",
    var modifyPwd: String? = ""
) : Parcelable {

    fun needMTDReport(): Boolean {
        return "1" == hasMtd
    }

    fun needUpdate(): Boolean {
        var update = false
        try {
            // If latest is empty or not a number, toInt throws, the catch swallows the exception,
            // and the method returns false.
            val latestCode = latest.toInt()
            // An update is reported only when latest is above 58. For example, "59" gives true,
            // while "58" or "0" gives false.
            if (latestCode > 0 && latestCode > 58) {
                update = true
            }
        } catch (e: Exception) {
        }
        return update
    }

    /**
     * Only the value 1 counts. Any other integer, including the default 0, means the update is not
     * forced.
     */
    val isForceUpdate: Boolean
        get() = 1 == force_update

    val isIntentUpdate: Boolean
        get() = 1 == app_type

    fun showPortalView(): Boolean {
        return "1" == hasProtal
    }

    fun showSessionControlIcon(): Boolean {
        return "1" == hasSessionControl
    }

    fun showFaceView(): Boolean {
        return "1" == hasFace
    }

    fun showModifyPasswordView(): Boolean {
        return "1" == modifyPwd
    }

    /**
     * Returns true when any of these four flags differs from the other instance. Every other
     * field, including hasMtd and hasQrCode, is ignored. modifyPwd may be null, and != compares
     * two nulls as equal.
     */
    fun isPropertiesUpdate(propertiesInfo: PropertiesInfo): Boolean {
        return (hasProtal != propertiesInfo.hasProtal
                || hasFace != propertiesInfo.hasFace
                || hasSessionControl != propertiesInfo.hasSessionControl
                || modifyPwd != propertiesInfo.modifyPwd)
    }

    /**
     * The write order fixes the read order in createFromParcel. The ints sit at positions 1 and
     * 21, and everything else is written as a string.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(force_update)
        out.writeString(description)
        out.writeString(latest)
        out.writeString(apk_url)
        out.writeString(app_name)
        out.writeString(spid)
        out.writeString(spname)
        out.writeString(cims_server_url)
        out.writeString(icon_url)
        out.writeString(activation_mode)
        out.writeString(logo_url)
        out.writeString(sp_description)
        out.writeString(user_agreement_url)
        out.writeString(start_up_img_url)
        out.writeString(hasProtal)
        out.writeString(hasQrCode)
        out.writeString(spcode)
        out.writeString(hasFace)
        out.writeString(hasMtd)
        out.writeString(hasSessionControl)
        out.writeInt(app_type)
        out.writeString(version_url)
        out.writeString(mtdExternalUrl)
        out.writeString(captcha)
        out.writeString(modifyPwd)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PropertiesInfo> = object : Parcelable.Creator<PropertiesInfo> {
            override fun createFromParcel(parcel: Parcel): PropertiesInfo {
                // The !! reads are safe only for fields written from non-null properties.
                // activation_mode, captcha and modifyPwd are nullable, so they are read without
                // !!.
                return PropertiesInfo(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Creates an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<PropertiesInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}

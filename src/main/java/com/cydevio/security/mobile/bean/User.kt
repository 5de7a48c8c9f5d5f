/*
 * Holds a user's profile strings and passes them between Android components as a Parcelable.
 * writeToParcel and CREATOR have to handle the seven fields in the same order.
 */
package com.cydevio.security.mobile.bean

import android.os.Parcel
import android.os.Parcelable

data class User(
    var email: String = "",
    val employeenum: String = "",
    var faceinfo: String = "",
    var phone: String = "",
    val realname: String = "",
    var voiceid: String = "",
    var account: String = ""
) : Parcelable {
    /**
     * Face data counts as present only when faceinfo is exactly "1". Empty, "0" or any other text
     * gives false.
     */
    fun hasFace(): Boolean {
        return "1" == faceinfo
    }

    /**
     * Any non-empty voiceid counts as voice enrolled, whatever its content.
     */
    fun hasVoice(): Boolean {
        return voiceid.isNotEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, which is the order createFromParcel reads them
     * back. Reordering one side alone swaps values between fields without any error.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(email)
        out.writeString(employeenum)
        out.writeString(faceinfo)
        out.writeString(phone)
        out.writeString(realname)
        out.writeString(voiceid)
        out.writeString(account)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}

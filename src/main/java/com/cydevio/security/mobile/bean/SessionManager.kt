/*
 * Holds one authentication session's user, SSO ticket and terminal details plus an optional list
 * of associated apps, and moves it through an Android Parcel by hand. writeToParcel writes the ten
 * strings in constructor order, then a 0/1 presence flag for accessApp and, when present, its size
 * followed by each AccessApp. Creator reads everything back in exactly that order, so reordering
 * or adding a field means changing both sides together. CREATOR is the static field Android looks
 * up to rebuild instances.
 */
package com.cydevio.security.mobile.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.ArrayList

/**
 * 当前用户的认证会话信息。
 */
@Keep
data class SessionManager(
        val userId: String,//用户ID
        val userName: String,//用户姓名
        val account: String,//用户账号
        val ipAddr: String,//认证IP地址
        val loginTime: String,//创建会话时间
        val sessionTime: String,//会话有效期
        val authWay: String,//认证方式
        val tgtId: String,//SSO TGT会话标识
        val appCount: String,//用户SSO联合应用数量
        val agent: String,//终端标识
        val accessApp: ArrayList<AccessApp>?//认证会话关联的应用集合
) : Parcelable {
  
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(userId)
    parcel.writeString(userName)
    parcel.writeString(account)
    parcel.writeString(ipAddr)
    parcel.writeString(loginTime)
    parcel.writeString(sessionTime)
    parcel.writeString(authWay)
    parcel.writeString(tgtId)
    parcel.writeString(appCount)
    parcel.writeString(agent)
    // A null list writes only the flag 0, while an empty list writes 1 and then size 0, so the
    // reader can tell null from empty.
    if (accessApp == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(accessApp.size)
      for (i in accessApp) {
        i.writeToParcel(parcel, flags)
      }
    }
  }
  
  override fun describeContents(): Int {
    return 0
  }
  
  class Creator : Parcelable.Creator<SessionManager> {
    
    /**
     * Every string read uses !!, so a parcel holding a null string throws NullPointerException
     * instead of building a session.
     */
    override fun createFromParcel(parcel: Parcel): SessionManager {
      return SessionManager(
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
              when (parcel.readInt() == 0) {
                true -> null
                false -> {
                  val size = parcel.readInt()
                  // For example, flag 1 and size 2 read two AccessApp entries, relying on
                  // AccessApp's creator to consume exactly what its writeToParcel wrote.
                  ArrayList<AccessApp>(size).apply {
                    for (i in 0 until size) {
                      this.add(
                              kotlinx.parcelize.parcelableCreator<AccessApp>().createFromParcel(
                                      parcel
                              )
                      )
                    }
                  }
                }
              }
      )
    }
    
    override fun newArray(size: Int): Array<SessionManager?> {
      return arrayOfNulls(size)
    }
  }
  
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SessionManager> = Creator()
  }
}

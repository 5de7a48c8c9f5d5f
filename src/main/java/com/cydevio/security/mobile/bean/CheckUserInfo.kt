/*
 * Holds a user's check details; token and phone can be reassigned after construction, and email
 * may be null.
 */
package com.cydevio.security.mobile.bean

data class CheckUserInfo(var token: String?,val employeenum: String, val email: String?,  var phone: String?)

/*
 * Wraps one string, the hmac field, in a data class with value-based equality and copy.
 */
package com.cydevio.security.moblie.data.bean

data class HmacBean(val hmac: String)

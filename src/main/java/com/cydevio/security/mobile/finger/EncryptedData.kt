/*
 * Holds encrypted bytes together with the initialization vector needed to decrypt them.
 */
package com.cydevio.security.mobile.finger

data class EncryptedData(val ciphertext: ByteArray, val initializationVector: ByteArray)

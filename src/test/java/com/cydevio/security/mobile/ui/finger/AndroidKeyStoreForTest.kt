/*
 * Registers a JCA provider named "AndroidKeyStore" that supplies a KeyStore and an AES
 * KeyGenerator. Code that asks for those services by that provider name then works on a plain JVM.
 * Both share one process-wide map keyed by alias: the generator puts each new key under the alias
 * from its KeyGenParameterSpec, and the store reads, lists and deletes entries in that same map.
 * install must run before the provider is requested. Repeated calls add it only once.
 */
package com.cydevio.security.mobile.ui.finger

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The device's "AndroidKeyStore" provider, which the JVM host lacks: an in-memory key store and an
 * AES key generator that keeps each key under the alias of its KeyGenParameterSpec.
 */
object AndroidKeyStoreForTest {
    /**
     * Shared by every Store and Generator instance and kept for the life of the JVM; it is not
     * synchronized.
     */
    private val keys = HashMap<String, Key>()

    fun install() {
        // Returning early keeps a second call from registering the provider again.
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", 1.0, "in-memory key store for tests") {
            init {
                // JCA creates these classes by name through a no-argument constructor, which these
                // nested Kotlin classes provide.
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                put("KeyGenerator.AES", Generator::class.java.name)
            }
        })
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * No certificates are kept, so chain and certificate lookups give null.
         */
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        /**
         * The date is the time of the call, not the time the entry was stored.
         */
        override fun engineGetCreationDate(alias: String?) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        /**
         * Only Key objects can be stored; raw key bytes and certificates throw.
         */
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * The enumeration reads the live key set of the shared map.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        /**
         * Storing and loading do nothing, so KeyStore.load(null) succeeds and every entry stays in
         * memory.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyGeneratorSpi() {
        /**
         * Stays empty if the generator is not initialised with a spec, and the key is then stored
         * under "".
         */
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any spec that is not a KeyGenParameterSpec throws ClassCastException here.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * The requested size is ignored; every key is 32 random bytes.
         */
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * The key is put into the shared map before it is returned, so the store can find it right
         * away.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }
}

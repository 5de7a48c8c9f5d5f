/*
 * Wraps the AndroidX biometric prompt for one activity: it checks device capability, starts or
 * cancels authentication, and forwards prompt results to optional callback properties. The mode
 * set by setMode picks the path in startAuthenticate. VERIFY binds the prompt to a cipher obtained
 * from CryptographyManager under a fixed key name, and any exception while preparing it is
 * reported through onFingerChanged. Other modes call resetKey on that key and show a plain prompt.
 * The prompt, its info and the manager are all created lazily on first use.
 */
package com.cydevio.security.mobile.finger

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.cydevio.security.mobile.bean.FingerType
import com.cydevio.security.mobile.ext.AppLog

class FingerHelper(private val activity: AppCompatActivity) {
    companion object {
        const val KEY_NAME = "encryption_key"
    }

    /**
     * Built on the first startAuthenticate or cancelAuthenticate call. Its callback reads the on*
     * properties when an event arrives, so they may be assigned after creation.
     */
    private val biometricPrompt: BiometricPrompt by lazy { createBiometricPrompt() }
    private val cryptographyManager: CryptographyManager by lazy { CryptographyManager() }
    private val promptInfo: BiometricPrompt.PromptInfo by lazy { createPromptInfo() }
    var onFingerFailed: ((msg: String) -> Unit)? = null
    var onFingerError: ((errCode: Int, msg: String) -> Unit)? = null
    var onFingerSucceeded: (() -> Unit)? = null
    var onFingerChanged: (() -> Unit)? = null
    /**
     * Defaults to OPEN; only VERIFY selects the cipher-bound path in startAuthenticate.
     */
    var fingerType: FingerType = FingerType.OPEN

    fun setMode(fingerType: FingerType) {
        this.fingerType = fingerType
    }

    /**
     * 判断硬件是否支持指纹
     */
    fun fingerHardWareSupport(): Boolean {
        val canAuthenticate = BiometricManager.from(activity).canAuthenticate(
            BIOMETRIC_WEAK or BIOMETRIC_STRONG
        )

        // True only for these four statuses. A device with a sensor but no enrolled biometric, or
        // with a sensor that is temporarily unavailable, still counts as supported, while a device
        // with no hardware gives false.
        return (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
                || canAuthenticate == BiometricManager.BIOMETRIC_STATUS_UNKNOWN
                || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE)
    }

    /**
     * 系统是否有设置指纹
     */
    fun systemFingerIsSetting(): Boolean {
        val canAuthenticate = BiometricManager.from(activity).canAuthenticate(
            BIOMETRIC_WEAK or BIOMETRIC_STRONG
        )
        // Unlike fingerHardWareSupport, NONE_ENROLLED gives false here, while a temporarily
        // unavailable sensor or an unknown status still counts as set up.
        return (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
                || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                || canAuthenticate == BiometricManager.BIOMETRIC_STATUS_UNKNOWN)

    }

    /**
     * 判断app是否可用
     */
    fun isFingerCanUser(): Boolean {
        val canAuthenticate = BiometricManager.from(activity).canAuthenticate(
            BIOMETRIC_WEAK or BIOMETRIC_STRONG
        )
        // This is the strictest of the three checks: only a ready sensor with enrolled biometrics
        // passes.
        return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun cancelAuthenticate() {
        biometricPrompt.cancelAuthentication()
    }

    fun startAuthenticate() {
        if (fingerType == FingerType.VERIFY) {
            try {
                // Any exception from building the cipher or starting the prompt is logged and
                // reported through onFingerChanged, not onFingerError.
                val cipher = cryptographyManager.getInitializedCipherForEncryption(KEY_NAME)
                biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
            } catch (e: Exception) {
                AppLog.e("startAuthenticate exception ${e.message}")
                e.printStackTrace()
                onFingerChanged?.invoke()
            }
        } else {
            // The key is reset before the prompt, and this prompt carries no crypto object.
            cryptographyManager.resetKey(KEY_NAME)
            biometricPrompt.authenticate(promptInfo)
        }
    }

    private fun createBiometricPrompt(): BiometricPrompt {
        // Callback methods run on the activity's main thread through this executor.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errCode, errString)
                onFingerError?.invoke(errCode, errString.toString())
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // Called for a rejected attempt while the prompt stays open. It passes fixed text,
                // whereas onFingerError passes the system's message and code.
                onFingerFailed?.invoke("验证失败")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The result, including any crypto object, is not passed on, so callers learn only
                // that authentication succeeded.
                onFingerSucceeded?.invoke()
            }
        }
        return BiometricPrompt(activity, executor, callback)
    }

    private fun createPromptInfo(): BiometricPrompt.PromptInfo {
        val builder = BiometricPrompt.PromptInfo.Builder()
            .setTitle("验证指纹")
            .setConfirmationRequired(false)
            .setNegativeButtonText("取消")
        return builder.build()
    }
}

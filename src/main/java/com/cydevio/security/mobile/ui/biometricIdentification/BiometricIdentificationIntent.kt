package com.cydevio.security.mobile.ui.biometricIdentification

/**
 * What BiometricIdentificationActivity asks of its view model.
 */
sealed class BiometricIdentificationIntent {
    /** Ask the user to confirm deleting the face data. */
    object ShowDeleteFaceOrVoicesDialog : BiometricIdentificationIntent()

    /** Delete the face data on the server, then reload the user. */
    object DeleteFaceOrVoices : BiometricIdentificationIntent()
}

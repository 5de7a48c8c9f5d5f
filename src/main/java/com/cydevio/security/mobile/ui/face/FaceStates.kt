/*
 * Holds the face screen's UI state, a single integer defaulting to zero.
 */
package com.cydevio.security.mobile.ui.face

data class FaceStates(val state: Int = 0)

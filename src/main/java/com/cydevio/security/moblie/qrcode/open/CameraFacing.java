package com.cydevio.security.moblie.qrcode.open;

/**
 * Which physical camera to open.
 */
public enum CameraFacing {
  /** This refers to the camera facing away from the user, usually on the back of a device. */
  BACK,

  /** This refers to the camera facing toward the user, usually on the front of a device. */
  FRONT
}

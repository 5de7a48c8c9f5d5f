/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package faceinfo;

/** Face position in a frame; this stand-in detects none, so it carries nothing. */
public class FaceFrameInfo {
}

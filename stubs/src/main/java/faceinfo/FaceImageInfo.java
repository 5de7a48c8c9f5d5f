/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package faceinfo;

/** One image of a liveness run, as Base64. */
public class FaceImageInfo {
    private final String image;

    public FaceImageInfo(String image) { this.image = image; }

    public String getImage() { return image; }
}

/*
 * Wraps a native face library for face landmarks and for eye, mouth and nose status checks on
 * bitmaps or raw frame buffers. A static block loads the library and records in sInitialized
 * whether native class setup succeeded. getInstance builds one shared engine whose constructor
 * runs native initialization with the model and license paths, throwing if that returns 0. Every
 * landmark and status method first checks sInitialized and returns -1 when it is false. Bitmap
 * overloads convert pixels to one gray byte per pixel before the native call, while byte-array
 * overloads pass the caller's buffer through unchanged.
 */
package com.brimero.baihe;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

@SuppressLint("SdCardPath")
public class LivenessEngine {
    /**
     * Static, so one value gates every instance; it becomes true only when nativeClassInit returns
     * a positive value, and a failed fras_initialize sets it back to false for all later calls.
     */
    private static boolean sInitialized = false;
    private static LivenessEngine instance;
    /**
     * Instance field, so it is read through an engine object; it matches the 32-point size of
     * LandMarkResult.landmarks.
     */
    public final int LANDMARK_COUNT = 32;
    private long detector = 0L;
    private long regressor = 0L;
    private long lbpHandle = 0L;
    private long mouthHandle = 0L;
    private long noseHandle = 0L;
    /**
     * Non-static inner class, so callers must create it through an engine, as engine.new
     * LandMarkResult(), before passing it to the native calls that fill it.
     */
    public class LandMarkResult {
        /**
         * Sized as two floats for each of the 32 landmark points, 64 floats in all.
         */
        public float[] landmarks = new float[2 * 32];
        public float score;

        public float left;
        public float top;
        public float right;
        public float bottom;

        public float pitch;
        public float yaw;
        public float roll;
    }
    private static native int nativeClassInit();
    public static LivenessEngine getInstance(String detectorPath, String regressorPath,
                                             String eyePath, String mouthPath, String nosePath, String licensePath, int frameworkType,int imageSize)
            throws IllegalAccessException {
        // The check is unsynchronized, and once an engine exists, later calls return it and ignore
        // their arguments, so differing model paths or sizes have no effect until destroyEngine
        // clears it.
        if (instance == null) {
            instance = new LivenessEngine(detectorPath, regressorPath, eyePath, mouthPath,nosePath,licensePath,frameworkType,imageSize);
        }
        return instance;
    }

    /**
     * Static and not gated by sInitialized; if loadLibrary failed, this native call throws
     * UnsatisfiedLinkError rather than returning.
     */
    public static long getLimitTime() {
        return fras_get_limit_time();
    }

    private LivenessEngine(String detectorPath, String regressorPath, String eyePath, String mouthPath, String nosePath, String licensePath,int frameworkType,int imageSize)
            throws IllegalAccessException {
        initFaceEngine(detectorPath, regressorPath, eyePath, mouthPath,nosePath,licensePath,frameworkType,imageSize);
    }

    private void initFaceEngine(String detectorPath, String regressorPath, String eyePath, String mouthPath, String nosePath, String licensePath,int frameworkType,int imageSize)
            throws IllegalAccessException {
        int ret = fras_initialize(detectorPath, regressorPath, eyePath, mouthPath,nosePath,licensePath,frameworkType,imageSize);
        // A return of 0 counts as failure; the exception leaves the constructor, so getInstance
        // never stores an engine and the next call tries again.
        if (ret == 0) {
            sInitialized = false;
            throw new IllegalAccessException("error key");
        }
    }

    public void destroyEngine() {
        fras_destroy();
        // The guard keeps a stale engine from clearing a newer singleton; sInitialized is left as
        // it is.
        if (instance == this) {
            instance = null;
        }
    }

    static {
        try {
            System.loadLibrary("baihe");
            int res = nativeClassInit();
            // A positive result enables the engine, 0 logs expiry and disables it, and a negative
            // result leaves the default false without logging.
            if (res > 0) {
                sInitialized = true;
            }
            if (res == 0) {
                sInitialized = false;
                Log.d("fras-jni",
                        (("face recognition library is expired!").toString()));
            }

        } catch (UnsatisfiedLinkError e) {
            // A missing library is only logged, so class loading still succeeds and every gated
            // method then returns -1.
            Log.d("fras-jni",
                    (("face recognition library not found!").toString()));
        }
    }

    private native int fras_eye(byte[] data, int w, int h, int o, float  forehead, float lefteye,float righteye,float chin);
    private native int fras_mouth(byte[] data, int w, int h, int o, float nose, float mouth,float leftear,float rightear,float forhead,float neck,float cheekleft,float cheekright);
    private native int fras_nose(byte[] data, int w, int h, int dx, int dy, LandMarkResult result);
    private native int fras_landmarks(byte[] data, int w, int h, int o, LandMarkResult result);
    private native int fras_initialize(String cascade, String eye_landmark,
                                       String eye_status, String mouth_status, String nose_status, String oem_key, int framework_type, int face_size);
    private native void fras_destroy();

    private static native long fras_get_limit_time();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public int getMouthStatus(Bitmap bmp, int forward,
                                   float nose, float mouth,float leftear,float rightear,float forhead,float neck,float cheekleft,float cheekright) {
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }
        int[] pixels;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        pixels = new int[h * w];
        // Copies the whole bitmap as packed ARGB ints, row stride w, into a w*h array; a 640x480
        // bitmap needs 307,200 ints.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] yuv = convertToByteArray(pixels, w, h);
        return fras_mouth(yuv, w, h, forward,  nose,  mouth,leftear,rightear, forhead, neck,cheekleft,cheekright);
    }

    public int getNoseStatus(Bitmap bmp,int dx, int dy, LandMarkResult result){
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }
        int[] pixels;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        pixels = new int[h * w];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] yuv = convertToByteArray(pixels, w, h);
        return fras_nose(yuv,w,h,dx,dy,result);

    }

    // Converts ARGB pixels to 8-bit grayscale values.
    private byte[] convertToByteArray(int[] pixels, int w, int h) {
        byte[] grays = new byte[w * h];
        // Set as the alpha byte of the packed pixel built below.
        int alpha = 0xFF << 24;
        int index = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int R = (pixels[index] >> 16) & 0xff;
                int G = (pixels[index] >> 8) & 0xff;
                int B = pixels[index] & 0xff;
                // The weights sum to 1024, so the shift divides by 1024 and white (255,255,255)
                // gives 255; pure red gives 255*306 = 78030, and 78030 >> 10 = 76.
                int r = (R * 306 + G * 601 + B * 117) >> 10;

                // The byte cast that follows keeps only the low 8 bits, which equal the gray
                // value, so the alpha and upper channels never reach the array.
                r = (alpha) | (r << 16) | (r << 8) | r;
                byte g = (byte) r;
                grays[index] = g;
                index++;
            }
        }
        return grays;
    }

    /**
     * The buffer is handed to native code as given, with no conversion or length check against w
     * and h.
     */
    public int getNoseStatus(byte[] nv21,int w, int h,int dx, int dy, LandMarkResult result){
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }

        return fras_nose(nv21,w,h,dx,dy,result);
    }

    public int getLandMarks(byte[] nv21, int w, int h, LandMarkResult landmarks, int orientation) {
        // A string literal is interned, so this locks the same object as
        // LivenessHandle.getFaces(byte[]), and the two calls serialize with each other; the Bitmap
        // overload takes no lock.
        synchronized ("landmarks") {
            if (sInitialized) {
                return fras_landmarks(nv21,w,h,orientation,landmarks);
            } else {
                System.out.println("initialized failed");
                return -1;
            }
        }
    }

    public int getLandMarks(Bitmap bmp, LandMarkResult landmarks, int orientation) {
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }
        int rt = -1;
        int[] pixels;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        pixels = new int[h * w];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);

        byte[] grays = convertToByteArray(pixels, w, h);
        rt = fras_landmarks(grays, w, h, orientation,landmarks);
        return rt;
    }

    public int getEyeStatus(Bitmap bmp, int forward,
                               float forehead, float lefteye, float righteye, float chin) {
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }
        int[] pixels;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        pixels = new int[h * w];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] yuv = convertToByteArray(pixels, w, h);
        return fras_eye(yuv, w, h, forward,  forehead,  lefteye,righteye, chin);
    }


    /**
     * Same gate and native call as the Bitmap overload, but the caller supplies the frame bytes
     * and dimensions.
     */
    public int getEyeStatus(byte[] nv21, int w, int h, int forward,
                                   float forehead, float lefteye, float righteye, float chin) {
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }
        return fras_eye(nv21, w, h, forward, forehead, lefteye, righteye, chin);
    }

    public int getMouthStatus(byte[] nv21,int w, int h,int forward,
                                   float nose, float mouth,float leftear,float rightear,float forhead,float neck,float cheekleft,float cheekright){
        if (!sInitialized) {
            System.out.println("initialized failed");
            return -1;
        }
        return fras_mouth(nv21,w,h,forward,nose,mouth,leftear,rightear,forhead,neck,cheekleft,cheekright);
    }
}

/*
 * Wraps a native face detector that fills a single bounding box from a bitmap or a raw frame
 * buffer. A static block loads the library and sets sInitialized from native class setup.
 * getInstance builds one shared handle whose constructor runs native initialization with the model
 * and license paths. Both getFaces overloads return -1 while sInitialized is false; the Bitmap
 * overload converts pixels to gray bytes first.
 */
package com.brimero.baihe;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

@SuppressLint("SdCardPath")
public class LivenessHandle {
    /**
     * Static, so a failed handle_initialize disables detection for every later call, not just this
     * instance.
     */
    private static boolean sInitialized = false;
    private static LivenessHandle instance;
    private long detector = 0L;

    /**
     * Non-static inner class, so callers create it through a handle, as handle.new FaceResult(),
     * before passing it to native detection.
     */
    public class FaceResult {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    private static native int nativeClassInit();

    public static LivenessHandle getInstance(String modelPath, String licensePath, int frameworkType,int imageSize)
            throws IllegalAccessException {
        // Unsynchronized, and arguments are ignored once a handle exists until destroyEngine
        // clears it.
        if (instance == null) {
            instance = new LivenessHandle(modelPath, licensePath, frameworkType,imageSize);
        }
        return instance;
    }


    private LivenessHandle(String modelPath,String licensePath,int frameworkType,int imageSize)
            throws IllegalAccessException {
        initFaceHandle(modelPath, licensePath, frameworkType,imageSize);
    }

    private void initFaceHandle(String modelPath, String licensePath, int frameworkType,int imageSize)
            throws IllegalAccessException {
        int ret = handle_initialize(modelPath, licensePath, frameworkType,imageSize);
        // A return of 0 means failure; the exception leaves instance null so a later getInstance
        // retries.
        if (ret == 0) {
            sInitialized = false;
            throw new IllegalAccessException("error key");
        }
    }

    public void destroyEngine() {
        handle_destroy();
        if (instance == this) {
            instance = null;
        }
    }

    static {
        try {
            System.loadLibrary("handle");
            int res = nativeClassInit();
            // A positive result enables the handle, 0 logs expiry and disables it, and a negative
            // result leaves it false silently.
            if (res > 0) {
                sInitialized = true;
            }
            if (res == 0) {
                sInitialized = false;
                Log.d("handle-jni",
                        (("face recognition library is expired!").toString()));
            }

        } catch (UnsatisfiedLinkError e) {
            Log.d("handle-jni",
                    (("face recognition library not found!").toString()));
        }
    }

    private native int handle_initialize(String face_cascade,String oem_key,int framework_type,int face_size);
    private native int handle_detect(byte[] data, int w, int h,int o, FaceResult result);
    private native void handle_destroy();


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    // Converts ARGB pixels to 8-bit grayscale values.
    private byte[] convertToByteArray(int[] pixels, int w, int h) {
        byte[] grays = new byte[w * h];
        int alpha = 0xFF << 24;
        int index = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int R = (pixels[index] >> 16) & 0xff;
                int G = (pixels[index] >> 8) & 0xff;
                int B = pixels[index] & 0xff;
                // Weights sum to 1024, so white stays 255 and pure green gives 255*601 >> 10 =
                // 149.
                int r = (R * 306 + G * 601 + B * 117) >> 10;

                r = (alpha) | (r << 16) | (r << 8) | r;
                byte g = (byte) r;
                grays[index] = g;
                index++;
            }
        }
        return grays;
    }
    public int getFaces(Bitmap bmp, FaceResult result, int orientation) {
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
        // The native return value goes straight back to the caller; -1 appears only when the gate
        // fails before this call.
        rt = handle_detect(grays, w, h, orientation,result);
        return rt;
    }

    public int getFaces(byte[] nv21, int w, int h, FaceResult result, int orientation) {
        // The interned literal is the same lock as LivenessEngine.getLandMarks(byte[]), so the two
        // calls exclude each other.
        synchronized ("landmarks") {
            if (sInitialized) {
                return handle_detect(nv21,w,h,orientation,result);
            } else {
                System.out.println("initialized failed");
                return -1;
            }
        }
    }
}

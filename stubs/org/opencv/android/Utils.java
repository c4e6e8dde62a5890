// Stand-in for OpenCV's Android SDK class org.opencv.android.Utils, whose JNI can't load on this JVM:
// copies pixels between Android bitmaps (ARGB_8888) and 8-bit Mats in Java.
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as a CV_8UC4 RGBA matrix.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        checkConfig(bitmap);
        byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        mat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, pixels);
    }

    /**
     * Copies a 1-, 3- or 4-channel 8-bit mat (gray, RGB or RGBA) into a bitmap of the same size,
     * mutable or not.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        checkConfig(bitmap);
        if (mat.depth() != CvType.CV_8U || mat.cols() != bitmap.getWidth() || mat.rows() != bitmap.getHeight()) {
            throw new IllegalArgumentException("mat must be 8-bit and of the bitmap's size");
        }
        Mat rgba = new Mat();
        switch (mat.channels()) {
            case 1:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
                break;
            case 3:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
                break;
            case 4:
                mat.copyTo(rgba);
                break;
            default:
                throw new IllegalArgumentException("mat must have 1, 3 or 4 channels");
        }
        byte[] pixels = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, pixels);
        rgba.release();
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }

    private static void checkConfig(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap must be ARGB_8888");
        }
    }
}

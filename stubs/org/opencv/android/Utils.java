// Stand-in for OpenCV's Android Utils in pure Java: bytedeco's jar has this class, but its native
// half exists only on Android. Classes from stubs/ come first on the class path.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Copies an RGBA Mat (CV_8UC4) into a bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat.type() != CvType.CV_8UC4 || mat.cols() != bitmap.getWidth() || mat.rows() != bitmap.getHeight()) {
            throw new IllegalArgumentException("matToBitmap needs a CV_8UC4 Mat of the bitmap's size");
        }
        int width = mat.cols(), height = mat.rows();
        byte[] rgba = new byte[width * height * 4];
        mat.get(0, 0, rgba);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.argb(rgba[4 * i + 3] & 0xff, rgba[4 * i] & 0xff, rgba[4 * i + 1] & 0xff,
                    rgba[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}

// Stand-in for OpenCV's Android loader: on the JVM, OpenCV's native library comes from bytedeco's
// OpenCV packages, whose Loader unpacks and loads the one built for this machine.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;

public class OpenCVLoader {
    /** Loads OpenCV's native library; false when it cannot be loaded. */
    public static boolean initDebug() {
        try {
            Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}

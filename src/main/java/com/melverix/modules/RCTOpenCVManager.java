package com.melverix.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import org.opencv.android.OpenCVLoader;

/**
 * Loads OpenCV's native library when React Native creates the module, before the scan view runs.
 */
public class RCTOpenCVManager extends ReactContextBaseJavaModule {

    RCTOpenCVManager(ReactApplicationContext context) {
        super(context);
        OpenCVLoader.initDebug();
    }

    @Override
    public String getName() {
        return "RCTOpenCVManager";
    }
}

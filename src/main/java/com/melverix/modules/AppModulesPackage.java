/*
 * Registers the app's native bridge modules and its single view manager with React Native. The
 * runtime calls createNativeModules and createViewManagers with the shared
 * ReactApplicationContext, and each object built here keeps that context for its own work.
 */
package com.melverix.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.melverix.push.RCTPushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppModulesPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A fixed-size list holding one view manager, which is built with the same context as the
        // modules.
        return Arrays.<ViewManager>asList(new RNTDocumentScanViewManager(reactContext));
    }

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // JavaScript reaches each module by the string its getName returns, such as
        // "InstallAPKManager".
        modules.add(new BackHomeManager(reactContext));
        modules.add(new InstallAPKManager(reactContext));
        modules.add(new RCTShareManager(reactContext));
        modules.add(new RCTImageCropManager(reactContext));
        modules.add(new RCTFilesManager(reactContext));
        modules.add(new RCTOpenCVManager(reactContext));
        modules.add(new RCTPushManager(reactContext));
        return modules;
    }

}

// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one ReactApplicationContext and creates every package's modules and view managers in
 * it, kept by getName: what JavaScript reaches.
 */
public class ReactInstanceManager {
    private final ReactApplicationContext mContext;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mContext)) {
                mModules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(mContext)) {
                mViewManagers.put(viewManager.getName(), viewManager);
            }
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mContext;
    }

    public Map<String, NativeModule> getNativeModules() {
        return mModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return mViewManagers;
    }

    public void onHostResume(Activity activity) {
        mContext.onHostResume(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}

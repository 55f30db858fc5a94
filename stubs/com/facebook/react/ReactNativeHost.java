// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the app's one ReactInstanceManager, built on first use from getPackages. */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }
}

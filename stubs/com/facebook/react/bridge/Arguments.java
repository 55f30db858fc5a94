// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}

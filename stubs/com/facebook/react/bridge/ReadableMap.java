// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map passed between JavaScript and native code; a plain Java map underneath. */
public class ReadableMap {
    protected final HashMap<String, Object> mMap = new HashMap<>();

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }
}

// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ReadableArray {
    public WritableArray() {
        super(new ArrayList<>());
    }

    public void pushMap(ReadableMap map) {
        mList.add(map);
    }
}

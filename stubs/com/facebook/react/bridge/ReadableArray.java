// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array passed between JavaScript and native code; a plain Java list underneath. */
public class ReadableArray {
    protected final ArrayList<Object> mList;

    public ReadableArray(List<?> values) {
        mList = new ArrayList<>(values);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(mList);
    }
}

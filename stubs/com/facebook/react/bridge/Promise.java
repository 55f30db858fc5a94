// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react.bridge;

/** The JavaScript promise a module method settles. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}

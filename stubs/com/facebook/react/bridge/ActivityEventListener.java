// Stand-in for React Native (its bridge needs a JNI library built for Android devices, so it
// cannot run on the JVM): only the members this app and its start call.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

/*
 * Native module, named BackHomeManager on the JavaScript side, whose one method sends the user to
 * the launcher by starting the home intent from the application context.
 */
package com.melverix.modules;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BackHomeManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext _context = null;
    BackHomeManager(ReactApplicationContext context) {
        super(context);
        _context = context;
    }

    @Override
    public String getName() {
        return "BackHomeManager";
    }

    /**
     * Shows the home screen; the app keeps running behind it.
     */
    @ReactMethod
    public void backHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The application context is not an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }
}

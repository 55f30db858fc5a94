/*
 * Bridges push-click results from native code to React Native JavaScript. setPushClickedResult
 * saves the result string and the current time in default SharedPreferences, then emits a device
 * event named after the result key. JavaScript can call getPushClickedResultKey to learn that
 * event name and getPushClickedResult to read the stored value and clear it. All members share the
 * static moduleCtx, which the constructor sets; until then, events are not emitted.
 */
package com.melverix.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Date;

public class RCTPushManager extends ReactContextBaseJavaModule {

    /**
     * Static so the static setter, called from an activity, can reach the bridge; it stays null
     * until a module instance is constructed.
     */
    private static ReactApplicationContext moduleCtx = null;

    private static final String pushClickedResultKey = "pushClickedResult";
    private static final String pushClickedTimeKey = "xgPushClickedResult_time";

    public RCTPushManager(ReactApplicationContext reactContext) {
        super(reactContext);
        moduleCtx = reactContext;
    }

    @Override
    public String getName() {
        return "RCTPushManager";
    }

    @ReactMethod
    public void getPushClickedResultKey(Promise promise) {
        promise.resolve(pushClickedResultKey);
    }

    @ReactMethod
    public void getPushClickedResult(Promise promise) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(moduleCtx);
        String lastPushClickedResult = prefs.getString(pushClickedResultKey, "");
        long lastPushClickedResultTime = prefs.getLong(pushClickedTimeKey, 0L);
        Date now = new Date();
        // Results older than five minutes are discarded
        if ((now.getTime() - lastPushClickedResultTime) > 1000*60*5) {
            lastPushClickedResult = "";
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Only the string is cleared, so each stored result is returned at most once.
        editor.putString(pushClickedResultKey, "");
        editor.apply();

        promise.resolve(lastPushClickedResult);
    }

    static void setPushClickedResult(String pushClickedResult, Context ctx) {
        // A null ctx falls back to the module context.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx == null ? moduleCtx : ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pushClickedResultKey, pushClickedResult);
        editor.putLong(pushClickedTimeKey, (new Date()).getTime());
        editor.apply();
        emitDeviceEventEmitter();
    }

    private static void emitDeviceEventEmitter() {
        if (moduleCtx != null) {
            // The event carries no payload, so listeners must call getPushClickedResult to fetch
            // the value.
            moduleCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(pushClickedResultKey, null);
        }
    }
}

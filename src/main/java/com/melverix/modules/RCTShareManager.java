/*
 * Native module, named RCTShareManager on the JavaScript side, that shares a local file by path.
 * It turns the path into a content URI through FileProvider, wraps an ACTION_SEND intent in the
 * system chooser and starts it from the application context.
 */
package com.melverix.modules;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class RCTShareManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext _context = null;
    RCTShareManager(ReactApplicationContext context) {
        super(context);
        _context = context;
    }

    @Override
    public String getName() {
        return "RCTShareManager";
    }

    /**
     * Opens the system share sheet for the file, which other apps read through the app's
     * FileProvider.
     */
    @ReactMethod
    public void share(String path) {
        // The authority is the package name plus ".fileProvider" and must match a declared
        // FileProvider; getUriForFile throws IllegalArgumentException when the file lies outside
        // that provider's configured roots.
        Uri uri = FileProvider.getUriForFile(_context, _context.getPackageName() + ".fileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A wildcard MIME type offers every app that accepts ACTION_SEND, whatever the file's
        // kind.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // The chooser also carries the read grant, and it needs NEW_TASK because it starts from
        // the application context, not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        _context.startActivity(chooser);
    }
}

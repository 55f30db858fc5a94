/*
 * Hands an APK file at a local path to the system package installer by starting an ACTION_VIEW
 * activity for it from the application context, with a FileProvider content URI on Android 7.0 and
 * later and a plain file URI before that.
 */
package com.melverix.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class InstallAPKManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext _context = null;
    InstallAPKManager(ReactApplicationContext context) {
        super(context);
        _context = context;
    }

    @Override
    public String getName() {
        return "InstallAPKManager";
    }
    /**
     * Despite its name, uri is used as a file-system path: both branches wrap it in new File, so a
     * value like "/sdcard/app.apk" works as given.
     */
    @ReactMethod
    public void install(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on an application
        // context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri intentUri;
        //版本在7.0以上是不能直接通过uri访问的
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileProvider", so it must match a
            // FileProvider declared with that authority, and the file must lie under one of its
            // configured roots or getUriForFile throws IllegalArgumentException.
            intentUri = FileProvider.getUriForFile(_context, _context.getPackageName() + ".fileProvider", new File(uri));
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            intentUri = Uri.fromFile(new File(uri));
        }
        intent.setDataAndType(intentUri, "application/vnd.android.package-archive");
        _context.startActivity(intent);
    }
}

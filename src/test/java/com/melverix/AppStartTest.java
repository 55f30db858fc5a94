/*
 * Robolectric tests that launch MainActivity and check what its React instance exposes to
 * JavaScript. They check the exact native module names in order and the command set of the
 * RNTDocumentScanView manager. They also check that WXEntryActivity is exported and still open
 * after launch.
 */
package com.melverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ViewManager;
import com.melverix.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The app's start: what JavaScript reaches once Android has launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startGivesJavaScriptEveryModuleAndTheScanView() {
        // setup() drives the activity through create, start and resume, which builds the React
        // instance.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager reactInstanceManager = activity.getReactInstanceManager();
        ViewManager scanView = reactInstanceManager.getViewManagers().get("RNTDocumentScanView");
        // The printed keys show what was actually registered when an assertion below fails.
        System.out.println("Native modules: " + reactInstanceManager.getNativeModules().keySet());
        System.out.println("View managers: " + reactInstanceManager.getViewManagers().keySet());
        System.out.println("RNTDocumentScanView commands: " + scanView.getCommandsMap());

        // Comparing as a list also checks the order in which getNativeModules yields the names.
        assertEquals(Arrays.asList("BackHomeManager", "InstallAPKManager", "RCTShareManager",
                "RCTImageCropManager", "RCTFilesManager", "RCTOpenCVManager", "RCTPushManager"),
                new ArrayList<>(reactInstanceManager.getNativeModules().keySet()));
        // Compared as sets, so only the command names matter, not their order.
        assertEquals(new HashSet<>(Arrays.asList("startScan", "stopScan", "takePictureAsync", "openFlashMode",
                "closeFlashMode")), scanView.getCommandsMap().keySet());
    }

    @Test
    public void weChatEntryIsExportedAndStarts() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0);
        assertTrue(info.exported);
        // isFinishing being false means the activity did not close itself during setup.
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}

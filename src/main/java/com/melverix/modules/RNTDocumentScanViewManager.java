/*
 * Exposes the scan view to React Native under the name RNTDocumentScanView, creating one view per
 * instance. It maps five JavaScript command names to integer IDs, routes each ID to the matching
 * view method, and registers onScanSuccess as a bubbling event so the event sent by the view
 * reaches the JavaScript prop of the same name.
 */
package com.melverix.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RNTDocumentScanViewManager extends SimpleViewManager<RNTDocumentScanView> {

    public static final String REACT_CLASS = "RNTDocumentScanView";

    private static final int openFlashMode = 8;
    private static final int stopScan = 4;
    private static final int takePictureAsync = 6;
    private static final int closeFlashMode = 10;
    private static final int startScan = 2;

    ReactApplicationContext mCallerContext;

    public RNTDocumentScanViewManager(ReactApplicationContext reactContext) {
        super();
        this.mCallerContext = reactContext;
    }


    /**
     * The IDs are the even numbers 2 to 10; receiveCommand has to compare against these same
     * constants.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("startScan", startScan, "stopScan", stopScan, "takePictureAsync", takePictureAsync,
                "openFlashMode", openFlashMode, "closeFlashMode", closeFlashMode);
    }

    /**
     * An ID outside the map matches no branch and is ignored; args is not read.
     */
    @Override
    public void receiveCommand(@Nonnull RNTDocumentScanView root, int commandId, @Nullable ReadableArray args) {
        if (commandId == startScan) {
            root.startScan();
        } else if (commandId == stopScan) {
            root.stopScan();
        } else if (commandId == takePictureAsync) {
            root.takePictureAsync();
        } else if (commandId == openFlashMode) {
            root.openFlashMode();
        } else if (commandId == closeFlashMode) {
            root.closeFlashMode();
        }
    }

    /**
     * The registration name must equal the event name the view passes to receiveEvent.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder().put("onScanSuccess", MapBuilder.of("phasedRegistrationNames", MapBuilder.of(
                "bubbled", "onScanSuccess"))).build();
    }

    @Override
    protected RNTDocumentScanView createViewInstance(ThemedReactContext context) {
        return new RNTDocumentScanView(context);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }


}

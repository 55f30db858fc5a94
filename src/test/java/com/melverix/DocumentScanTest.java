/*
 * Drives the document scan view the way JavaScript does, under Robolectric. Before each test it
 * registers a back camera with ShadowCamera, builds MainActivity, creates the view through its
 * manager and fires surfaceCreated by hand so the camera can open. Each test then sends commands
 * by name and feeds synthetic NV21 frames through the shadow camera's preview callback. Results
 * are read back from the JS calls recorded on the React context, keeping only onScanSuccess
 * events.
 */
package com.melverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.melverix.modules.RNJavaCameraView;
import com.melverix.modules.RNTDocumentScanView;
import com.melverix.modules.RNTDocumentScanViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The scan view as JavaScript drives it, fed with NV21 frames through the camera. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {
    /**
     * Size the synthetic frames are built for; the saved images are expected to match it.
     */
    private static final int W = 640, H = 480;
    private ReactInstanceManager reactInstanceManager;
    private RNTDocumentScanViewManager manager;
    private RNTDocumentScanView view;
    private RNJavaCameraView cameraView;

    @Before
    public void startApp() {
        // Registers camera 0 as back-facing, so a lookup for the back camera finds index 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactInstanceManager = activity.getReactInstanceManager();
        manager = (RNTDocumentScanViewManager) reactInstanceManager.getViewManagers().get("RNTDocumentScanView");
        view = manager.createView(new ThemedReactContext(reactInstanceManager.getCurrentReactContext(), activity));
        // Reaches the camera view as the first child of the scan view's first child, so this test
        // depends on that layout.
        cameraView = (RNJavaCameraView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        // Robolectric's fake holder creates no surface itself; calling surfaceCreated on every
        // registered callback marks the surface as existing, which the camera needs before it will
        // open.
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraView.getHolder());
        }
    }

    private void command(String name) {
        // Looks up the command id by name; none of these commands take arguments, hence null.
        manager.receiveCommand(view, manager.getCommandsMap().get(name), null);
    }

    private Camera camera() {
        // Reads the private field afresh each time, because stopScan nulls it and a later
        // startScan opens a new camera.
        return ReflectionHelpers.getField(cameraView, "mCamera");
    }

    /** An NV21 frame: dark, with a bright quadrilateral when corners are given. */
    private static byte[] frame(Point... corners) {
        // A 720-row buffer: 128 leaves the chroma rows neutral, the Y plane is set dark at 90 and
        // the document is filled bright at 230.
        Mat yuv = new Mat(H * 3 / 2, W, CvType.CV_8UC1, new Scalar(128));
        yuv.submat(0, H, 0, W).setTo(new Scalar(90));
        if (corners.length > 0) {
            Imgproc.fillConvexPoly(yuv.submat(0, H, 0, W), new MatOfPoint(corners), new Scalar(230));
        }
        // 640 * 480 * 3 / 2 = 460800 bytes, the whole NV21 buffer copied out of the Mat.
        byte[] bytes = new byte[W * H * 3 / 2];
        yuv.get(0, 0, bytes);
        return bytes;
    }

    private List<HashMap<String, Object>> scans() {
        List<HashMap<String, Object>> scans = new ArrayList<>();
        for (Object[] call : reactInstanceManager.getCurrentReactContext().getJSCalls()) {
            // The code reads call[1] as the JS method name and call[2] as its arguments, where
            // argument 1 is the event name and argument 2 the payload whose "data" map holds the
            // scan.
            if ("receiveEvent".equals(call[1]) && "onScanSuccess".equals(((Object[]) call[2])[1])) {
                scans.add(((ReadableMap) ((WritableMap) ((Object[]) call[2])[2]).toHashMap().get("data")).toHashMap());
            }
        }
        return scans;
    }

    @Test
    public void startFlashAndStopDriveTheBackCamera() {
        command("startScan");
        Camera camera = camera();
        // startScan alone opens the camera and starts the preview.
        assertTrue(shadowOf(camera).isPreviewing());
        command("openFlashMode");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        command("closeFlashMode");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        command("openFlashMode");
        command("stopScan");
        assertTrue(shadowOf(camera).isReleased());
        // The torch was left on before stopScan, so this shows that stopping also switches the
        // flash off.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void takePictureSavesTheNextFrameAndIsDroppedWhileStopped() {
        command("startScan");
        command("takePictureAsync");
        // A frame with no document is still saved whole, so takePictureAsync does not wait for a
        // detection.
        shadowOf(camera()).invokePreviewCallback(frame());
        List<HashMap<String, Object>> scans = scans();
        assertEquals(1, scans.size());
        File file = new File((String) scans.get(0).get("path"));
        assertEquals(file.getName(), scans.get(0).get("name"));
        // The file lands in the app's files directory, and "name" is its file name.
        assertEquals(cameraView.getContext().getFilesDir(), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(W, saved.getWidth());
        assertEquals(H, saved.getHeight());
        // Numbers in the event map arrive as doubles.
        assertEquals(640.0, scans.get(0).get("width"));
        assertEquals(480.0, scans.get(0).get("height"));

        // A takePictureAsync sent while stopped is not kept for the next start: the frame after
        // restarting adds no second scan.
        command("stopScan");
        command("takePictureAsync");
        command("startScan");
        shadowOf(camera()).invokePreviewCallback(frame());
        assertEquals(1, scans().size());
    }

    @Test
    public void documentHeldStillIsSavedOnceAsAPerspectiveCorrectedCrop() {
        command("startScan");
        // Corners run clockwise from top-left; the quadrilateral is slightly skewed, so the crop
        // needs a perspective warp.
        Point[] corners = {new Point(120, 90), new Point(520, 100), new Point(500, 400), new Point(140, 380)};
        for (int i = 0; i < 10; i++) {
            shadowOf(camera()).invokePreviewCallback(frame(corners));
        }
        // Ten identical frames are not enough to trigger an automatic save.
        assertTrue(scans().isEmpty());
        for (int i = 0; i < 6; i++) {
            shadowOf(camera()).invokePreviewCallback(frame(corners));
        }
        List<HashMap<String, Object>> scans = scans();
        // Six more steady frames give exactly one save, not one per frame.
        assertEquals(1, scans.size());
        // As wide as the frame; height from the shorter left/right side over the shorter top/bottom.
        double expectedHeight = Math.hypot(20, 290) / Math.hypot(360, 20) * W;
        assertEquals(640.0, scans.get(0).get("width"));
        assertEquals(expectedHeight, (Double) scans.get(0).get("height"), 15);
        Bitmap crop = BitmapFactory.decodeFile((String) scans.get(0).get("path"));
        assertEquals(W, crop.getWidth());
        // The centre of the crop falls inside the bright filled quadrilateral.
        assertTrue(Color.red(crop.getPixel(W / 2, crop.getHeight() / 2)) > 200);
        // The outline and corner circles drawn on the preview (black once saved) stay out of the scan.
        for (int y = 0; y < crop.getHeight(); y++) {
            for (int x = 0; x < W; x++) {
                assertTrue(Color.green(crop.getPixel(x, y)) > 40);
            }
        }
    }

    @Test
    public void cornersMovingMoreThanTenPixelsSaveNothing() {
        command("startScan");
        for (int i = 0; i < 30; i++) {
            // Every other frame moves all four corners 20 pixels right, so over 30 frames the
            // corners never stay still long enough to save.
            int shift = i % 2 * 20;
            shadowOf(camera()).invokePreviewCallback(frame(new Point(120 + shift, 90), new Point(520 + shift, 100),
                    new Point(500 + shift, 400), new Point(140 + shift, 380)));
        }
        assertTrue(scans().isEmpty());
    }
}

/*
 * Opens a camera through the legacy android.hardware.Camera API and picks its largest preview
 * size. It copies each preview buffer into one reused Mat and passes the shared mFrame object to
 * the base class, which runs the listener and draws the result. The base class's state checks call
 * connectCamera and disconnectCamera. changeFlashMode acts only while a camera is open.
 */
package com.melverix.modules;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.IOException;

/**
 * Camera view over android.hardware.Camera: takes the preview's NV21 frames and serves them as an
 * RGBA Mat and a gray Mat (the Y plane).
 */
public class RNJavaCameraView extends RNCameraBridgeViewBase implements Camera.PreviewCallback {

    private Camera mCamera;
    /**
     * Sized in connectCamera; overwritten by every preview frame, so a Mat taken from mFrame is
     * only valid until the next frame.
     */
    private Mat mYuvFrame;
    private final Mat mRgba = new Mat();

    private final CvCameraViewFrame mFrame = new CvCameraViewFrame() {
        @Override
        public Mat rgba() {
            // Converts again on every call, writing into the one mRgba, so a listener that calls
            // rgba() twice pays twice and gets the same object.
            Imgproc.cvtColor(mYuvFrame, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
            return mRgba;
        }

        @Override
        public Mat gray() {
            // The first mFrameHeight rows of an NV21 buffer are the full-size Y plane; submat
            // shares those bytes instead of copying.
            return mYuvFrame.submat(0, mFrameHeight, 0, mFrameWidth);
        }
    };

    public RNJavaCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    @Override
    protected boolean connectCamera() {
        int cameraId = mCameraIndex;
        // The CAMERA_ID_BACK sentinel becomes the index of the first back-facing camera; the loop
        // stops once cameraId is non-negative and leaves -1 when none is found.
        if (cameraId == CAMERA_ID_BACK) {
            cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
        }
        if (cameraId < 0) {
            return false;
        }
        try {
            mCamera = Camera.open(cameraId);
            // The largest preview size gives the detector the most detail.
            Camera.Parameters params = mCamera.getParameters();
            // Keeps the largest area, with ties going to the earlier entry: 1280x720 (921600)
            // beats 640x480 (307200).
            Camera.Size size = params.getSupportedPreviewSizes().get(0);
            for (Camera.Size candidate : params.getSupportedPreviewSizes()) {
                if (candidate.width * candidate.height > size.width * size.height) {
                    size = candidate;
                }
            }
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize(size.width, size.height);
            mCamera.setParameters(params);
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            // NV21 stores the Y plane and then half-height interleaved VU rows, so 640x480 needs
            // 480 + 240 = 720 rows of 640 bytes, 460800 in all.
            mYuvFrame = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            return true;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            // Releases a camera that opened but failed a later step, so a later connect can open
            // it again.
            disconnectCamera();
            return false;
        }
    }

    @Override
    protected void disconnectCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            // Nulling the field makes changeFlashMode and a repeated disconnect do nothing.
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Copies the whole preview buffer from row 0, which fills mYuvFrame exactly for the
        // preview size set above.
        mYuvFrame.put(0, 0, data);
        deliverAndDrawFrame(mFrame);
    }

    /** Sets the open camera's flash to torch or off. */
    public void changeFlashMode(boolean on) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            // Torch keeps the light on for the whole preview rather than firing only at capture.
            params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
        }
    }
}

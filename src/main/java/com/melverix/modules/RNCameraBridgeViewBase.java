package com.melverix.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * A camera preview surface that hands each camera frame to a listener and draws the Mat the
 * listener returns. The camera is open only while the surface exists, the view is enabled and
 * camera permission is granted.
 */
public abstract class RNCameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {

    /** Camera id that asks for the back camera. */
    public static final int CAMERA_ID_BACK = 99;

    protected final int mCameraIndex;
    protected int mFrameWidth;
    protected int mFrameHeight;
    boolean mEnabled;
    private boolean mSurfaceExist;
    private boolean mCameraPermissionGranted;
    private boolean mStarted;
    private CvCameraViewListener2 mListener;
    private Bitmap mCacheBitmap;

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }

    public RNCameraBridgeViewBase(Context context, int cameraId) {
        super(context);
        mCameraIndex = cameraId;
        getHolder().addCallback(this);
    }

    public void setCameraPermissionGranted() {
        mCameraPermissionGranted = true;
        checkCurrentState();
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void enableView() {
        mEnabled = true;
        checkCurrentState();
    }

    public void disableView() {
        mEnabled = false;
        checkCurrentState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceExist = true;
        checkCurrentState();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceExist = false;
        checkCurrentState();
    }

    private void checkCurrentState() {
        boolean run = mEnabled && mSurfaceExist && mCameraPermissionGranted;
        if (run && !mStarted) {
            mStarted = connectCamera();
            if (mStarted && mListener != null) {
                mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
            }
        } else if (!run && mStarted) {
            mStarted = false;
            disconnectCamera();
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    /** Passes the frame to the listener and draws what it returns, when a canvas is there. */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        Canvas canvas = modified == null ? null : getHolder().lockCanvas();
        if (canvas != null) {
            if (mCacheBitmap == null || mCacheBitmap.getWidth() != modified.cols()
                    || mCacheBitmap.getHeight() != modified.rows()) {
                mCacheBitmap = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
            }
            Utils.matToBitmap(modified, mCacheBitmap);
            canvas.drawBitmap(mCacheBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /** Opens the camera and starts its frames; false when no camera could be opened. */
    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();
}

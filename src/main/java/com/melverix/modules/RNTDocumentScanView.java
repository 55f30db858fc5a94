/*
 * Hosts a back-camera preview and turns its frames into document scans. The frame listener blurs,
 * dilates and edge-detects the gray image, picks the large contour nearest the centre, reduces it
 * to one corner per quadrant, and compares those corners with the previous frame's. Matching
 * detections raise stableCount through stable(), while a moved corner or one second without a
 * stable detection resets it. Above 5 the outline is drawn on the preview; above 10 the unmarked
 * frame is warped into a rectangle and passed to saveImage, which writes a JPEG and reports it to
 * JavaScript as onScanSuccess. takePictureAsync instead makes the next frame be saved whole, and
 * the remaining methods start and stop the camera view or switch its flash.
 */
package com.melverix.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class RNTDocumentScanView extends LinearLayout {
    private RNJavaCameraView cameraView;
    /**
     * Number of consecutive detections whose corners stayed within 10 px of the previous ones;
     * cancelStable sets it back to 0, either when a corner moves or when runnable fires.
     */
    private int stableCount;
    /**
     * Last detected corners in the order left-top, left-bottom, right-top, right-bottom; once any
     * detection has happened it holds exactly four points, because it is cleared only right before
     * being refilled.
     */
    private List<Point> stable_point = new ArrayList<>();
    /**
     * Bound to the thread that constructs the view; stable() reposts runnable here so that
     * stableCount drops to 0 one second after the last stable detection.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cancelStable();
        }
    };
    /**
     * takePicture is a one-shot request consumed by the next frame; isScreenshot blocks automatic
     * scans until a timer clears it 10 s after a scan.
     */
    private boolean takePicture, isScreenshot;

    public RNTDocumentScanView(ThemedReactContext context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        cameraView = new RNJavaCameraView(context, RNCameraBridgeViewBase.CAMERA_ID_BACK);
        LayoutParams cameraViewParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        cameraView.setLayoutParams(cameraViewParam);
        cameraView.setVisibility(SurfaceView.VISIBLE);
        cameraView.setCameraPermissionGranted();

        cameraView.setCvCameraViewListener(new RNCameraBridgeViewBase.CvCameraViewListener2() {
            /** The frame before the outline and corner marks are drawn on rgba for the preview. */
            private final Mat frame = new Mat();

            @Override
            public void onCameraViewStarted(int width, int height) {

            }

            @Override
            public void onCameraViewStopped() {

            }

            @Override
            public Mat onCameraFrame(RNCameraBridgeViewBase.CvCameraViewFrame inputFrame) {
                Mat rgba = inputFrame.rgba();

                // A pending manual capture skips detection and saves this frame before anything is
                // drawn on it; the flag is cleared first so only one frame is saved per request.
                if (takePicture) {
                    takePicture = false;
                    saveImage(rgba);
                    return rgba;
                }
                // A scan is cut from this unmarked copy.
                rgba.copyTo(frame);

                // Frame size in pixels; the size filter, the border margin and the centre distance
                // below are all measured against it.
                double width = rgba.size().width, height = rgba.size().height;
                Mat gray = inputFrame.gray(), blurred = new Mat(), dilate, canny, hierarchy = new Mat();
                List<MatOfPoint> contours = new ArrayList<>(), contours2 = new ArrayList<>(), temp_contours =
                        new ArrayList<>();
                // A 3x3 Gaussian blur suppresses pixel noise before edges are searched.
                Imgproc.GaussianBlur(gray, blurred, new Size(3, 3), 0, 0);

                // Dilating with a 10x10 rectangle replaces each pixel by its neighbourhood
                // maximum, so detail smaller than the kernel fades before Canny runs.
                Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(10, 10));
                // dilate and canny are the same Mat as blurred, so the blur, dilate and Canny steps
                // each overwrite the previous result in place.
                dilate = blurred;
                Imgproc.dilate(blurred, dilate, element);

                canny = dilate;
                // Canny keeps edges with a gradient above 150 plus connected ones above 50;
                // RETR_LIST returns every contour without nesting, and CHAIN_APPROX_SIMPLE keeps
                // only the endpoints of straight runs.
                Imgproc.Canny(dilate, canny, 50, 150);
                Imgproc.findContours(canny, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);


                // A contour is a candidate only if its minimum-area rectangle exceeds a third of
                // the frame on both sides; for a 640x480 frame that means more than about 213.3 by
                // 160 px.
                for (int i = 0; i < contours.size(); i++) {
                    MatOfPoint2f matOfPoint2f = new MatOfPoint2f(contours.get(i).toArray());
                    RotatedRect rec = Imgproc.minAreaRect(matOfPoint2f);
                    if (rec.size.width > width / 3 && rec.size.height > height / 3) {
                        contours2.add(contours.get(i));
                    }
                }
                if (contours2.size() > 1) { // keep only the contour closest to the frame centre

                    int min = 0;
                    // width + height exceeds any distance between two points inside the frame, so
                    // the first candidate always sets min.
                    double min_dist = width + height;
                    for (int i = 0; i < contours2.size(); i++) {
                        MatOfPoint2f matOfPoint2f = new MatOfPoint2f(contours2.get(i).toArray());
                        RotatedRect rec = Imgproc.minAreaRect(matOfPoint2f);
                        double dist = Math.sqrt(Math.pow(rec.center.x - width / 2, 2) + Math.pow(rec.center.y - height / 2, 2));
                        if (dist < min_dist) {
                            min_dist = dist;
                            min = i;
                        }
                    }
                    // Replacing the list leaves contours2 with exactly one entry.
                    temp_contours.add(contours2.get(min));
                    contours2 = temp_contours;
                }


                if (contours2.size() > 0) {
                    // The rectangle's centre splits the approximated vertices into four quadrants.
                    MatOfPoint2f matOfPoint2f = new MatOfPoint2f(contours2.get(0).toArray());
                    RotatedRect rec = Imgproc.minAreaRect(matOfPoint2f);
                    MatOfPoint2f approx = new MatOfPoint2f();
                    MatOfPoint2f LeftTop = new MatOfPoint2f();
                    MatOfPoint2f LeftBottom = new MatOfPoint2f();
                    MatOfPoint2f RightTop = new MatOfPoint2f();
                    MatOfPoint2f RightBottom = new MatOfPoint2f();

                    // The tolerance is 2% of the closed perimeter, so a 1000 px outline is
                    // simplified with a 20 px tolerance.
                    double eps = 0.02 * Imgproc.arcLength(new MatOfPoint2f((contours2.get(0).toArray())), true);
                    Imgproc.approxPolyDP(new MatOfPoint2f(contours2.get(0).toArray()), approx, eps, true);
                    for (int i = 0; i < approx.toList().size(); i++) {
                        Point point1 = approx.toList().get(i);
                        // Vertices left of the centre go to LeftTop or LeftBottom and the rest to
                        // RightTop or RightBottom. Vertices within 5 px of any frame edge are
                        // dropped, and a vertex within 10 px of one already kept in its quadrant
                        // is skipped. Each accepted vertex is marked with a circle on the preview.
                        if (point1.x < rec.center.x) {
                            if (point1.x > 5 && point1.x < width - 5 && point1.y > 5 && point1.y < height - 5) {
                                if (point1.y < rec.center.y) {
                                    List<Point> temp = LeftTop.toList();
                                    if (!hasPointNear(point1, temp)) {
                                        List<Point> temp2 = new ArrayList<>();
                                        temp2.addAll(temp);
                                        temp2.add(point1);
                                        LeftTop.fromList(temp2);
                                        Imgproc.circle(rgba, point1, 10, new Scalar(255));
                                    }

                                } else {
                                    List<Point> temp = LeftBottom.toList();
                                    if (!hasPointNear(point1, temp)) {
                                        List<Point> temp2 = new ArrayList<>();
                                        temp2.addAll(temp);
                                        temp2.add(point1);
                                        LeftBottom.fromList(temp2);
                                        Imgproc.circle(rgba, point1, 10, new Scalar(255));
                                    }

                                }
                            }

                        } else {
                            if (point1.x > 5 && point1.x < width - 5 && point1.y > 5 && point1.y < height - 5) {
                                if (point1.y < rec.center.y) {
                                    List<Point> temp = RightTop.toList();
                                    if (!hasPointNear(point1, temp)) {
                                        List<Point> temp2 = new ArrayList<>();
                                        temp2.addAll(temp);
                                        temp2.add(point1);
                                        RightTop.fromList(temp2);
                                        Imgproc.circle(rgba, point1, 10, new Scalar(255));
                                    }

                                } else {
                                    List<Point> temp = RightBottom.toList();
                                    if (!hasPointNear(point1, temp)) {
                                        List<Point> temp2 = new ArrayList<>();
                                        temp2.addAll(temp);
                                        temp2.add(point1);
                                        RightBottom.fromList(temp2);
                                        Imgproc.circle(rgba, point1, 10, new Scalar(255));
                                    }

                                }
                            }
                        }

                    }
                    List<Point> LeftTop2 = LeftTop.toList(),
                            LeftBottom2 = LeftBottom.toList(),
                            RightTop2 = RightTop.toList(),
                            RightBottom2 = RightBottom.toList();
                    // nCont counts the quadrants that hold exactly one vertex; four means the
                    // corners are unambiguous.
                    int nCont = (LeftTop2.size() == 1 ? 1 : 0) + (LeftBottom2.size() == 1 ? 1 : 0) + (RightTop2.size() == 1 ? 1 : 0) + (RightBottom2.size() == 1 ? 1 : 0);
                    // Otherwise every combination of one vertex per quadrant is tested. Because
                    // fromArray overwrites, the last passing combination in loop order is kept. If
                    // any quadrant is empty or no combination passes, all four lists come back
                    // empty and the recount below gives 0.
                    if (nCont != 4) {
                        MatOfPoint2f LeftTop3 = new MatOfPoint2f(),
                                LeftBottom3 = new MatOfPoint2f(),
                                RightTop3 = new MatOfPoint2f(),
                                RightBottom3 = new MatOfPoint2f();

                        for (int i = 0; i < LeftTop2.size(); i++) {
                            Point leftTop = LeftTop2.get(i);
                            for (int j = 0; j < LeftBottom2.size(); j++) {
                                Point leftBottom = LeftBottom2.get(j);
                                for (int k = 0; k < RightTop2.size(); k++) {
                                    Point rightTop = RightTop2.get(k);
                                    for (int l = 0; l < RightBottom2.size(); l++) {
                                        Point rightBottom = RightBottom2.get(l);

                                        double leftSide = Math.sqrt(Math.pow(leftTop.x - leftBottom.x, 2) + Math.pow(leftTop.y - leftBottom.y, 2)),
                                                rightSide = Math.sqrt(Math.pow(rightTop.x - rightBottom.x, 2) + Math.pow(rightTop.y - rightBottom.y, 2)),
                                                topSide = Math.sqrt(Math.pow(leftTop.x - rightTop.x, 2) + Math.pow(leftTop.y - rightTop.y, 2)),
                                                bottomSide = Math.sqrt(Math.pow(leftBottom.x - rightBottom.x, 2) + Math.pow(leftBottom.y - rightBottom.y, 2)),
                                                diagonal = Math.sqrt(Math.pow(leftTop.x - rightBottom.x, 2) + Math.pow(leftTop.y - rightBottom.y, 2)),
                                                otherDiagonal = Math.sqrt(Math.pow(leftBottom.x - rightTop.x, 2) + Math.pow(leftBottom.y - rightTop.y, 2));

                                        // The limits are under 50 px between the left and right
                                        // sides, under 100 px between top and bottom, and under 50
                                        // px between the diagonals; for example, sides of 300 and
                                        // 340 pass while 300 and 360 fail.
                                        if (Math.abs(leftSide - rightSide) < 50 && Math.abs(topSide - bottomSide) < 100 && Math.abs(diagonal - otherDiagonal) < 50) {
                                            LeftTop3.fromArray(leftTop);
                                            LeftBottom3.fromArray(leftBottom);
                                            RightTop3.fromArray(rightTop);
                                            RightBottom3.fromArray(rightBottom);
                                        }
                                    }
                                }
                            }
                        }
                        LeftTop2 = LeftTop3.toList();
                        LeftBottom2 = LeftBottom3.toList();
                        RightTop2 = RightTop3.toList();
                        RightBottom2 = RightBottom3.toList();
                    }
                    nCont = (LeftTop2.size() == 1 ? 1 : 0) + (LeftBottom2.size() == 1 ? 1 : 0) + (RightTop2.size() == 1 ? 1 : 0) + (RightBottom2.size() == 1 ? 1 : 0);
                    if (nCont == 4) {

                        boolean stable = true;

                        // The first detection, with nothing stored, counts as stable; a later one
                        // is stable only if every corner moved at most 10 px from the same corner
                        // last time.
                        if (stable_point.size() == 4) {
                            for (int i = 0; i < 4; i++) {
                                List<Point> temp = (i == 0) ? LeftTop2 : (i == 1) ? LeftBottom2 : (i == 2) ? RightTop2 : RightBottom2;
                                double dist = Math.sqrt(Math.pow(stable_point.get(i).x - temp.get(0).x, 2) + Math.pow(stable_point.get(i).y - temp.get(0).y, 2));
                                if (dist > 10) {
                                    stable = false;
                                }
                            }
                        }
                        if (stable) {
                            stable();
                        } else {
                            cancelStable();
                        }
                        // The stored corners are replaced even after an unstable frame, so the
                        // next frame is compared with this one.
                        stable_point.clear();
                        stable_point.add(LeftTop2.get(0));
                        stable_point.add(LeftBottom2.get(0));
                        stable_point.add(RightTop2.get(0));
                        stable_point.add(RightBottom2.get(0));
                    }
                }
                // Frames without a detection leave stableCount unchanged until runnable fires, so
                // the last outline keeps being drawn for up to one second.
                if (stableCount > 5) {
                    Scalar color = new Scalar(255, 255, 255);

                    // The lines run left-top, left-bottom, right-bottom, right-top and back,
                    // closing the quadrilateral.
                    Imgproc.line(rgba, stable_point.get(0), stable_point.get(1), color, 4, Imgproc.LINE_4);
                    Imgproc.line(rgba, stable_point.get(1), stable_point.get(3), color, 4, Imgproc.LINE_4);
                    Imgproc.line(rgba, stable_point.get(3), stable_point.get(2), color, 4, Imgproc.LINE_4);
                    Imgproc.line(rgba, stable_point.get(2), stable_point.get(0), color, 4, Imgproc.LINE_4);
                    // A scan is taken once the count passes 10. isScreenshot then blocks another
                    // scan for 10 s, even though stableCount keeps growing meanwhile.
                    if (stableCount > 10 && !isScreenshot) {
                        isScreenshot = true;
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                isScreenshot = false;
                            }
                        };
                        new Timer().schedule(timerTask, 10000);
                        // xl1 and xl2 are the left and right sides, yl1 and yl2 the bottom and
                        // top, so xl is the shorter vertical side and yl the shorter horizontal
                        // one.
                        double xl1 = Math.sqrt(Math.pow(stable_point.get(1).x - stable_point.get(0).x, 2) + Math.pow(stable_point.get(1).y - stable_point.get(0).y, 2));
                        double xl2 = Math.sqrt(Math.pow(stable_point.get(3).x - stable_point.get(2).x, 2) + Math.pow(stable_point.get(3).y - stable_point.get(2).y, 2));
                        double yl1 = Math.sqrt(Math.pow(stable_point.get(3).x - stable_point.get(1).x, 2) + Math.pow(stable_point.get(3).y - stable_point.get(1).y, 2));
                        double yl2 = Math.sqrt(Math.pow(stable_point.get(2).x - stable_point.get(0).x, 2) + Math.pow(stable_point.get(2).y - stable_point.get(0).y, 2));

                        double xl = Math.min(xl1, xl2);
                        double yl = Math.min(yl1, yl2);
                        double imgWidth = rgba.width();
                        // The output keeps the frame width and scales its height by the side
                        // ratio: xl 400, yl 300 and a 640 px frame give about 640 by 853.3 px.
                        double imgHeight = (xl / yl) * imgWidth;

                        List<Point> target = new ArrayList<>();
                        target.add(new Point(0, 0));
                        target.add(new Point(imgWidth, 0));
                        target.add(new Point(imgWidth, imgHeight));
                        target.add(new Point(0, imgHeight));

                        // Source corners are listed left-top, right-top, right-bottom, left-bottom
                        // to match the target rectangle's clockwise order from its origin.
                        List<Point> source = new ArrayList<>();
                        source.add(new Point(stable_point.get(0).x, stable_point.get(0).y));
                        source.add(new Point(stable_point.get(2).x, stable_point.get(2).y));
                        source.add(new Point(stable_point.get(3).x, stable_point.get(3).y));
                        source.add(new Point(stable_point.get(1).x, stable_point.get(1).y));

                        MatOfPoint2f targetMat = new MatOfPoint2f();
                        targetMat.fromList(target);

                        MatOfPoint2f sourceMat = new MatOfPoint2f();
                        sourceMat.fromList(source);
                        Size imgSize = new Size(imgWidth, imgHeight);

                        Mat transform = Imgproc.getPerspectiveTransform(sourceMat, targetMat);
                        Mat scan = new Mat();

                        // The warp reads frame rather than rgba, so the circles and outline drawn
                        // on this frame do not appear in the scan.
                        Imgproc.warpPerspective(frame, scan, transform, imgSize);
                        saveImage(scan);
                    }
                }
                // The marked rgba goes back to the camera view as this frame's output.
                return rgba;
            }
        });
        // The camera view is wrapped in a full-size inner layout, which is then added to this
        // view.
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(cameraView);
        addView(layout);
    }

    /**
     * Converts the Mat to an ARGB_8888 bitmap of the same size and writes it as a JPEG in the
     * app's files directory, named by the current millisecond time. If the file cannot be opened,
     * only the stack trace is printed and no event is sent.
     */
    void saveImage(Mat mat) {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        FileOutputStream outputStream = null;
        String name = System.currentTimeMillis() + "_scan.jpg";
        String path = getContext().getFilesDir().getAbsolutePath() + "/" + name;
        try {
            outputStream = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (outputStream != null) {
            // 将Bitmap压缩成JPEG编码，质量为100%存储
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            WritableMap params = Arguments.createMap();
            params.putString("name", name);
            params.putString("path", path);
            params.putDouble("width", mat.size().width);
            params.putDouble("height", mat.size().height);

            // The payload nests params under data. getContext() is the ThemedReactContext given to
            // the constructor, so the ReactContext cast holds, and getId() addresses the event to
            // this view.
            WritableMap event = Arguments.createMap();
            event.putMap("data", params);

            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(),
                    "onScanSuccess", event);
        }
    }

    /**
     * Counts one more stable frame and pushes the reset back by removing the pending runnable and
     * reposting it 1000 ms ahead, so the count lasts only while stable detections keep arriving
     * within a second of each other.
     */
    void stable() {
        stableCount++;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    void cancelStable() {
        stableCount = 0;
    }

    /**
     * Returns true when any point lies strictly less than 10 px from needle, and false for an
     * empty list; used to merge nearly coinciding vertices within one quadrant.
     */
    boolean hasPointNear(Point needle, List<Point> points) {
        boolean found = false;
        for (int i = 0; i < points.size(); i++) {
            double dist = Math.sqrt(Math.pow((needle.x - points.get(i).x), 2) + Math.pow((needle.y - points.get(i).y), 2));
            if (dist < 10) {
                found = true;
            }
        }
        return found;
    }

    protected void startScan() {
        cameraView.enableView();
    }

    /**
     * The flash is switched off before the camera view is disabled.
     */
    protected void stopScan() {
        cameraView.changeFlashMode(false);
        cameraView.disableView();
    }

    /**
     * The request is recorded only while the camera view is enabled; the next frame then saves the
     * raw image through saveImage.
     */
    protected void takePictureAsync() {
        if (cameraView.mEnabled) {
            takePicture = true;
        }
    }

    protected void openFlashMode() {
        cameraView.changeFlashMode(true);
    }

    protected void closeFlashMode() {
        cameraView.changeFlashMode(false);
    }
}

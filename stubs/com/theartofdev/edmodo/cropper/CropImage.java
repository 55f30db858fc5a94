// Stand-in for the Android Image Cropper library, which no registry here serves: only the members
// this app calls. The crop screen itself is the device's part; a run answers the request with an
// image file it made, as the result's CROP_IMAGE_EXTRA_RESULT.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 4201;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 4204;
    public static final String CROP_IMAGE_ACTION = "com.theartofdev.edmodo.cropper.CROP";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Reads the cropped image's uri, or the error, from the crop screen's result. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT),
                (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri mSource;

        ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** Opens the crop screen on the source image, for a result to the activity. */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(CROP_IMAGE_ACTION, mSource),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}

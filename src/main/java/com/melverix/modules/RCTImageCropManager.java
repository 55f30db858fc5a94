/*
 * Lets JavaScript open a crop screen for an image and get the cropped result back through a
 * callback. openCropper stores the callback in a field and starts the CropImage activity from the
 * current Activity. The listener registered in the constructor receives the activity result, loads
 * the cropped image to read its size, re-encodes the file as base64 JPEG and invokes the stored
 * callback with path, data, width and height. Only one callback is held, so a second openCropper
 * call before the first result replaces it.
 */
package com.melverix.modules;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RCTImageCropManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext _context = null;
    /**
     * Written by openCropper and read by the listener; it is not cleared after use.
     */
    private Callback _success = null;
    RCTImageCropManager(ReactApplicationContext context) {
        super(context);
        _context = context;
        // mActivityEventListener is already set here, even though it is declared below, because
        // field initializers run after super() and before this body.
        _context.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "RCTImageCropManager";
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Only results carrying the cropper's request code are handled; results from other
            // activities pass through untouched.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // If openCropper was never called on this module instance, a successful crop
                    // is dropped without notice.
                    if (_success != null) {
                        String path = resultUri.getPath();
                        Bitmap source = null;
                        ContentResolver cr = RCTImageCropManager.this.getReactApplicationContext().getContentResolver();
                        // getBitmap is tried first; on IOException the stream is decoded directly,
                        // and if that fails too, source stays null.
                        try {
                            source = MediaStore.Images.Media.getBitmap(cr, resultUri);
                        } catch (IOException e) {
                            try (InputStream stream = cr.openInputStream(resultUri)) {
                                source = BitmapFactory.decodeStream(stream);
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }
                        WritableMap cropData = Arguments.createMap();
                        cropData.putString("path", "file://" + path);
                        // data is a new JPEG encoding of the file at quality 100, not the file's
                        // own bytes, so its size can differ from the file on disk.
                        cropData.putString("data", encodeImage(path));
                        cropData.putInt("width", source.getWidth());
                        cropData.putInt("height", source.getHeight());
                        _success.invoke(cropData);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A failed or cancelled crop invokes no callback, so JavaScript gets no answer
                    // in either case.
                    result.getError();
                }
            }
        }
    };

    /**
     * Decodes the file into a Bitmap, compresses it back to JPEG at full quality and returns the
     * bytes as base64; Base64.DEFAULT inserts line breaks every 76 characters.
     */
    private String encodeImage(String picturePath) {
        final File file = new File(picturePath);

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        final Bitmap bm = BitmapFactory.decodeStream(fileInputStream);
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100,baos);

        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @ReactMethod
    public void openCropper(String uri, Callback success) {
        // The callback is stored before the activity starts, so the listener can find it when the
        // result arrives.
        _success = success;
        CropImage.activity(Uri.parse(uri))
                .start(_context.getCurrentActivity());
    }
}

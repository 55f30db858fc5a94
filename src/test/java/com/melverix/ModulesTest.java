/*
 * Robolectric tests that take each native module from the React instance MainActivity starts and
 * call its methods as JavaScript would. They check the intents that get started, the values passed
 * to promises and the callback arguments. Install and share are expected to use FileProvider URIs
 * under PROVIDER. The file listing reads from a media index content provider, and the crop result
 * comes back through MainActivity's activity results.
 */
package com.melverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.melverix.modules.BackHomeManager;
import com.melverix.modules.InstallAPKManager;
import com.melverix.modules.RCTFilesManager;
import com.melverix.modules.RCTImageCropManager;
import com.melverix.modules.RCTShareManager;
import com.melverix.stubs.MediaIndexProvider;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Each module's job, called as JavaScript calls it: on the instance React Native created at start. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * Expected content URI prefix: the FileProvider authority followed by the root name that maps
     * external storage; a shared file's URI is this plus its name.
     */
    private static final String PROVIDER = "content://com.wowlemon.app.tickwrong.fileProvider/external/";
    private MainActivity activity;
    private Map<String, NativeModule> modules;

    @Before
    public void startApp() {
        // FileProvider keeps its roots across tests, but each test has its own storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The module instances JavaScript calls, keyed by module name.
        modules = activity.getReactInstanceManager().getNativeModules();
    }

    private static File externalFile(String name) throws IOException {
        // Three bytes under external storage, which the FileProvider must map for install and
        // share to get a URI.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static Intent nextStarted() {
        // Robolectric returns the next recorded activity start and drops it from its queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertNewTaskWithReadGrant(Intent intent) {
        // The AND tests each flag on its own, so other flags may be set too.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installOpensThePackageInstallerOnTheFileProviderUri() throws IOException {
        ((InstallAPKManager) modules.get("InstallAPKManager")).install(externalFile("update.apk").getPath());
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The package-archive MIME type is what routes the intent to the package installer.
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(PROVIDER + "update.apk", intent.getData().toString());
        assertNewTaskWithReadGrant(intent);
    }

    @Test
    public void getAllFilesListsIndexedFilesOfTheGivenLowerCaseSuffixes() throws IOException {
        File folder = Files.createTempDirectory("media").toFile();
        for (String name : new String[]{"a.pdf", "b.doc", "c.txt", "gone.pdf"}) {
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media").index(folder);
        // gone.pdf is deleted after indexing, so a file still indexed but no longer on disk must
        // not be listed.
        new File(folder, "gone.pdf").delete();
        RCTFilesManager filesManager = (RCTFilesManager) modules.get("RCTFilesManager");

        TestPromise promise = new TestPromise();
        filesManager.getAllFiles(new ReadableArray(Arrays.asList("pdf", "doc")), promise);
        Map<String, HashMap<String, Object>> files = new HashMap<>();
        for (Object file : ((ReadableArray) promise.value).toArrayList()) {
            files.put((String) ((ReadableMap) file).toHashMap().get("fullName"), ((ReadableMap) file).toHashMap());
        }
        // Only a.pdf and b.doc remain: c.txt has an unrequested suffix and gone.pdf no longer
        // exists.
        assertEquals(2, files.size());
        HashMap<String, Object> pdf = files.get("a.pdf");
        File a = new File(folder, "a.pdf");
        assertEquals(a.getPath(), pdf.get("path"));
        assertEquals("a", pdf.get("name"));
        assertEquals("pdf", pdf.get("extension"));
        // The content of "a.pdf" is its own name, 5 bytes; numbers come back as doubles.
        assertEquals(5.0, pdf.get("size"));
        // Seconds, truncated: a lastModified of 123456 ms gives 123.
        assertEquals((double) (a.lastModified() / 1000), pdf.get("modifiedDate"));
        assertEquals("doc", files.get("b.doc").get("extension"));

        // The same promise is reused and its value replaced; "PDF" matches nothing, so suffix
        // matching is case-sensitive.
        filesManager.getAllFiles(new ReadableArray(Arrays.asList("PDF")), promise);
        assertTrue(((ReadableArray) promise.value).toArrayList().isEmpty());
    }

    @Test
    public void cropResultReachesTheCallbackThroughMainActivity() throws IOException {
        // A one-slot array so the lambda can record the callback arguments.
        Object[][] callback = new Object[1][];
        ((RCTImageCropManager) modules.get("RCTImageCropManager")).openCropper("file:///photo.jpg",
                args -> callback[0] = args);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper is started for a result with CropImage's request code, and the intent
        // carries the image URI.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        assertEquals("file:///photo.jpg", request.intent.getData().toString());

        // A result for an unrelated request code must not reach the crop callback.
        Intent other = new Intent("other");
        activity.startActivityForResult(other, 7);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent());
        assertNull(callback[0]);

        // The crop screen's answer: the cropped image, a file it wrote.
        File crop = new File(activity.getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Tells Robolectric's BitmapFactory what size to report when decoding from this URI.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(crop), 60, 40);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(crop)));
        HashMap<String, Object> result = ((ReadableMap) callback[0][0]).toHashMap();
        // The path is a file URI string, and "data" holds the image as Base64 JPEG.
        assertEquals("file://" + crop.getPath(), result.get("path"));
        byte[] jpeg = Base64.decode((String) result.get("data"), Base64.DEFAULT);
        Bitmap data = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(60, data.getWidth());
        assertEquals(40, data.getHeight());
        // Unlike the doubles elsewhere, width and height here come back as ints.
        assertEquals(60, result.get("width"));
        assertEquals(40, result.get("height"));
    }

    @Test
    public void backHomeShowsTheHomeScreen() {
        ((BackHomeManager) modules.get("BackHomeManager")).backHome();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareOpensTheShareSheetWithTheFileProviderUri() throws IOException {
        ((RCTShareManager) modules.get("RCTShareManager")).share(externalFile("doc.pdf").getPath());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNewTaskWithReadGrant(chooser);
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PROVIDER + "doc.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}

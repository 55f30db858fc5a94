package com.melverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.ReactInstanceManager;
import com.melverix.push.PushActivity;
import com.melverix.push.RCTPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** A push click opens PushActivity, which hands its param to JavaScript and leaves for MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    private ReactInstanceManager reactInstanceManager;
    private RCTPushManager pushManager;

    /**
     * Built but never set up; it only serves as PushActivity's parent.
     */
    private final ActivityBelow below = Robolectric.buildActivity(ActivityBelow.class).get();
    private Instrumentation.ActivityMonitor mainActivityStarts;

    @Before
    public void startApp() {
        // Blocking monitor: matching MainActivity starts are counted and stopped, and the
        // MainActivity built below is not counted, since the later tests expect no hits after
        // setup.
        mainActivityStarts = InstrumentationRegistry.getInstrumentation().addMonitor(MainActivity.class.getName(), null, true);
        reactInstanceManager = Robolectric.buildActivity(MainActivity.class).setup().get().getReactInstanceManager();
        pushManager = (RCTPushManager) reactInstanceManager.getNativeModules().get("RCTPushManager");
    }

    /** The activity below PushActivity in its task: Android hands it the up navigation. */
    public static class ActivityBelow extends Activity {
        Intent up;

        @Override
        public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
            up = upIntent;
            return true;
        }
    }

    private void click(String uri, int activitiesInTask) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task's activity count is what PushActivity uses to choose between up navigation and
        // starting MainActivity.
        task.numActivities = activitiesInTask;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        ActivityController<PushActivity> push = Robolectric.buildActivity(PushActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // Set before setup so PushActivity already has ActivityBelow as its parent when it
        // navigates.
        ReflectionHelpers.setField(Activity.class, push.get(), "mParent", below);
        push.setup();
    }

    private Object pushClickedResult() {
        TestPromise promise = new TestPromise();
        pushManager.getPushClickedResult(promise);
        return promise.value;
    }


    @Test
    public void clickHandsItsParamToJavaScriptOnceAndGoesUpToMainActivity() {
        click("app://push?param=order42", 2);
        // The click's first JS call is an emit whose first argument is the event key that
        // getPushClickedResultKey reports.
        Object[] emitted = reactInstanceManager.getCurrentReactContext().getJSCalls().get(0);
        assertEquals("emit", emitted[1]);
        TestPromise key = new TestPromise();
        pushManager.getPushClickedResultKey(key);
        assertEquals(key.value, ((Object[]) emitted[2])[0]);
        assertEquals("order42", pushClickedResult());
        // The stored result is consumed by the first read.
        assertEquals("", pushClickedResult());
        assertEquals(MainActivity.class.getName(), below.up.getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Up navigation was taken, so no delayed MainActivity start follows even a second later.
        assertEquals(0, mainActivityStarts.getHits());
    }

    @Test
    public void resultOlderThanFiveMinutesIsEmpty() {
        click("app://push?param=order42", 2);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("xgPushClickedResult_time", System.currentTimeMillis() - 6 * 60 * 1000).commit();
        assertEquals("", pushClickedResult());
    }

    @Test
    public void clickWithoutParamStoresNothingAndAloneInItsTaskStartsMainActivity300msLater() {
        click("app://push", 1);
        // Without a param, nothing is emitted to JavaScript and nothing is stored.
        assertTrue(reactInstanceManager.getCurrentReactContext().getJSCalls().isEmpty());
        assertEquals("", pushClickedResult());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(0, mainActivityStarts.getHits());
        // The start happens between 250 ms and 300 ms, and no up navigation is used.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(1, mainActivityStarts.getHits());
        assertNull(below.up);
    }
}

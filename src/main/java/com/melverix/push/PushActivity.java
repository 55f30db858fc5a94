/*
 * Handles an opened push link by showing the launch screen, taking the non-empty "param" query
 * value from the intent's URI and passing it to RCTPushManager to store and announce. It then
 * leaves through back(), which checks how many activities the current task holds. With others
 * present it navigates up in the same task; when alone, it rebuilds the parent stack after a short
 * delay.
 */
package com.melverix.push;

import android.app.ActivityManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.melverix.R;

public class PushActivity extends AppCompatActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_screen);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String params = data.getQueryParameter("param");
            // A missing or empty param is skipped, so any previously stored result is left
            // untouched.
            if (params != null && params.length() != 0) {
                RCTPushManager.setPushClickedResult(params, getApplicationContext());
            }
        }

        back();
    }

    public void back(){
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most one running task and reads the first entry, taking its activity count
        // as the count for this activity's task.
        ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);

        final Intent intent = NavUtils.getParentActivityIntent(this);

        if (info.numActivities > 1) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            // The Handler binds to the calling thread's looper (the main thread in onCreate), so
            // the runnable runs there after 300 ms.
            Handler handler = new Handler();

            // Rebuild the parent task stack when this activity is the only one in the task
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts the parent activity together with its declared ancestors as a fresh
                    // back stack.
                    TaskStackBuilder.create(getApplicationContext()).addNextIntentWithParentStack(intent).startActivities();
                }
            }, 300);
        }
    }
}

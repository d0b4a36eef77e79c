/*
 * Checks that the app starts under Robolectric: the activity the manifest marks as launcher must
 * be built through its lifecycle and show the login fields, and every activity the manifest
 * declares must survive creation.
 */
package com.melderio.melderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsPhoneAndPasswordFields() throws Exception {
        // The launcher class comes from the package manager's launch intent, not from a named
        // class, so the test follows whichever activity the manifest marks as launcher.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals("Phone number", ((EditText) activity.findViewById(R.id.phoneNumber)).getHint().toString());
        assertEquals("Password", ((EditText) activity.findViewById(R.id.passwd)).getHint().toString());
    }

    @Test
    public void everyActivityInTheManifestCanBeCreated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // Only create() runs, with no intent, and the activity name is the assertion message,
            // so a failure names the activity that could not be built.
            assertNotNull(info.name, Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).create().get());
        }
    }
}

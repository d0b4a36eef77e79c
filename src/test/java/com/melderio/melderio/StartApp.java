/*
 * Runs the app's launcher screen under Robolectric and prints what it shows, starting the
 * replacement server only when the API_BASE system property is unset, so an already running server
 * can be named instead.
 */
package com.melderio.melderio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restservice.RestServiceServer;

/**
 * Starts the app under Robolectric, its host here: the replacement server (unless api.base names
 * one), then the manifest's launcher activity, and prints what its first screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty(MyApplication.API_BASE) == null) {
            RestServiceServer server = new RestServiceServer(RestServiceServer.load(RestServiceServer.DEFAULT_DATA), 0);
            System.setProperty(MyApplication.API_BASE, server.baseUrl());
        }
        // Prints the base the app will use, whether given beforehand or just started.
        System.out.println("api.base=" + System.getProperty(MyApplication.API_BASE));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the launcher through create, start and resume before its views are
        // printed.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Views that are not VISIBLE are skipped with their whole subtree. A TextView, EditText
        // included, prints its text or, when empty, its hint in brackets, which reads [null] when
        // there is no hint; other views print only through a ViewGroup's children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.melderio.melderio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import restservice.RestServiceServer;

/**
 * Runs the replacement REST server for one test and points the app's requests at it.
 */
public class Backend extends ExternalResource {
    /** A parent of two students in the server's data, and the password. */
    public static final String PARENT = "9876543210";
    public static final String PASSWORD = "schoolbus1";

    public RestServiceServer server;
    private HttpServer refusing;

    @Override
    protected void before() throws Throwable {
        server = new RestServiceServer(data(RestServiceServer.load(RestServiceServer.DEFAULT_DATA)), 0);
        System.setProperty(MyApplication.API_BASE, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(MyApplication.API_BASE);
        server.stop();
        if (refusing != null) {
            refusing.stop(0);
        }
    }

    /**
     * Points the app at a server that refuses every request as unauthorised, which Volley retries
     * as its policy allows; returns the count of requests that server got.
     */
    public AtomicInteger refuseAll() throws IOException {
        AtomicInteger requests = new AtomicInteger();
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(401, 7);
            exchange.getResponseBody().write("refused".getBytes());
            exchange.close();
        });
        refusing.start();
        System.setProperty(MyApplication.API_BASE, "http://127.0.0.1:" + refusing.getAddress().getPort());
        return requests;
    }

    /** The server's data; a test class may change it before the server starts. */
    protected JSONObject data(JSONObject data) throws Exception {
        return data;
    }

    /** Runs the main looper until the condition holds, while the request queue talks to the server. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Waits for the activity to start another, and returns that intent. */
    public static Intent awaitStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the login screen; the request is under way when this returns. */
    public static UserLoginActivity logIn(String mobile, String password) {
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        type(login, R.id.phoneNumber, mobile);
        type(login, R.id.passwd, password);
        login.findViewById(R.id.brn_login).performClick();
        return login;
    }

    /** Logs PARENT in and returns the main screen the login opens. */
    public static MainActivity mainScreen() {
        Intent main = awaitStarted(logIn(PARENT, PASSWORD));
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code at the end of the server's last SMS to that number. */
    public String smsCode(String mobile) {
        String sms = server.lastSms(mobile);
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }
}

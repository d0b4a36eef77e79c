package com.melderio.melderio;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

/**
 * The application: holds the single Volley request queue and lets the drawer load profile
 * pictures through Picasso.
 */
public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();
    /**
     * System property naming the server base (for example http://127.0.0.1:8080). When it is set,
     * each request goes to that base in place of the scheme and host written in its URL.
     */
    public static final String API_BASE = "api.base";
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }
        });
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String base = System.getProperty(API_BASE);
                    if (TextUtils.isEmpty(base)) {
                        return originalUrl;
                    }
                    // the path starts at the first slash after "scheme://host"
                    return base + originalUrl.substring(originalUrl.indexOf('/', originalUrl.indexOf("//") + 2));
                }
            }));
        }
        mRequestQueue.add(req);
    }
}

/*
 * Stand-in for Firebase's FirebaseInstanceIdService (see FirebaseInstanceId beside it). The real
 * service is started on a token event and calls onTokenRefresh(); this one calls it whenever it is
 * started, then stops.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Finds the newest cached location among the enabled providers and shows its latitude and
 * longitude, once fine-location permission is granted. onCreate sets up a toolbar whose back arrow
 * finishes the activity, then either calls showLocation at once or asks for the permission.
 * onRequestPermissionsResult calls showLocation only after a grant. showLocation reads only fixes
 * the system already holds, so it never waits for a new one.
 */
package com.melderio.melderio.acitivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melderio.melderio.R;

/**
 * Shows where the phone is: the latest location Android's LocationManager knows of.
 */
public class MyLocationDemoActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches to tell this permission's reply from
     * any other.
     */
    private static final int REQUEST_LOCATION = 1;
    private TextView tv_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_location = findViewById(R.id.tv_location);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showLocation();
        } else {
            // The reply arrives later in onRequestPermissionsResult; until then tv_location keeps
            // its layout text.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (the request was cancelled) or a denial leaves the text as it is,
        // and no second request is made.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showLocation();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void showLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location latest = null;
        // getProviders(true) lists only enabled providers; the newest fix wins, e.g. gps at time
        // 1000 and network at time 1500 gives the network fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        // Still null when no enabled provider holds a cached fix, including when the provider list
        // is empty.
        if (latest == null) {
            tv_location.setText(R.string.no_location);
        } else {
            tv_location.setText("Latitude : " + latest.getLatitude() + "\nLongitude : " + latest.getLongitude());
        }
    }
}

/*
 * Shows a student's attendance as a half-donut chart that splits present against absent. onCreate
 * styles the chart and pushes part of it below the screen edge. On each onResume, when a network
 * is available, getAttendence fetches the record. Its response handler passes the percentage and
 * day counts to setData, which builds the two slices and the center text. The progress bar appears
 * when a request starts and is hidden on every response and error path.
 */
package com.melderio.melderio;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;
import com.melderio.melderio.utils.Networking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsActivity extends AppCompatActivity {

    private static final String TAG = "ReportsActivity";

    /**
     * Configured once in onCreate and refilled by setData after each successful response; it holds
     * no data until then.
     */
    private PieChart mChart;
    private AppPreferences mAppPreferences;
    private ProgressBar progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Live Tracking");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mAppPreferences = new AppPreferences(this);

        progressIndicator = findViewById(R.id.progressIndicator);

        mChart = findViewById(R.id.chart1);
        mChart.setBackgroundColor(Color.WHITE);

        // Must run after mChart is found, because it rewrites that view's layout params.
        moveOffScreen();

        // Slices are drawn as their share of the total. setData always passes values that sum to
        // 100, so each share equals the raw percentage.
        mChart.setUsePercentValues(true);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        // Only 180 degrees are drawn, starting at the 180 degree rotation set below, so the slices
        // form an upper semicircle. The unused lower half is the part that moveOffScreen pushes
        // off screen.
        mChart.setMaxAngle(180f); // HALF CHART
        mChart.setRotationAngle(180f);
        // Moves the center text upward by 20 so it sits inside the visible arc rather than on its
        // flat edge.
        mChart.setCenterTextOffset(0, -20);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();

        l.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTextSize(12f);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so every resume sends a fresh
        // request and replaces the chart data if it succeeds.
        if (Networking.isNetworkAvailable(this)) {
            getAttendence();
        } else {
            Toast.makeText(this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
        }
    }

    private void getAttendence() {
        progressIndicator.setVisibility(View.VISIBLE);
        // The two path segments are the organisation id and the active RFID from AppPreferences,
        // appended as plain strings with no encoding.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://api.schoolbus.example/androidgps/RestserviceAPI/attendance/" + mAppPreferences.getOrgId() + "/" + mAppPreferences.getActiveRFID(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing so the spinner is off on the success, 204 and
                            // other-status branches; the catch hides it again for thrown
                            // exceptions.
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            JSONObject mObject = mJsonObject.getJSONObject("attendanceResult");
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                JSONArray mJsonArray = mObject.getJSONArray("Data");
                                // An empty Data array leaves the chart unchanged and shows no
                                // message. When several elements arrive, only the first is read.
                                if (mJsonArray.length() > 0) {
                                    JSONObject mJsonObject2 = mJsonArray.getJSONObject(0);
                                    // The percent sign is stripped before parsing. For example,
                                    // "87.5%" becomes 87.5, so setData receives 87.5 present and
                                    // 12.5 absent. A non-numeric value throws and lands in the
                                    // catch below.
                                    float attendece = Float.parseFloat(mJsonObject2.getString("percentage").replace("%", ""));

                                    String days = "Working Days :" + mJsonObject2.getString("working_days") + "\n Present Days : " + mJsonObject2.getString("present_days");

                                    setData(attendece, 100f - attendece, days);
                                }
                            } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Reached on any missing key, wrong JSON type or failed number parse,
                            // so a malformed body shows the connectivity message.
                            Toast.makeText(ReportsActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(ReportsActivity.this, "Something went wrong, try again later.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
            }
        });
        // A backoff multiplier of 0 keeps the timeout at MyUtil.YOUR_TIMEOUT_MS for every retry
        // instead of growing it.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "attendance");
    }

    /**
     * Applies 1.7 times the default size, italic style and holo blue to the whole string. The
     * newline built in getAttendence is kept, so the text shows as two centered lines.
     */
    private SpannableString generateCenterSpannableText(String string) {

        SpannableString s = new SpannableString(string);
        s.setSpan(new RelativeSizeSpan(1.7f), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), 0, s.length(), 0);
        return s;
    }

    private void moveOffScreen() {

        // Negative bottom margin pushes the lower half of the chart off screen
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight(); // deprecated
        // For example, a display 2000 pixels tall gives an offset of 700. The chart's bottom
        // margin becomes -700, so its lower part extends past the screen.
        int offset = (int) (height * 0.35); /* percent to move */

        // The cast requires the chart's parent to be a RelativeLayout; any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams rlParams =
                (RelativeLayout.LayoutParams) mChart.getLayoutParams();
        rlParams.setMargins(0, 0, 0, -offset);
        mChart.setLayoutParams(rlParams);


    }


    /**
     * Adds the present entry first, so it takes the first color of MATERIAL_COLORS and absent
     * takes the second.
     */
    private void setData(float prasent, float absent, String days) {


        final ArrayList<PieEntry> values = new ArrayList<>();

        values.add(new PieEntry(prasent, "Present"));
        values.add(new PieEntry(absent, "Absent"));


        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(10f);

        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);

        PieData data = new PieData(dataSet);
        // PercentFormatter adds a percent sign to the values that setUsePercentValues has already
        // turned into shares.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);
        mChart.setCenterText(generateCenterSpannableText(days));

        // Forces a redraw so the new data and center text appear at once.
        mChart.invalidate();


    }
}

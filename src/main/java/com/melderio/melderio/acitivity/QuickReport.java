/*
 * Shows attendance for the RFID and org id stored in AppPreferences. On start it fetches today's
 * in and out times with a GET and puts them in two text views. On demand it posts a from/to date
 * range and lists each returned day in a RecyclerView. The dates come from two DatePickerDialogs
 * whose listeners share the year, month and day fields and write MM/dd/yyyy text onto two buttons,
 * and that button text is what the range request sends. Both requests go through the
 * application-wide Volley queue and show the progress bar while pending; the StatusCode inside an
 * attendanceDailyResult object chooses between showing data, a server message or a generic toast.
 */
package com.melderio.melderio.acitivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melderio.melderio.MyApplication;
import com.melderio.melderio.R;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;
import com.melderio.melderio.utils.Networking;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for both toggle icons, both date buttons and the view button, so
 * all of them pass through the single switch in onClick.
 */
public class QuickReport extends AppCompatActivity implements View.OnClickListener {

    /**
     * These buttons also display the chosen dates: the picker listeners set their text, and that
     * text is sent unchanged as fromdate and todate.
     */
    Button etFromDate, etToDate;
    /**
     * Passed to showDialog and matched in onCreateDialog; each id picks which listener its picker
     * reports to.
     */
    static final int DATE_DIALOG_ID_From = 100;
    static final int DATE_DIALOG_ID_To= 101;
    /**
     * Start date for whichever picker is created next. It is seeded with today in onCreate and
     * overwritten by both listeners, so picking a From date also moves where a not-yet-created To
     * picker opens.
     */
    private int year;
    private int month;
    private int day;
    ProgressBar progressIndicator;
    LinearLayout ll_search;
    ImageView iv_open;
    ImageView iv_close;
    private TextView tv_intime;
    private TextView tv_outtime;
    private AppPreferences mAppPreferences;
    private static final String TAG = "QuickReport";
    /**
     * Rows for the range report; parseResponse clears and refills this list before handing it to a
     * new adapter.
     */
    private ArrayList<ProfileModel> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DatePicker date_picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Reports");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAppPreferences = new AppPreferences(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAppPreferences = new AppPreferences(this);
        tv_intime = findViewById(R.id.tv_intime);
        tv_outtime = findViewById(R.id.tv_outtime);
        iv_open = findViewById(R.id.iv_open);
        iv_open.setOnClickListener(this);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        ll_search = findViewById(R.id.ll_search);
        progressIndicator = findViewById(R.id.progressIndicator);
        etFromDate = findViewById(R.id.etFromDate);
        etToDate = findViewById(R.id.etToDate);
        etFromDate.setOnClickListener(this);
        etToDate.setOnClickListener(this);
        findViewById(R.id.btn_view).setOnClickListener(this);
        // Today's date seeds the pickers; Calendar.MONTH is zero-based, which is the same form
        // DatePickerDialog takes, so no adjustment is made here.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // A staggered grid with one vertical span lays the rows out as a plain vertical list.
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Connectivity is checked only here. When offline, both time fields show NA and no request
        // is sent. The range request has no such check and relies on its error listener.
        if (Networking.isNetworkAvailable(this)) {
            getAttendenceForCurrentday();
        } else {
            setData("NA", "NA");
            Toast.makeText(this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The open and close icons swap places while the search row is shown or hidden, so
            // only one of the two icons is visible at a time.
            case R.id.iv_open:
                ll_search.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.VISIBLE);
                iv_open.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                ll_search.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                iv_open.setVisibility(View.VISIBLE);
                break;
            case R.id.etFromDate:
                // showDialog calls onCreateDialog only the first time for each id and then reuses
                // that dialog, so a picker reopens at its own last position rather than rereading
                // year, month and day.
                showDialog(DATE_DIALOG_ID_From);

                break;
            case R.id.etToDate:
                showDialog(DATE_DIALOG_ID_To);
                break;
            case R.id.btn_view:
                // compareDates judges the two button texts. Only a true result sends the range
                // request; otherwise a warning dialog appears and nothing is sent.
                if (MyUtil.compareDates(etFromDate.getText().toString(), etToDate.getText().toString()))
                    requestForReprtBydates();
                else
                    showAlertDialog("Please select valid dates.");
                break;
            default:
        }
    }

    /**
     * Builds a Warning dialog with the given text and a single Ok button that only dismisses it.
     */
    public void showAlertDialog(String message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Warning");
        alertbox.setMessage(message);
        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertbox.show();
    }

    /**
     * Turns the picked date into MM/dd/yyyy on the From button. The picker reports a zero-based
     * month, hence the +1, and both month and day are zero-padded: month index 2 and day 5 become
     * "03/05/" followed by the four-digit year.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerFrom
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            String strMonth = "";
            String strDay = "";
            if ((month + 1) < 10) {
                strMonth = "0" + (month + 1);
            } else {
                strMonth = "" + (month + 1);
            }
            if (day < 10) {
                strDay = "0" + day;
            } else {
                strDay = "" + day;
            }
            etFromDate.setText(new StringBuilder().append(strMonth)
                    .append("/").append(strDay).append("/").append(year)
                    .append(""));
        }
    };

    /**
     * Applies the same formatting as the From listener but writes to the To button; it also
     * overwrites the shared year, month and day.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerTo
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            String strMonth = "";
            String strDay = "";
            if ((month + 1) < 10) {
                strMonth = "0" + (month + 1);
            } else {
                strMonth = "" + (month + 1);
            }

            if (day < 10) {
                strDay = "0" + day;
            } else {
                strDay = "" + day;
            }

            etToDate.setText(new StringBuilder().append(strMonth)
                    .append("/").append(strDay).append("/").append(year)
                    .append(""));

        }

    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the two date ids gets no dialog.
        switch (id) {
            case DATE_DIALOG_ID_From:
                return new DatePickerDialog(this,
                        datePickerListenerFrom, year, month,
                        day);
            case DATE_DIALOG_ID_To:
                return new DatePickerDialog(this,
                        datePickerListenerTo, year, month,
                        day);
        }
        return null;
    }

    /**
     * Requests today's login and logout. The org id and active RFID from preferences form the last
     * two path segments of the URL.
     */
    private void getAttendenceForCurrentday() {

        progressIndicator.setVisibility(View.VISIBLE);
        String day_url = "https://api.example/androidgps/RestserviceAPI/attendanceDaily/"
                + mAppPreferences.getOrgId() + "/" + mAppPreferences.getActiveRFID();
        Log.e(TAG, "day_url : " + day_url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, day_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            JSONObject mObject = mJsonObject.getJSONObject("attendanceDailyResult");
                            // StatusCode is read as a string and compared case-insensitively with
                            // "200" and "204".
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                JSONArray mJsonArray = mObject.getJSONArray("Data");
                                // Only the first Data entry is shown. An empty array leaves both
                                // text views unchanged, including any value set earlier.
                                if (mJsonArray.length() > 0) {
                                    JSONObject mJsonObject2 = mJsonArray.getJSONObject(0);
                                    String login = mJsonObject2.getString("login");
                                    String logout = mJsonObject2.getString("logout");
                                    setData(login, logout);
                                }
                            } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                Toast.makeText(getApplicationContext(),
                                        mObject.getString("StatusMessgae"), Toast.LENGTH_LONG).show();
                                setData("NA", "NA");
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                                setData("NA", "NA");
                            }
                        } catch (Exception e) {
                            Toast.makeText(QuickReport.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(QuickReport.this, "Something went wrong, try again later."
                        , Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
            }
        });
        // The timeout is MyUtil.YOUR_TIMEOUT_MS with Volley's default retry count. The 0.0 backoff
        // multiplier keeps the timeout the same on every retry instead of letting it grow.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0.0F);
        stringRequest.setRetryPolicy(retryPolicy);
        // Queued on the app-wide Volley queue under the tag attendanceDaily. Volley delivers the
        // callbacks on the main thread, which is why they can change views directly.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "attendanceDaily");

    }

    private void setData(String login, String logout) {
        tv_intime.setText(login);
        tv_outtime.setText(logout);
    }

    /**
     * Posts the chosen range and fills the list from the reply. It is reached only after
     * compareDates accepts the two button texts.
     */
    private void requestForReprtBydates() {
        Log.e(TAG, "rfid" + mAppPreferences.getActiveRFID());
        Log.e(TAG, "orgid" + mAppPreferences.getOrgId());
        Log.e(TAG, "acayear" + mAppPreferences.getActiveAcadamic());
        Log.e(TAG, "fromdate" + etFromDate.getText().toString());
        Log.e(TAG, "todate" + etToDate.getText().toString());
        progressIndicator.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/androidgps/RestserviceAPI/attendancebydates",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            JSONObject mObject = mJsonObject.getJSONObject("attendanceDailyResult");
                            // The reply uses the same envelope as the daily request, again under
                            // the attendanceDailyResult key. Only a 200 changes the list; a 204 or
                            // any other code just shows a toast and leaves the previous rows on
                            // screen.
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                JSONArray mJsonArray = mObject.getJSONArray("Data");
                                parseResponse(mJsonArray);
                            } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                Toast.makeText(getApplicationContext(),
                                        mObject.getString("StatusMessgae"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(QuickReport.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(QuickReport.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rfid", mAppPreferences.getActiveRFID());
                params.put("orgid", mAppPreferences.getOrgId());
                params.put("acayear", mAppPreferences.getActiveAcadamic());
                params.put("fromdate", etFromDate.getText().toString());
                params.put("todate", etToDate.getText().toString());
                VolleyLog.e(TAG, "PARAMS : " + params.toString());
                return params;
            }
        };
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0.0F);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "reports");
    }

    /**
     * Rebuilds the report list from the Data array and attaches a new OneRowAdapter on every call.
     */
    private void parseResponse(JSONArray mJsonArray) {
        // One ProfileModel instance is reused for every row. Each pass overwrites its fields, and
        // the list receives whatever addItem returns for it.
        ProfileModel mProfileModel = new ProfileModel();
        try {
            // The old rows are cleared first, so an empty array shows an empty list.
            mList.clear();
            if (mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    // Report columns are stored in the model's fields as they stand: date in
                    // user_id, attendance in rfid, login in orgid and logout in acayear.
                    mProfileModel.user_id = mJsonObject.getString("date");
                    mProfileModel.rfid = mJsonObject.getString("attendance");
                    mProfileModel.orgid = mJsonObject.getString("login");
                    mProfileModel.acayear = mJsonObject.getString("logout");
                    mList.add(mProfileModel.addItem(mProfileModel));
                }
            }
            // If a row throws, the catch skips this step, so the adapter attached earlier stays in
            // place.
            OneRowAdapter adapter = new OneRowAdapter(mList);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Drives the attendance screens against the replacement server: each test logs in as the parent,
 * picks a student, opens the chart or quick report from the home buttons and waits for the
 * server's answer before checking the views. The server's data gains one row for today for RF1001,
 * so the quick report has times to show, while RF1002 has none. pickDate fills the date pickers,
 * and refuseAll swaps in a server that answers 401 and counts the requests it gets.
 */
package com.melderio.melderio;

import static com.melderio.melderio.Backend.await;
import static com.melderio.melderio.Backend.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.melderio.melderio.acitivity.QuickReport;
import com.melderio.melderio.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /** The server's data with a row for today for the first student, RF1001. */
    @Rule
    public Backend backend = new Backend() {
        @Override
        protected JSONObject data(JSONObject data) throws Exception {
            // Today's date in the MM/dd/yyyy form the report shows, with Locale.US so digits and
            // order do not follow the machine's locale; getJSONArray throws if the data has no
            // RF1001 array, which fails the rule before any test runs.
            String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            data.getJSONObject("attendance").getJSONArray("RF1001")
                    .put(new JSONObject().put("date", today).put("attendance", "present").put("login", "07:41").put("logout", "14:05"));
            return data;
        }
    };

    /** Logs in, then opens the screen behind that HomeFragment button, for that student. */
    private <T extends android.app.Activity> T open(Class<T> screen, int button, String rfid) {
        MainActivity main = mainScreen();
        // mainScreen has already stored RF1001 as active, so the chosen student is saved after
        // login and before the click that reads it.
        new AppPreferences(main).saveActiveRFID(rfid);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The target class is checked first, so a wrong button fails here with both class names
        // rather than inside buildActivity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void pickDate(QuickReport report, int button, int year, int month, int day) {
        report.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 11 is December: picking 2026, 11, 1 shows as
        // 12/01/2026. Idling the main looper lets the date-set callback fill the field before the
        // caller reads it.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void chartShowsPresentAndAbsentShares() {
        ReportsActivity reports = open(ReportsActivity.class, R.id.btn_attendance_chart, "RF1001");
        PieChart chart = (PieChart) reports.findViewById(R.id.chart1);
        // The chart is filled only after the server answers, so the test waits; 4 present of 5
        // working days gives shares of 80 and 20.
        await(() -> chart.getData() != null);
        List<PieEntry> values = chart.getData().getDataSet().getValues();
        assertEquals("Present", values.get(0).getLabel());
        assertEquals(80f, values.get(0).getValue(), 0.001f);
        assertEquals("Absent", values.get(1).getLabel());
        assertEquals(20f, values.get(1).getValue(), 0.001f);
        assertEquals("Working Days :5\n Present Days : 4", chart.getCenterText().toString());
    }

    @Test
    public void chartOfAStudentWithNoRowsShowsTheServersText() {
        open(ReportsActivity.class, R.id.btn_attendance_chart, "RF1002");
        // RF1002 has no attendance rows, and the toast must carry the server's text for that case.
        await(() -> "No attendance found.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void quickReportShowsTodaysTimesOrNa() {
        QuickReport report = open(QuickReport.class, R.id.btn_quick_report, "RF1001");
        await(() -> "07:41".equals(text(report.findViewById(R.id.tv_intime))));
        assertEquals("14:05", text(report.findViewById(R.id.tv_outtime)));

        QuickReport none = open(QuickReport.class, R.id.btn_quick_report, "RF1002");
        // A student with no row for today shows NA in both time fields.
        await(() -> "NA".equals(text(none.findViewById(R.id.tv_intime))));
        assertEquals("NA", text(none.findViewById(R.id.tv_outtime)));
    }

    @Test
    public void reportByDatesListsTheRowsInTheRange() {
        QuickReport report = open(QuickReport.class, R.id.btn_quick_report, "RF1001");
        report.findViewById(R.id.iv_open).performClick();
        pickDate(report, R.id.etFromDate, 2026, 11, 1);
        pickDate(report, R.id.etToDate, 2026, 11, 3);
        assertEquals("12/01/2026", text(report.findViewById(R.id.etFromDate)));
        report.findViewById(R.id.btn_view).performClick();

        RecyclerView list = (RecyclerView) report.findViewById(R.id.my_recycler_view);
        // December 1 to 3 inclusive gives three rows; waiting on the child count also covers the
        // adapter being set before its rows are laid out.
        await(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("12/01/2026", text(first.findViewById(R.id.tv_date)));
        assertEquals("present", text(first.findViewById(R.id.tv_attendance)));
        assertEquals("07:42", text(first.findViewById(R.id.tv_in)));
        assertEquals("14:10", text(first.findViewById(R.id.tv_out)));
        assertEquals("absent", text(list.getChildAt(2).findViewById(R.id.tv_attendance)));
    }

    @Test
    public void quickReportRetriesEachRefusedRequestOnce() throws Exception {
        MainActivity main = mainScreen();
        // refuseAll runs after mainScreen, so login uses the real server and only the report's
        // requests reach the refusing one; two per request means one try and one retry.
        AtomicInteger requests = backend.refuseAll();
        main.findViewById(R.id.btn_quick_report).performClick();
        // Built from the started intent without open, so the active student is whatever login
        // stored.
        QuickReport report = Robolectric.buildActivity(QuickReport.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> "Something went wrong, try again later.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, requests.get());

        pickDate(report, R.id.etFromDate, 2026, 11, 1);
        pickDate(report, R.id.etToDate, 2026, 11, 3);
        report.findViewById(R.id.btn_view).performClick();
        await(() -> "Please check your connectivity.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The date request adds two more refused requests, four in all, and this failure shows the
        // connectivity toast rather than the first failure's text.
        assertEquals(4, requests.get());
    }

    @Test
    public void reportByDatesRefusesAToDateNotAfterTheFromDate() {
        QuickReport report = open(QuickReport.class, R.id.btn_quick_report, "RF1001");
        pickDate(report, R.id.etFromDate, 2026, 11, 3);
        // Equal from and to dates count as invalid: an alert opens and the progress indicator
        // stays GONE.
        pickDate(report, R.id.etToDate, 2026, 11, 3);
        report.findViewById(R.id.btn_view).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select valid dates.", shadowOf(alert).getMessage().toString());
        assertTrue(alert.isShowing());
        assertEquals(View.GONE, report.findViewById(R.id.progressIndicator).getVisibility());
    }
}

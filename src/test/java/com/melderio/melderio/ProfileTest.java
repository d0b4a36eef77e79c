/*
 * Covers the profile screen, the location screen and the local service-pulse database. The profile
 * test logs in first so the stored student profile feeds the list, then checks its rows and the
 * screens its buttons open. The location tests set Robolectric's location manager and permissions
 * before building the screen. The database tests write rows straight into tables and read them
 * back through ServicePulseDbHelper's queries.
 */
package com.melderio.melderio;

import static com.melderio.melderio.Backend.PARENT;
import static com.melderio.melderio.Backend.PASSWORD;
import static com.melderio.melderio.Backend.awaitStarted;
import static com.melderio.melderio.Backend.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melderio.melderio.acitivity.ChangePassword;
import com.melderio.melderio.acitivity.MyLocationDemoActivity;
import com.melderio.melderio.acitivity.UpdateDetailsActivity;
import com.melderio.melderio.utils.ServicePulseDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public Backend backend = new Backend();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String location(MyLocationDemoActivity activity) {
        // tv_location is looked up from the content root, so the helper needs no reference to the
        // screen's own layout.
        return text(activity.findViewById(android.R.id.content), R.id.tv_location);
    }

    @Test
    public void profileListsTheStudentsWithHeaderAndFooter() {
        awaitStarted(logIn(PARENT, PASSWORD));
        UpdateDetailsActivity profile = Robolectric.setupActivity(UpdateDetailsActivity.class);
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.my_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Four items: a header, one row per student and a footer, so child 2 is the second student
        // and position 3 the footer; names come back upper-cased.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(PARENT, text(list.getChildAt(0), R.id.textView_phone_no));
        View second = list.getChildAt(2);
        assertEquals("KIRAN RAO", text(second, R.id.tv_name));
        assertEquals("RF1002", text(second, R.id.tv_rfid));
        assertEquals("STU102", text(second, R.id.tv_user_id));
        assertEquals("A", text(second, R.id.section));
        assertEquals("2025-2026", text(second, R.id.acayear));

        list.getChildAt(0).findViewById(R.id.iv_location_picker).performClick();
        assertEquals(MyLocationDemoActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The footer may not be laid out yet, so it is scrolled to and the looper idled before its
        // view holder is read.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.chnagePassword).performClick();
        assertEquals(ChangePassword.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationShowsTheLatestKnownPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location older = new Location(LocationManager.NETWORK_PROVIDER);
        older.setLatitude(12.0);
        older.setLongitude(77.0);
        // The GPS fix is newer, at 2000 against 1000 ms, so the screen must show its coordinates
        // rather than the network provider's.
        older.setTime(1000);
        Location latest = new Location(LocationManager.GPS_PROVIDER);
        latest.setLatitude(12.9716);
        latest.setLongitude(77.5946);
        latest.setTime(2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, older);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, latest);
        MyLocationDemoActivity activity = Robolectric.setupActivity(MyLocationDemoActivity.class);
        assertEquals("Latitude : 12.9716\nLongitude : 77.5946", location(activity));
    }

    @Test
    public void locationAsksForThePermissionOrSaysNoneIsKnown() {
        MyLocationDemoActivity asking = Robolectric.setupActivity(MyLocationDemoActivity.class);
        // Without the permission the screen asks for fine location and leaves the text empty; once
        // granted, with no known fix, it says none is known.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", location(asking));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyLocationDemoActivity none = Robolectric.setupActivity(MyLocationDemoActivity.class);
        assertEquals("No location known yet.", location(none));
    }

    /**
     * Inserts a raw srn_list row with every value as text.
     */
    private static void srn(SQLiteDatabase db, String srnId, String status, String logDateTime) {
        ContentValues row = new ContentValues();
        row.put("srn_id", srnId);
        row.put("srn_status_id", status);
        row.put("log_datetime", logDateTime);
        db.insert("srn_list", null, row);
    }

    @Test
    public void srnListRowsAreFoundCountedUpdatedAndDeleted() {
        ServicePulseDbHelper helper = ServicePulseDbHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        srn(db, "7", "3", "2026-12-01 08:00:00");
        srn(db, "10", "1", "2026-12-03 09:30:00");
        srn(db, "9", "3", "not a date");

        assertTrue(helper.isSRNExists("7"));
        assertEquals("1", helper.getSrnStatusId("10"));
        assertEquals(2, helper.getSRnCountByStatusId(3));
        assertEquals(1, helper.getSRnCountByStatusId(1));
        // Ids are stored as text, so the maximum is "9", which sorts after "7" and "10". The
        // expected latest log time is still the December 3 stamp although "not a date" sorts later
        // as text, so that row must not count.
        assertEquals("9", helper.getMaxSrnID());
        assertEquals("2026-12-03 09:30:00", helper.getMaxLogDateTime());

        helper.updateSRNStatus("10", "3");
        // Status 3 starts with rows 7 and 9; moving 10 to it makes 3, and deleting 7 and 9 through
        // the two delete methods leaves 1.
        assertEquals(3, helper.getSRnCountByStatusId(3));
        helper.deleteSRN("7");
        helper.deleteSrnBySrnId("9");
        assertFalse(helper.isSRNExists("7"));
        assertFalse(helper.isSRNExists("9"));
        assertEquals(1, helper.getSRnCountByStatusId(3));
    }

    @Test
    public void srnMappingRowsKeepTheirFilePathByTransaction() {
        ServicePulseDbHelper helper = ServicePulseDbHelper.getInstance();
        helper.insertmappedSrnsToExecutive("5", "2", "Open", "2");
        helper.insertFormTransaction("5", "form", "/files/signature.png");
        // The two inserts leave two rows in srn_mapping with is_sync still '0'; transaction id 2
        // then finds the signature path, and an update replaces it.
        assertEquals(2, helper.getReadableDatabase().rawQuery("select * from srn_mapping where is_sync = '0'", null).getCount());
        assertEquals("/files/signature.png", helper.getFilepathByTansId(2));

        helper.updateFilePathByTransId(2, "/files/uploaded.png");
        assertEquals("/files/uploaded.png", helper.getFilepathByTansId(2));
        helper.deleteSentItemByTransId(2);
        // After the delete the lookup gives an empty string, not null.
        assertEquals("", helper.getFilepathByTansId(2));
    }

    @Test
    public void executiveNamesComeBackInCapitalsOrNa() {
        ServicePulseDbHelper helper = ServicePulseDbHelper.getInstance();
        ContentValues executive = new ContentValues();
        executive.put("executive_id", "E1");
        executive.put("exective_name", "Ravi Kumar");
        helper.getWritableDatabase().insert("executives_list", null, executive);
        // The name is stored under the column exective_name as spelled, comes back upper-cased,
        // and an unknown id gives N/A.
        assertEquals("RAVI KUMAR", helper.getExecutiveNameById("E1"));
        assertEquals("N/A", helper.getExecutiveNameById("E2"));
    }
}

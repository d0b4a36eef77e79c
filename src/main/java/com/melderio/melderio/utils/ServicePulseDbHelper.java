/*
 * Wraps one SQLite file, reached through getInstance, with three tables: service requests
 * (srn_list), executives (executives_list) and per-request entries carrying an is_sync flag
 * (srn_mapping). Each method stores a handle from getReadableDatabase or getWritableDatabase in
 * the shared db field and runs one statement; many then close it, so the next call reopens it.
 * Inserts run inside a transaction. Lookups return a fallback such as "", "N/A", 0 or false when
 * no row matches or when an exception is caught and printed, while the update and delete methods
 * let errors reach the caller.
 */
package com.melderio.melderio.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melderio.melderio.MyApplication;

public class ServicePulseDbHelper extends SQLiteOpenHelper {
    /**
     * onCreate runs only when the file does not yet exist, so a table change reaches existing
     * installs only by raising this number and handling the change in onUpgrade.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "service_pulse_adv.db";

    public static final String ACTIVITY = "";
    private static final String TAG = "ServicePulseDbHelper";
    /**
     * Shared by every method and overwritten on each call; the helper hands back one cached
     * database object, so a method that closes it closes the handle for any other method still
     * using it.
     */
    private SQLiteDatabase db;

    /**
     * Returns the stored instance when one is set. Otherwise it builds a new helper and stores it.
     */
    public static ServicePulseDbHelper getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ServicePulseDbHelper();
            return instance;
        }
    }

    /**
     * Set on the first getInstance call and returned on every later call.
     */
    private static ServicePulseDbHelper instance = null;

    private ServicePulseDbHelper() {
        // Uses the application Context from MyApplication, so MyApplication.getInstance() must
        // already be set when getInstance is first called, and the helper never keeps an Activity.
        super(MyApplication.getInstance().getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // srn_id_auto is an integer key that is assigned automatically; srn_id and the other
        // columns are TEXT, so lookups by srn_id compare strings and MAX over it orders as text.
        String SRN_Table = "CREATE TABLE "
                + "srn_list"
                + " (srn_id_auto INTEGER PRIMARY KEY NOT NULL,srn_req_number TEXT,srn_id TEXT,failure_datetime TEXT,complaint_datetime TEXT,description_of_failure TEXT,other_details_1 TEXT,other_details_2 TEXT,srn_assigned_for_advisor TEXT,srn_status TEXT,nature_of_complaint TEXT,equipment_id TEXT,equipment_name TEXT,equipment_model TEXT,client_name TEXT,client_phone_number TEXT,site_contact_person TEXT,site_contact_ph_number TEXT,advisor_name TEXT,srn_status_id TEXT,executive_id TEXT,executive_name TEXT,client_id TEXT,log_datetime TEXT,site_address TEXT,installation_date TEXT,site_unique_id TEXT,site_short_name TEXT)";
        db.execSQL(SRN_Table);
        String executive_table="CREATE TABLE "
                + "executives_list"
                + " (exe_id_auto INTEGER PRIMARY KEY NOT NULL,executive_id TEXT,exective_name TEXT)";
        db.execSQL(executive_table);
        String srn_mapping="CREATE TABLE "
                + "srn_mapping"
                + " (mappping_id_auto INTEGER PRIMARY KEY NOT NULL,transaction_type_id TEXT,srn_id TEXT,srn_status_id TEXT,is_sync TEXT,srn_status TEXT,image_signature TEXT,image_physical_form TEXT,executive_id TEXT)";
        db.execSQL(srn_mapping);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one srn_mapping row with is_sync "0" and leaves executive_id and both image columns
     * NULL. setTransactionSuccessful runs only if insert returns, so endTransaction in finally
     * commits on success, rolls back otherwise, and the handle is closed in both cases. insert
     * reports a failed row as -1 instead of throwing.
     */
    public void insertmappedSrnsToExecutive(String srn_id, String srn_status_id, String Status, String trans_type) {
        ContentValues cv = new ContentValues();
        db = getWritableDatabase();
        try {
            db.beginTransaction();
            cv.put("transaction_type_id", trans_type);
            cv.put("srn_id", srn_id);
            cv.put("srn_status_id", srn_status_id);
            cv.put("srn_status", Status);
            cv.put("is_sync", "0");
            db.insert("srn_mapping", null, cv);
            db.setTransactionSuccessful();
            Log.i("DATABASE", "srn_mapping inserted : " + srn_id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();

        }

    }
    public void deleteSentItemByTransId(int transaction_id) {

        db = getWritableDatabase();
        try {

            // transaction_id is an int, so concatenation can only put digits into the clause.
            // Errors reach the caller.
            db.delete("srn_mapping", " mappping_id_auto = " + transaction_id, null);

        } catch (Exception e) {
            throw e;
        } finally {

            db.close();

        }
    }
    /**
     * Returns the upper-cased exective_name for executive_id = text, or "N/A" when no row matches.
     * A stored NULL name makes toUpperCase throw, which is caught, so that case also gives "N/A".
     * If several rows match, the first row returned is used.
     */
    public String getExecutiveNameById(String text) {
        String Result="N/A";

        try {
            String query = "select exective_name from executives_list " + "where executive_id = ? ";
            db = getReadableDatabase();
            Cursor mCursor = db.rawQuery(query, new String[]{text});
            if (mCursor.moveToFirst()) {
                Result=mCursor.getString(0).toUpperCase();
            }
            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * Sets srn_status_id on every srn_list row whose srn_id equals Srn_id; String.valueOf turns a
     * null id into the text "null", which matches only a row holding that text.
     */
    public void updateSRNStatus(String Srn_id, String status) {
        ContentValues args = new ContentValues();
        db = getWritableDatabase();
        args.put("srn_status_id",status);
        db.update("srn_list", args, "srn_id = ?", new String[]{String.valueOf(Srn_id)});
        db.close();
    }

    /**
     * Counts rows whose text status equals the decimal form of status_type: 3 is compared as "3",
     * so a stored "03" is not counted. Returns 0 when nothing matches or the query fails.
     */
    public int getSRnCountByStatusId(int status_type) {
        int count=0;
        try {
            String query = "select * from srn_list " + "where srn_status_id = ?";
            db = getReadableDatabase();
            Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(status_type)});
            count = mCursor.getCount();
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Stores a form as an srn_mapping row with transaction_type_id "1", form_data in the
     * srn_status_id column, filepath in image_signature and is_sync "0"; the transaction and close
     * work as in insertmappedSrnsToExecutive.
     */
    public void insertFormTransaction(String srn_id,String form_data,String filepath) {
        ContentValues cv = new ContentValues();
        db = getWritableDatabase();
        try {
            db.beginTransaction();
            cv.put("transaction_type_id", "1");
            cv.put("srn_id", srn_id);
            cv.put("srn_status_id", form_data);
            cv.put("is_sync", "0");
            cv.put("image_signature",filepath);
            db.insert("srn_mapping", null, cv);
            db.setTransactionSuccessful();
            Log.i("DATABASE", "srn_mapping inserted : " + srn_id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();

        }


    }

    /**
     * Rewrites image_signature for one mapping row; setting mappping_id_auto to its own value
     * leaves the key unchanged. The int is concatenated into the clause, so only digits and a sign
     * can appear there.
     */
    public void updateFilePathByTransId(int transaction_id, String response) {
        ContentValues args = new ContentValues();
        db = getWritableDatabase();
        args.put("mappping_id_auto",transaction_id);
        args.put("image_signature",response);
        db.update("srn_mapping", args, "mappping_id_auto = "+transaction_id, null);

    }

    /**
     * Returns image_signature, "" when no row matches, or null when the stored value is NULL. The
     * id is written as a quoted literal such as '7', and SQLite applies the integer key's affinity
     * to it, so it still matches row 7.
     */
    public String getFilepathByTansId(int transaction_id ) {
        String file_path="";
        try {


            String query = "select image_signature from srn_mapping "
                    + "where mappping_id_auto = '" + transaction_id + "'";
            db = getReadableDatabase();
            Log.e(ServicePulseDbHelper.class.getSimpleName(), "query : " + query);
            Cursor mCursor = db.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                Log.e(ServicePulseDbHelper.class.getSimpleName(), "query : "
                        + mCursor.getString(0));
                file_path= mCursor.getString(0);
            }
            mCursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return file_path;
    }

    /**
     * Deletes every srn_list row with this srn_id through a bound argument; an unknown id deletes
     * nothing, and errors propagate.
     */
    public void deleteSRN(String srn_id) {
        db = getWritableDatabase();
        db.execSQL("DELETE FROM " + "srn_list" + " WHERE srn_id =?", new Object[]{srn_id});
        db.close();


    }

    /**
     * MAX over the TEXT srn_id compares strings, so between "9" and "10" it returns "9". An
     * aggregate always returns one row, so an empty table gives null, not the "" default.
     */
    public String getMaxSrnID() {
        String srn_id="";
        try {
            String query = "select MAX(srn_id) from srn_list";
            db = getReadableDatabase();
            Log.e(ServicePulseDbHelper.class.getSimpleName(), "query : " + query);
            Cursor mCursor = db.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                Log.e(ServicePulseDbHelper.class.getSimpleName(), "query : "
                        + mCursor.getString(0));
                srn_id= mCursor.getString(0);
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srn_id;
    }
    /**
     * DATETIME rewrites each log_datetime as YYYY-MM-DD HH:MM:SS, so MAX picks the latest; values
     * DATETIME cannot read become NULL and are skipped. An empty table gives a single NULL row,
     * which is mapped to "".
     */
    public String getMaxLogDateTime() {
        String log_Date_time="";

        try {
            String query = "select MAX(DATETIME(log_datetime)) from srn_list";
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                log_Date_time = cursor.getString(0);

                if (log_Date_time == null) {
                    log_Date_time = "";
                }
            }else{
                log_Date_time="";
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return log_Date_time;

    }


    /**
     * True when at least one srn_list row has this srn_id, false when none does or the query
     * fails; the handle is closed in finally.
     */
    public boolean isSRNExists(String srn_id) {
        int count = 0;
        boolean flag = false;
        try {
            String query = "select * from srn_list where srn_id = ?";

            db = getReadableDatabase();
            Cursor mCursor = db.rawQuery(query, new String[]{srn_id});
            count = mCursor.getCount();
            mCursor.close();

            if (count > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return flag;
    }

    /**
     * Like deleteSRN, this lets SQL errors propagate.
     */
    public void deleteSrnBySrnId(String srn_id) {
        db = getWritableDatabase();
        try {
            db.delete("srn_list", " srn_id = ?", new String[]{srn_id});
        } catch (Exception e) {
            throw e;
        } finally {
            db.close();
        }
    }

    /**
     * Looks up the status by bound srn_id; the database is closed in finally even when the query
     * throws.
     */
    public String getSrnStatusId(String srn_id) {
        String status_id="";
        try {
            String query = "select srn_status_id from srn_list where srn_id = ?";
            db = getReadableDatabase();
            Cursor mCursor = db.rawQuery(query, new String[]{srn_id});
            if (mCursor.moveToFirst()) {
                // The value is read before the cursor and the database are closed, so the close
                // does not affect it. Returns "" when no row matches, and null when the stored
                // status is NULL.
                status_id = mCursor.getString(0);
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.close();
        }
        return status_id;
    }
}

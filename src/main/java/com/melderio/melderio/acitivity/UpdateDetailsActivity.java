/*
 * Shows the student profiles cached in preferences as a one-column list, with no network call.
 * onCreate parses the stored JSON array into ProfileModel rows through getProfiles. Only after
 * that does it build the ExampleAdapter over the filled list, so the adapter starts with every
 * parsed row and needs no later change notice.
 */
package com.melderio.melderio.acitivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melderio.melderio.R;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.ExampleAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDetailsActivity extends AppCompatActivity {
    private Spinner spr_distance_picker;
    private ImageView iv_location_picker;
    private TextView mob_no;
    private AppPreferences mAppPreferences;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This must be created before getProfiles, which writes into this instance. If it were
        // null, every row would throw inside the catch and the list would stay empty.
        mProfileModel = new ProfileModel();
        mAppPreferences = new AppPreferences(this);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Parsing finishes before the adapter is built on the next line, so the adapter is given
        // the complete list.
        getProfiles();
        ExampleAdapter adapter = new ExampleAdapter(mList, this);
        mRecyclerView.setAdapter(adapter);

    }

    private ProfileModel mProfileModel;
    ArrayList<ProfileModel> mList = new ArrayList<>();

    /**
     * Reads the profile string saved in preferences and expects a JSON array of objects. An
     * invalid string or a missing key is caught and printed, leaving whichever rows were added
     * before the failure.
     */
    private void getProfiles() {
        String data = mAppPreferences.getStudentProfile();
        try {
            JSONArray mJsonArray = new JSONArray(data);
            if (mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {

                    // As on the report screen, one ProfileModel is refilled on each pass and the
                    // list takes what addItem returns. The JSON key class is stored in stu_class.
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    mProfileModel.user_id = mJsonObject.getString("user_id");
                    mProfileModel.rfid = mJsonObject.getString("rfid");
                    mProfileModel.orgid = mJsonObject.getString("orgid");
                    mProfileModel.acayear = mJsonObject.getString("acayear");
                    mProfileModel.student_name = mJsonObject.getString("student_name");
                    mProfileModel.user_mobile = mJsonObject.getString("user_mobile");
                    mProfileModel.stu_class = mJsonObject.getString("class");
                    mProfileModel.section = mJsonObject.getString("section");
                    mProfileModel.gender = mJsonObject.getString("gender");
                    // Every backslash is removed from the image value, so an escaped path such as
                    // a\/b becomes a/b.
                    mProfileModel.user_image = mJsonObject.getString("user_image").
                            replace("\\", "");
                    mList.add(mProfileModel.addItem(mProfileModel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

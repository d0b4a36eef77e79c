/*
 * Sets up the signed-in main screen. It records the login state and makes sure a Firebase
 * messaging token is stored and sent by starting SenFcmTokenService. It then turns the stored
 * student list into account-header profiles for a navigation drawer that crossfades into a mini
 * drawer. Drawer clicks are matched by their displayed text and either swap a fragment into
 * R.id.container, open UpdateDetailsActivity, or clear preferences and return to
 * UserLoginActivity. When the crossfader runs or is queried, the active profile's rfid and that
 * student's academic year are saved to AppPreferences. result and headerResult stay null if
 * parsing fails, so the later lifecycle methods check them before use.
 */
package com.melderio.melderio;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melderio.melderio.acitivity.UpdateDetailsActivity;
import com.melderio.melderio.fragments.AboutFragmant;
import com.melderio.melderio.fragments.HomeFragment;
import com.melderio.melderio.fragments.TermsFragmant;
import com.melderio.melderio.navigationmenu.CrossfadeDrawerLayout;
import com.melderio.melderio.services.SenFcmTokenService;
import com.melderio.melderio.utils.AppPreferences;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.MiniDrawer;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.interfaces.ICrossfader;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.mikepenz.materialize.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    FragmentManager fm;
    /**
     * Account header with one profile per stored student. It is null until onCreate gets through
     * its try block, which is why onSaveInstanceState and onResume test it before use.
     */
    private AccountHeader headerResult = null;
    /**
     * The full navigation drawer. Its drawer layout is the CrossfadeDrawerLayout inflated from
     * R.layout.crossfade_drawer, and onBackPressed uses it to close an open drawer.
     */
    private Drawer result = null;
    private MiniDrawer miniResult = null;
    private CrossfadeDrawerLayout crossfadeDrawerLayout = null;
    Toolbar toolbar;
    /**
     * Preference store shared by onCreate, the crossfader callbacks, saveActiveAcadamic and
     * onResume. It is created first thing in onCreate, and every later use depends on that.
     */
    AppPreferences mAppPreferences;
    /**
     * Holds up to five student profiles. onCreate fills only as many as the stored array has
     * entries, and an array of any other length leaves all five null.
     */
    IProfile profile1;
    IProfile profile2;
    IProfile profile3;
    IProfile profile4;
    IProfile profile5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every creation of this screen and before any parsing, so saveLoginState(2) is
        // stored even when onCreate later falls back to the login screen.
        mAppPreferences=new AppPreferences(this);
        mAppPreferences.saveLoginState(2);

        // There are three cases. A stored token with FCM state 0 starts the sending service. No
        // stored token fetches the current one from FirebaseInstanceId, stores it and starts the
        // service. A stored token with any other state starts nothing.
        if(mAppPreferences.getFirebaseToken().length()>0 && mAppPreferences.getFCMState()==0){
            startService(new Intent(this, SenFcmTokenService.class));
        }else if(mAppPreferences.getFirebaseToken().length()==0){
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            mAppPreferences.saveFirebaseToken(refreshedToken);
            startService(new Intent(this, SenFcmTokenService.class));
        }

        fm = getFragmentManager();
        // This toolbar becomes the action bar and is also passed to DrawerBuilder, so the drawer
        // toggle appears in it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("School Bus");
        // Expected to hold a JSON array of student objects, each with orgid, student_name, rfid,
        // user_image and acayear. A missing key makes getString throw, which skips all drawer
        // setup and the initial fragment below and sends the user back to log in.
        String data=mAppPreferences.getStudentProfile();
        // Parsing, building the header and drawer, and the first fragment commit all share this
        // try block, so a failure in any step lands in the catch below.
        try{
            // Content that does not parse as a JSON array throws a JSONException here.
            JSONArray mJsonArray=new JSONArray(data);
            Log.e("mJsonArray","mJsonArray : "+mJsonArray.toString());
            // There is one branch for each count from 1 to 5, and each fills profile1 up to
            // profileN in array order. Only the first entry's orgid is stored, so a single
            // organisation id is kept whatever the count. An empty array or one with more than
            // five entries matches no branch and creates no profiles.
            if(mJsonArray.length()==1){
                JSONObject mJsonObject1=mJsonArray.getJSONObject(0);
                mAppPreferences.saveOrgId(mJsonObject1.getString("orgid"));
                // The rfid goes into the profile's email slot, which is where the crossfader and
                // onResume read it back. Backslashes are removed from the image value, so an
                // escaped path such as img\/a.png becomes img/a.png.
                profile1 = new ProfileDrawerItem().withName(mJsonObject1.getString("student_name")).withEmail(mJsonObject1.getString("rfid")).withIcon(mJsonObject1.getString("user_image").replace("\\",""));
            }else if(mJsonArray.length()==2){
                //First profile
                JSONObject mJsonObject1=mJsonArray.getJSONObject(0);
                mAppPreferences.saveOrgId(mJsonObject1.getString("orgid"));
                profile1 = new ProfileDrawerItem().withName(mJsonObject1.getString("student_name")).withEmail(mJsonObject1.getString("rfid")).withIcon(mJsonObject1.getString("user_image").replace("\\",""));
                //Second profile
                JSONObject mJsonObject2=mJsonArray.getJSONObject(1);
                profile2 = new ProfileDrawerItem().withName(mJsonObject2.getString("student_name")).withEmail(mJsonObject2.getString("rfid")).withIcon(mJsonObject2.getString("user_image").replace("\\",""));
            }else if(mJsonArray.length()==3){
                //First profile
                JSONObject mJsonObject1=mJsonArray.getJSONObject(0);
                mAppPreferences.saveOrgId(mJsonObject1.getString("orgid"));
                profile1 = new ProfileDrawerItem().withName(mJsonObject1.getString("student_name")).withEmail(mJsonObject1.getString("rfid")).withIcon(mJsonObject1.getString("user_image").replace("\\",""));
                //Second profile
                JSONObject mJsonObject2=mJsonArray.getJSONObject(1);
                profile2 = new ProfileDrawerItem().withName(mJsonObject2.getString("student_name")).withEmail(mJsonObject2.getString("rfid")).withIcon(mJsonObject2.getString("user_image").replace("\\",""));
                //Third profile
                JSONObject mJsonObject3=mJsonArray.getJSONObject(2);
                profile3 = new ProfileDrawerItem().withName(mJsonObject3.getString("student_name")).withEmail(mJsonObject3.getString("rfid")).withIcon(mJsonObject3.getString("user_image").replace("\\",""));
            }else  if(mJsonArray.length()==4){
                //First profile
                JSONObject mJsonObject1=mJsonArray.getJSONObject(0);
                mAppPreferences.saveOrgId(mJsonObject1.getString("orgid"));
                profile1 = new ProfileDrawerItem().withName(mJsonObject1.getString("student_name")).withEmail(mJsonObject1.getString("rfid")).withIcon(mJsonObject1.getString("user_image").replace("\\",""));
                //Second profile
                JSONObject mJsonObject2=mJsonArray.getJSONObject(1);
                profile2 = new ProfileDrawerItem().withName(mJsonObject2.getString("student_name")).withEmail(mJsonObject2.getString("rfid")).withIcon(mJsonObject2.getString("user_image").replace("\\",""));
                //Third profile
                JSONObject mJsonObject3=mJsonArray.getJSONObject(2);
                profile3 = new ProfileDrawerItem().withName(mJsonObject3.getString("student_name")).withEmail(mJsonObject3.getString("rfid")).withIcon(mJsonObject3.getString("user_image").replace("\\",""));
                //Fourth profile
                JSONObject mJsonObject4=mJsonArray.getJSONObject(3);
                profile4 = new ProfileDrawerItem().withName(mJsonObject4.getString("student_name")).withEmail(mJsonObject4.getString("rfid")).withIcon(mJsonObject4.getString("user_image").replace("\\",""));
            }else if(mJsonArray.length()==5){
                //First profile
                JSONObject mJsonObject1=mJsonArray.getJSONObject(0);
                mAppPreferences.saveOrgId(mJsonObject1.getString("orgid"));
                profile1 = new ProfileDrawerItem().withName(mJsonObject1.getString("student_name")).withEmail(mJsonObject1.getString("rfid")).withIcon(mJsonObject1.getString("user_image").replace("\\",""));
                //Second profile
                JSONObject mJsonObject2=mJsonArray.getJSONObject(1);
                profile2 = new ProfileDrawerItem().withName(mJsonObject2.getString("student_name")).withEmail(mJsonObject2.getString("rfid")).withIcon(mJsonObject2.getString("user_image").replace("\\",""));
                //Third profile
                JSONObject mJsonObject3=mJsonArray.getJSONObject(2);
                profile3 = new ProfileDrawerItem().withName(mJsonObject3.getString("student_name")).withEmail(mJsonObject3.getString("rfid")).withIcon(mJsonObject3.getString("user_image").replace("\\",""));
                //Fourth profile
                JSONObject mJsonObject4=mJsonArray.getJSONObject(3);
                profile4 = new ProfileDrawerItem().withName(mJsonObject4.getString("student_name")).withEmail(mJsonObject4.getString("rfid")).withIcon(mJsonObject4.getString("user_image").replace("\\",""));
                //Fifth profile
                JSONObject mJsonObject5=mJsonArray.getJSONObject(4);
                profile5 = new ProfileDrawerItem().withName(mJsonObject5.getString("student_name")).withEmail(mJsonObject5.getString("rfid")).withIcon(mJsonObject5.getString("user_image").replace("\\",""));
            }
            // The header is built before any profiles are added. It restores its own state from
            // savedInstanceState, which onSaveInstanceState filled.
            headerResult = new AccountHeaderBuilder()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.header)
                    .withSavedInstance(savedInstanceState)
                    .build();
            // Adds exactly the profiles created above, using the same length test. With 0 or more
            // than 5 entries, nothing is added and the header stays empty.
            if(mJsonArray.length()==1){
                headerResult.addProfiles(profile1);
            }else if(mJsonArray.length()==2){
                headerResult.addProfiles(profile1,profile2);
            }else if(mJsonArray.length()==3){
                headerResult.addProfiles(profile1,profile2,profile3);
            }else  if(mJsonArray.length()==4){
                headerResult.addProfiles(profile1,profile2,profile3,profile4);
            }else  if(mJsonArray.length()==5){
                headerResult.addProfiles(profile1,profile2,profile3,profile4,profile5);
            }

            // A 72 dp drawer width with withGenerateMiniDrawer produces the narrow icon strip, and
            // the full width is set later through setMaxWidthPx. Items use the fixed identifiers
            // 1, 2, 3, 6, 7, 8 and 9 with stable ids. The notifications item has a fixed badge of
            // 22 and cannot be selected.
            result = new DrawerBuilder()
                    .withActivity(this)
                    .withToolbar(toolbar)
                    .withHasStableIds(true)
                    .withDrawerLayout(R.layout.crossfade_drawer)
                    .withDrawerWidthDp(72)
                    .withGenerateMiniDrawer(true)
                    .withAccountHeader(headerResult)
                    .addDrawerItems(new PrimaryDrawerItem().withName(R.string.home).withIcon(FontAwesome.Icon.faw_home).withIdentifier(1),
                            new PrimaryDrawerItem().withName(R.string.notifications).withIcon(FontAwesome.Icon.faw_inbox).withBadge("22").withBadgeStyle(new BadgeStyle(Color.RED,Color.RED)).withIdentifier(2).withSelectable(false),
                            new PrimaryDrawerItem().withName(R.string.update_pickup_point).withIcon(FontAwesome.Icon.faw_edit).withIdentifier(3),
                            new SectionDrawerItem().withName(R.string.drawer_item_section_header),
                            new SecondaryDrawerItem().withName(R.string.about).withIcon(FontAwesome.Icon.faw_github).withIdentifier(6),
                            new SecondaryDrawerItem().withName(R.string.terms_conditions).withIcon(FontAwesome.Icon.faw_github).withIdentifier(7),
                            new SecondaryDrawerItem().withName(R.string.contact).withIcon(GoogleMaterial.Icon.gmd_format_color_fill).withTag("Bullhorn").withIdentifier(8),
                            new SecondaryDrawerItem().withName(R.string.logout).withIcon(R.drawable.logout).withTag("Logout").withIdentifier(9)
                    )
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        // Items are told apart by their displayed text, compared
                        // case-insensitively with five string resources, not by their identifiers.
                        // Any item whose text matches none of them gets the Coming soon toast.
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                            // Items that are not Nameable have no text to compare, so the click is
                            // ignored.
                            if (drawerItem instanceof Nameable) {
                                String item_name=((Nameable) drawerItem).getName().getText(MainActivity.this);
                                if(item_name.equalsIgnoreCase(getResources().getString(R.string.home))){
                                    // Each fragment branch clears the framework back stack and
                                    // replaces the container through the support manager. None of
                                    // them calls addToBackStack, so switching sections adds no
                                    // support back-stack entry.
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    // Replacing the main content with the HomeFragment
                                    HomeFragment mFragment = new HomeFragment();
                                    transaction.replace(R.id.container, mFragment);
                                    transaction.commit();
                                }else if(item_name.equalsIgnoreCase(getResources().getString(R.string.about))){
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    // Replacing the main content with the AboutFragmant
                                    AboutFragmant mFragment = new AboutFragmant();
                                    transaction.replace(R.id.container, mFragment);
                                    transaction.commit();
                                }else if(item_name.equalsIgnoreCase(getResources().getString(R.string.terms_conditions))){
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    // Replacing the main content with the TermsFragmant
                                    TermsFragmant mFragment = new TermsFragmant();
                                    transaction.replace(R.id.container, mFragment);
                                    transaction.commit();
                                }else if(item_name.equalsIgnoreCase(getResources().getString(R.string.update_pickup_point))){
                                    // Opens on top of this activity without finishing it, so
                                    // coming back runs onResume.
                                    startActivity(new Intent(MainActivity.this,UpdateDetailsActivity.class));
                                }else if(item_name.equalsIgnoreCase(getResources().getString(R.string.logout))){
                                    // Preferences are wiped before the login screen starts. finish
                                    // then removes this screen, so Back cannot return to it.
                                    mAppPreferences.deletePref();
                                    startActivity(new Intent(MainActivity.this,UserLoginActivity.class));
                                    finish();
                                }else{
                                    Toast.makeText(MainActivity.this, "Coming soon", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Returning false leaves the click unconsumed, so the drawer carries
                            // out its usual handling after the click.
                            return false;
                        }
                    })
                    .withSavedInstance(savedInstanceState)
                    .withShowDrawerOnFirstLaunch(true)
                    .build();

            //the crossfader used with the miniDrawer
            crossfadeDrawerLayout = (CrossfadeDrawerLayout) result.getDrawerLayout();

            //define a maxDrawerWidth
            crossfadeDrawerLayout.setMaxWidthPx(DrawerUIUtils.getOptimalDrawerWidth(this));

            //add second view (which is the miniDrawer)
            final MiniDrawer miniResult = result.getMiniDrawer();

            //build the view for the MiniDrawer
            View view = miniResult.build(this);
            //set the background of the MiniDrawer as this would be transparent
            view.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(this, R.attr.material_drawer_background, R.color.material_drawer_background));
            //we do not have the MiniDrawer view during CrossfadeDrawerLayout creation so we will add it here
            crossfadeDrawerLayout.getSmallView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //define the interface used to crossfade between the Drawer and the MiniDrawer
            miniResult.withCrossFader(new ICrossfader() {
                @Override
                public void crossfade() {
                    // The faded state is read before crossfading, so closeDrawer runs only when
                    // the expanded view was showing. This call also runs the save inside
                    // isCrossfaded, so each crossfade stores the rfid and academic year twice.
                    boolean isFaded = isCrossfaded();
                    // 400 is passed straight to the layout's crossfade animation.
                    crossfadeDrawerLayout.crossfade(400);
                    Log.e("crossfade","crossfade called");
                    //only close the drawer if we were already faded and want to close it now
                    if (isFaded) {
                        result.getDrawerLayout().closeDrawer(GravityCompat.START);
                        Log.e("isFaded","isFaded called");
                    }
                    // The active profile's email holds the rfid set in onCreate.
                    // saveActiveAcadamic matches that rfid against the stored list to find the
                    // academic year.
                    IProfile mIProfile =  headerResult.getActiveProfile();
                    if (mIProfile != null) {
                        mAppPreferences.saveActiveRFID(mIProfile.getEmail().toString());
                        saveActiveAcadamic(mIProfile.getEmail().toString());
                    }
                }

                @Override
                public boolean isCrossfaded() {
                    Log.e("isCrossfaded","isCrossfaded called");
                    IProfile mIProfile =  headerResult.getActiveProfile();
                    if (mIProfile != null) {
                        mAppPreferences.saveActiveRFID(mIProfile.getEmail().toString());
                        saveActiveAcadamic(mIProfile.getEmail().toString());
                    }
                    return crossfadeDrawerLayout.isCrossfaded();
                }
            });

            // Loads the initial content with the same steps as the Home drawer item, once the
            // drawer exists.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Replacing the main content with the HomeFragment
            HomeFragment mFragment = new HomeFragment();
            transaction.replace(R.id.container, mFragment);
            transaction.commit();
        }catch (Exception e){
            // The screen has no drawer or content then, and result and headerResult may stay
            // null, so the user logs in again, which stores the students afresh.
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(MainActivity.this,UserLoginActivity.class));
            finish();
        }
    }
    /**
     * Scans the stored student array for the first entry whose rfid equals RFID, ignoring case,
     * and saves that entry's acayear. With no match nothing is saved and the previous year stays;
     * a parse error is only printed. For example, with rfids [A1, B2] and RFID b2, the loop stops
     * at index 1 and stores that entry's acayear.
     */
    private void saveActiveAcadamic(String RFID){
        String data=mAppPreferences.getStudentProfile();
        try{
            JSONArray mJsonArray=new JSONArray(data);
            if(mJsonArray.length()>0){
                for(int i=0;i<mJsonArray.length();i++){
                    JSONObject mJsonObject=mJsonArray.getJSONObject(i);
                    if(RFID.equalsIgnoreCase(mJsonObject.getString("rfid"))){
                        mAppPreferences.saveActiveAcadamic(mJsonObject.getString("acayear"));
                        break;
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The drawer state is written first and the header state is added to the same bundle. onCreate
     * passes that bundle back to both builders through withSavedInstance. Either is left out when
     * onCreate did not build it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result == null ? outState : result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        super.onSaveInstanceState(headerResult == null ? bundle : headerResult.saveInstanceState(bundle));
    }

    /**
     * Back first closes an open drawer. The default handling runs only when the drawer is closed
     * or was never built.
     */
    @Override
    public void onBackPressed() {
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-saves the active rfid on every resume, for example after returning from
     * UpdateDetailsActivity. The academic year is not refreshed here. Nothing is saved when there
     * is no header or no active profile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IProfile mIProfile =  headerResult == null ? null : headerResult.getActiveProfile();
        if (mIProfile != null) {
            mAppPreferences.saveActiveRFID(mIProfile.getEmail().toString());
        }
    }

    /**
     * Only passes the result on to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

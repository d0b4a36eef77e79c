/*
 * Checks the main screen after the parent logs in against the replacement server: the drawer's
 * student profiles, the stored active student and academic year, the drawer rows and what they
 * open, and sending the Firebase token for each student. The private fields result and
 * headerResult are read by reflection to reach the drawer and its account header. settle moves the
 * main looper's clock so drawer work finishes, and click drives the drawer as a user would.
 * Services the app starts are run by hand from the recorded intent.
 */
package com.melderio.melderio;

import static com.melderio.melderio.Backend.await;
import static com.melderio.melderio.Backend.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melderio.melderio.acitivity.UpdateDetailsActivity;
import com.melderio.melderio.fragments.AboutFragmant;
import com.melderio.melderio.fragments.HomeFragment;
import com.melderio.melderio.fragments.TermsFragmant;
import com.melderio.melderio.navigationmenu.CrossfadeDrawerLayout;
import com.melderio.melderio.services.MyFirebaseInstanceIdService;
import com.melderio.melderio.services.SenFcmTokenService;
import com.melderio.melderio.utils.AppPreferences;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads a field declared on the object's own runtime class; getDeclaredField does not search
     * superclasses, and the cast to T is unchecked, so a wrong type fails only where the value is
     * used.
     */
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void settle() {
        // Idles the main looper while moving its clock one second forward, so delayed posts due
        // within that second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Shows the full drawer and clicks its row for that name, as a user would. */
    private static void click(MainActivity main, int name) throws Exception {
        Drawer drawer = field(main, "result");
        // The drawer starts in its mini form; crossfading only when it is not already crossfaded
        // opens the full drawer with named rows, since a second crossfade would close it again.
        if (!((CrossfadeDrawerLayout) drawer.getDrawerLayout()).isCrossfaded()) {
            drawer.getMiniDrawer().getCrossFader().crossfade();
        }
        RecyclerView list = drawer.getRecyclerView();
        String text = main.getString(name);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and settled before lookup, because the RecyclerView binds
            // only rows near the screen and findViewHolderForAdapterPosition gives null for the
            // rest. The first row whose text contains the name is clicked, so a name contained in
            // an earlier row's text would match that row.
            list.scrollToPosition(i);
            settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (shadowOf(row).innerText().contains(text)) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    @Test
    public void drawerShowsTheStudentsAndHomeIsShown() throws Exception {
        MainActivity main = mainScreen();
        AccountHeader header = field(main, "headerResult");
        // The parent has two students; the second profile carries the name, the RFID in its email
        // field, and an icon URL built from the server's base plus the image path, while the first
        // student's RFID and the org id are stored as active.
        assertEquals(2, header.getProfiles().size());
        IProfile second = header.getProfiles().get(1);
        assertEquals("Kiran Rao", second.getName().getText());
        assertEquals("RF1002", second.getEmail().getText());
        assertEquals(backend.server.baseUrl() + "/images/kiran.png", second.getIcon().getUri().toString());
        AppPreferences preferences = new AppPreferences(main);
        assertEquals("ORG7", preferences.getOrgId());
        assertEquals("RF1001", preferences.getActiveRFID());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void noStudentsStillShowHomeAndAnUnreadableProfileGoesBackToLogin() throws Exception {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.saveStudentProfile("[]");
        // An empty student array still builds the main screen with home shown.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(empty) instanceof HomeFragment);

        preferences.saveStudentProfile("[{\"student_name\":\"Anika Rao\"}]");
        // A profile with a name but no RFID sends the app back to login and finishes the main
        // screen.
        MainActivity unreadable = Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(new Bundle()).get();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(unreadable).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unreadable.isFinishing());
    }

    @Test
    public void crossfaderTogglesTheDrawerAndStoresTheActiveStudent() throws Exception {
        MainActivity main = mainScreen();
        Drawer drawer = field(main, "result");
        CrossfadeDrawerLayout layout = (CrossfadeDrawerLayout) drawer.getDrawerLayout();
        // Only the mini drawer sits in the small view. Making the second profile active and
        // crossfading stores its RFID and academic year; the next crossfade closes the full
        // drawer.
        assertEquals(1, layout.getSmallView().getChildCount());
        AccountHeader header = field(main, "headerResult");
        header.setActiveProfile(header.getProfiles().get(1));

        drawer.getMiniDrawer().getCrossFader().crossfade();
        settle();
        assertTrue(layout.isCrossfaded());
        AppPreferences preferences = new AppPreferences(main);
        assertEquals("RF1002", preferences.getActiveRFID());
        assertEquals("2025-2026", preferences.getActiveAcadamic());

        drawer.getMiniDrawer().getCrossFader().crossfade();
        settle();
        assertFalse(layout.isCrossfaded());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity main = mainScreen();
        click(main, R.string.about);
        assertTrue(shown(main) instanceof AboutFragmant);
        click(main, R.string.terms_conditions);
        assertTrue(shown(main) instanceof TermsFragmant);
        click(main, R.string.home);
        assertTrue(shown(main) instanceof HomeFragment);
        click(main, R.string.notifications);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        // Both rows show the same text, so the toast record is cleared between them to prove the
        // contact row made its own toast.
        ShadowToast.reset();
        click(main, R.string.contact);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        click(main, R.string.update_pickup_point);
        assertEquals(UpdateDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShadowToast.reset();
        click(main, R.string.logout);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout starts login, empties the stored student profile to an empty string, and finishes
        // the main screen.
        assertEquals("", new AppPreferences(main).getStudentProfile());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartSendsTheTokenForEachStudent() throws Exception {
        MainActivity main = mainScreen();
        AppPreferences preferences = new AppPreferences(main);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, preferences.getFirebaseToken());
        // Robolectric records started services without running them, so the token service is taken
        // from the recorded intent and run here with start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SenFcmTokenService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(SenFcmTokenService.class, started).create().startCommand(0, 1);
        // The server must hold the token for both students before the stored FCM state turns 1.
        await(() -> token.equals(backend.server.fcmToken("RF1001")) && token.equals(backend.server.fcmToken("RF1002")));
        await(() -> preferences.getFCMState() == 1);
    }

    @Test
    public void tokenSendingRetriesARefusedRequestOnce() throws Exception {
        AppPreferences preferences = new AppPreferences(mainScreen());
        AtomicInteger requests = backend.refuseAll();
        Robolectric.buildIntentService(SenFcmTokenService.class, new Intent()).create().startCommand(0, 1);
        // Four refused requests with two toasts fit two students at one try and one retry each,
        // the pattern AttendanceTest sees; the FCM state stays 0.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(4, requests.get());
        assertEquals(0, preferences.getFCMState());
    }

    @Test
    public void aProfileWithoutRfidSendsNoToken() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.saveStudentProfile("[{\"student_name\":\"Anika Rao\"}]");
        preferences.saveFirebaseToken("token-1");
        IntentServiceController<SenFcmTokenService> service = Robolectric.buildIntentService(SenFcmTokenService.class, new Intent()).create().startCommand(0, 1);
        // With no RFID in the profile the service stops itself; settling afterwards lets posted
        // work run before checking that no token reached the server and the state is still 0.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        settle();
        assertEquals(0, preferences.getFCMState());
        assertNull(backend.server.fcmToken("RF1001"));
    }

    @Test
    public void tokenRefreshStoresTheNewToken() {
        // A token refresh writes the current instance token into the app preferences.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new AppPreferences(RuntimeEnvironment.getApplication()).getFirebaseToken());
    }
}

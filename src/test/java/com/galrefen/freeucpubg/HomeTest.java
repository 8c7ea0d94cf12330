/*
 * Robolectric tests that drive the home and profile screens and check what the player sees and
 * which activity each tap opens. Each test starts from a back end whose singletons
 * Screens.resetBackEnd has cleared. Where a player is needed, the test signs one up through
 * Screens, which writes the user document. It then builds the activity with Robolectric and drains
 * the main looper before it reads views, fragments by tag, started intents or toasts. The checks
 * cover the counters and tabs, the update prompt driven by "versionCode" in the realtime database,
 * picture upload and logout, and the no-internet dialog on every tab.
 */
package com.galrefen.freeucpubg;

import static com.galrefen.freeucpubg.Screens.click;
import static com.galrefen.freeucpubg.Screens.idle;
import static com.galrefen.freeucpubg.Screens.idleFor;
import static com.galrefen.freeucpubg.Screens.latestToast;
import static com.galrefen.freeucpubg.Screens.set;
import static com.galrefen.freeucpubg.Screens.text;
import static com.galrefen.freeucpubg.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Activitys.LoginActivity;
import com.galrefen.freeucpubg.Activitys.ProfileActivity;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Clears the Firebase and questions-helper singletons, so one test's signed-in user and
        // written documents do not carry into the next.
        Screens.resetBackEnd();
    }

    @Test
    public void homeShowsTheUsersCountsTabsAndAvatar() {
        // signUp writes 1234 coins and zero in all three coupon fields; the two writes below leave
        // "coupons b" at 0, which is why the views must read 1234, 2, 0 and 1.
        String uid = Screens.signUp("gamer@mail.com", 1234);
        set(user(uid), "coupons", 2);
        set(user(uid), "coupons c", 1);
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // listeners that answer later fill the counters before they are read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        assertEquals("1234", text(home.findViewById(R.id.home_tv_user_coins)));
        assertEquals("2", text(home.findViewById(R.id.home_tv_coupon_a)));
        assertEquals("0", text(home.findViewById(R.id.home_tv_coupon_b)));
        assertEquals("1", text(home.findViewById(R.id.home_tv_coupon_c)));
        TabLayout tabs = home.findViewById(R.id.home_tap_layout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Rewards", "Shop", "Contest", "Winners"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
        // Moves the looper clock four seconds so any delayed work the screen posted runs; no
        // "versionCode" has been written, so no UpdateDialog may exist.
        idleFor(4000);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UpdateDialog"));

        // With a signed-in user, the avatar leads to the profile; getNextStartedActivity takes
        // that intent off the shadow's queue.
        click(home.findViewById(R.id.home_civ_user_image));
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // After sign-out, a fresh home screen sends the same tap to the login screen instead.
        FirebaseDatabases.getFirebaseAuth().signOut();
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(guest.findViewById(R.id.home_civ_user_image));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerAsksToUpdate() {
        // The controller is kept so the test can stop the screen and restart it later.
        ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = page.get();
        idleFor(4000);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UpdateDialog"));

        // a change while the screen is stopped, after its state is saved, shows nothing
        page.pause().stop();
        // This write lands while the screen is stopped; the comment above requires that it leaves
        // no dialog behind.
        FirebaseDatabase.getInstance().getReference().child("versionCode").setValue(8);
        idle();
        // The screen is resumed before the next writes, so the values 8 and 9 reach it while it
        // can show a dialog.
        page.restart().start().resume();
        FirebaseDatabase.getInstance().getReference().child("versionCode").setValue(8);
        FirebaseDatabase.getInstance().getReference().child("versionCode").setValue(9);
        idle();
        // Counting by tag, rather than just finding one, proves that repeated writes do not stack
        // several update dialogs.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> "UpdateDialog".equals(fragment.getTag())).count());
        DialogFragment update = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
        assertNotNull(update);
        // Not cancelable, so back or a touch outside cannot dismiss the prompt.
        assertFalse(update.isCancelable());
        // The positive button must open a VIEW intent on the download address asserted below.
        click(((AlertDialog) update.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/app-latest.apk"), open.getData());
    }

    @Test
    public void profileShowsTheNameStoresThePictureAndLogsOut() throws Exception {
        String uid = Screens.signUp("gamer@mail.com", 5000);
        FirebaseUser user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
        // The name set on the auth user is what the profile's name view must show.
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Gamer").build());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Gamer", text(profile.findViewById(R.id.profile_tv_user_name)));

        // The add-picture button must start a GET_CONTENT pick for a result with request code 203,
        // the code under which the result is delivered back.
        click(profile.findViewById(R.id.profile_civ_add_user_image));
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(203, pick.requestCode);
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // Builds a real 8 by 8 PNG and serves it from the shadow content resolver at the picked
        // uri, so the app can open and decode the chosen picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Hands the pick's own intent back with RESULT_OK and the picture uri, as the system
        // picker would.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();

        // The upload is expected at users/<uid>.jpg; isSuccessful is read without waiting, so the
        // storage task must already be complete when getBytes returns.
        assertTrue(FirebaseDatabases.getStorage().getReference("users").child(uid + ".jpg")
                .getBytes(Long.MAX_VALUE).isSuccessful());
        assertNotNull(user.getPhotoUrl());
        // A new home screen must then show the uploaded picture as a bitmap in the avatar.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertTrue(((ImageView) home.findViewById(R.id.home_civ_user_image)).getDrawable() instanceof BitmapDrawable);

        // Logout must sign the user out, open the login screen and finish the profile, all within
        // the click and its idle.
        click(profile.findViewById(R.id.profile_iv_logout));
        assertNull(FirebaseDatabases.getFirebaseAuth().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void withoutNetworkTheTabsShowTheNoInternetDialog() {
        // 50000 coins is above every price RulesTest checks, the largest being 10000, so a
        // shortage of coins cannot be what stops these clicks.
        Screens.signUp("gamer@mail.com", 50000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.myViewpager);
        ConnectivityManager connectivity =
                (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored at the end of each round.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Each pair is a pager page (0 Rewards, 1 Shop, 2 Contest, 3 Winners) and a clickable view
        // on that page.
        int[][] actions = {{0, R.id.challengers_cv_lucky_Spin}, {0, R.id.challengers_ll_questions},
                {0, R.id.challengers_ll_scrape_and_win}, {1, R.id.shop_img_coupon_a},
                {2, R.id.competition_a_card}, {3, R.id.winners_bt_show}};
        for (int[] action : actions) {
            // Switching page and idling lets that page's fragment views exist before findViewById
            // looks for them.
            pager.setCurrentItem(action[0]);
            idle();
            // A null active network is how the shadow ConnectivityManager reports being offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            click(home.findViewById(action[1]));
            DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NoInternetDialog");
            assertNotNull("no dialog for tab " + action[0], dialog);
            // While offline, the click must open no activity, only the dialog.
            assertNull(shadowOf(home).getNextStartedActivity());

            // A refresh while still offline must toast and keep the dialog showing.
            click(dialog.getDialog().findViewById(R.id.no_internet_connection_bt_refresh));
            assertEquals("No Internet Yet !!", latestToast());
            assertTrue(dialog.getDialog().isShowing());
            // Once the network is back, refresh must remove the dialog, so the next round starts
            // with no "NoInternetDialog" fragment.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            click(dialog.getDialog().findViewById(R.id.no_internet_connection_bt_refresh));
            assertNull(home.getSupportFragmentManager().findFragmentByTag("NoInternetDialog"));
        }
    }
}

/*
 * Robolectric tests for the three contests, A, B and C, which share one flow: buy a coupon in the
 * shop, subscribe from the contest tab, then add coupons to raise the chance. CONTESTS holds each
 * contest's screen, extra, document, field names and view ids, so one loop checks the same
 * behaviour for all three. Each test resets the back end and signs up a user with 20000 coins.
 * Checks read the contest document, its users subcollection and the user document, and some tests
 * tap on two screens before idling so that both writes are pending at once.
 */
package com.galrefen.freeucpubg;

import static com.galrefen.freeucpubg.Screens.click;
import static com.galrefen.freeucpubg.Screens.contest;
import static com.galrefen.freeucpubg.Screens.idle;
import static com.galrefen.freeucpubg.Screens.latestToast;
import static com.galrefen.freeucpubg.Screens.number;
import static com.galrefen.freeucpubg.Screens.set;
import static com.galrefen.freeucpubg.Screens.text;
import static com.galrefen.freeucpubg.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Activitys.SubscribeActivity;
import com.galrefen.freeucpubg.Activitys.SubscribeActivityB;
import com.galrefen.freeucpubg.Activitys.SubscribeActivityC;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.google.firebase.firestore.DocumentReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    /**
     * Ids of the three contest documents, looked up through contest(...).
     */
    private static final String A = "vJT0b4eCPdvjArP5p5EF";
    private static final String B = "umN71HxwmUE2J12Zw6yp";
    private static final String C = "xN3v7yAX0M3W9HTU8hUP";

    /** Each contest's screen, subscribe extra, document, fields and view ids. */
    private static final Object[][] CONTESTS = {
            {SubscribeActivity.class, "IS_USER_SUBSCRIBE", A, "", "competition", "coupons",
                    R.id.subscribe_bt_subscribe, R.id.increase_tv_round, R.id.increase_tv_challengers,
                    R.id.increase_tv_coupon_number, R.id.increase_tv_profit_percent, R.id.increase_btn_increase_chance},
            {SubscribeActivityB.class, "IS_USER_SUBSCRIBE_CB", B, " b", "competition b", "coupons b",
                    R.id.subscribe_b_bt_subscribe, R.id.increase_b_tv_round, R.id.increase_b_tv_challengers,
                    R.id.increase_b_tv_coupon_number, R.id.increase_b_tv_profit_percent, R.id.increase_b_btn_increase_chance},
            {SubscribeActivityC.class, "IS_USER_SUBSCRIBE_CC", C, " c", "competition c", "coupons c",
                    R.id.subscribe_c_bt_subscribe, R.id.increase_c_tv_round, R.id.increase_c_tv_challengers,
                    R.id.increase_c_tv_coupon_number, R.id.increase_c_tv_profit_percent, R.id.increase_c_btn_increase_chance},
    };

    /**
     * Id of the user signed up in setUp.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        Screens.resetBackEnd();
        // 20000 coins is enough to buy all three coupons in one test.
        uid = Screens.signUp("gamer@mail.com", 20000);
    }

    /**
     * Tab indexes as these tests use them: 1 is the shop, 2 the contests and 3 the winners.
     */
    private static HomeActivity homeOnTab(int tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.myViewpager)).setCurrentItem(tab);
        idle();
        return home;
    }

    private static Activity open(Object[] contest, boolean subscribed) {
        Intent intent = new Intent().putExtra((String) contest[1], subscribed);
        // The cast is unchecked because CONTESTS stores its entries as Object.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) contest[0];
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen load its contest and user data before it is checked.
        idle();
        return activity;
    }

    @Test
    public void shopSellsEachCouponForItsPrice() {
        HomeActivity home = homeOnTab(1);
        click(home.findViewById(R.id.shop_img_coupon_a));
        click(home.findViewById(R.id.shop_img_coupon_b));
        click(home.findViewById(R.id.shop_img_coupon_c));

        // 20000 − 4500 = 15500 is the cost of the three coupons together.
        assertEquals(4500, (long) number(user(uid), "coins"));
        assertEquals(1, (long) number(user(uid), "coupons"));
        assertEquals(1, (long) number(user(uid), "coupons b"));
        assertEquals(1, (long) number(user(uid), "coupons c"));
        assertEquals("4500", text(home.findViewById(R.id.home_tv_user_coins)));
        // The home labels update after the purchases without being rebuilt.
        assertEquals("1", text(home.findViewById(R.id.home_tv_coupon_c)));
    }

    @Test
    public void contestTabLeadsToSubscribeFinishedOrIncreaseChance() {
        set(contest(B), "wipeDataB", 1);
        set(user(uid), "competition c", C);
        // Built after the documents are changed, so the tab reads the new values.
        HomeActivity home = homeOnTab(2);

        click(home.findViewById(R.id.competition_a_card));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        // This user has not joined A, so the subscribe screen opens with the extra false.
        assertFalse(next.getBooleanExtra("IS_USER_SUBSCRIBE", true));

        click(home.findViewById(R.id.competition_b_card));
        // B is marked finished by wipeDataB 1, so a toast is shown and nothing starts.
        assertEquals("The Contest B Finished \n Come back later", latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        click(home.findViewById(R.id.competition_c_card));
        next = shadowOf(home).getNextStartedActivity();
        // The user's "competition c" field holds C's id, so the screen opens as already
        // subscribed.
        assertEquals(SubscribeActivityC.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("IS_USER_SUBSCRIBE_CC", false));

        // a user document without the field counts as not subscribed
        set(contest(B), "wipeDataB", 0);
        set(user(uid), "competition b", null);
        // A fresh home is needed so the cleared flag and the removed field are read again.
        home = homeOnTab(2);
        click(home.findViewById(R.id.competition_b_card));
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivityB.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("IS_USER_SUBSCRIBE_CB", true));
    }

    @Test
    public void contestCardsDoNotHangForAGuestOrAClosedScreen() {
        ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewPager) page.get().findViewById(R.id.myViewpager)).setCurrentItem(2);
        idle();
        // The page is destroyed before the tap's lookup answers, and the late answer must not
        // crash.
        page.get().findViewById(R.id.competition_a_card).performClick();
        page.pause().stop().destroy();
        idle();

        FirebaseDatabases.getFirebaseAuth().signOut();
        HomeActivity guest = homeOnTab(2);
        click(guest.findViewById(R.id.competition_a_card));
        // For a guest the tap leaves no "loader" fragment, and the other cards still respond.
        assertNull(guest.getSupportFragmentManager().findFragmentByTag("loader"));
        assertTrue(guest.findViewById(R.id.competition_b_card).isClickable());
    }

    @Test
    public void subscribingSpendsACouponOfThatContest() {
        for (Object[] contest : CONTESTS) {
            String suffix = (String) contest[3];
            set(user(uid), (String) contest[5], 2);
            Activity screen = open(contest, false);
            click(screen.findViewById((Integer) contest[6]));

            DocumentReference document = contest((String) contest[2]);
            // Field names take the contest suffix: "" for A, " b" for B and " c" for C, so B's is
            // "usersCount b".
            assertEquals(1, (long) number(document, "usersCount" + suffix));
            assertEquals(1, (long) number(document, "coupons" + suffix));
            // The user's entry in the contest's users subcollection records the coupon spent.
            assertEquals(1, (long) number(document.collection("users").document(uid), (String) contest[5]));
            // The user had 2 coupons of this contest and has 1 left.
            assertEquals(1, (long) number(user(uid), (String) contest[5]));
            assertEquals(contest[2], text(user(uid), (String) contest[4]));
            assertEquals("1", text(screen.findViewById((Integer) contest[9])));
            // The user holds 1 of the contest's 1 coupons, which is 100.00%.
            assertEquals("100.00%", text(screen.findViewById((Integer) contest[10])));
        }
    }

    @Test
    public void subscribingTwiceOrTogetherKeepsTheCounts() {
        Screens.signUp("other@mail.com", 20000);
        for (Object[] contest : CONTESTS) {
            String suffix = (String) contest[3];
            String coupons = (String) contest[5];
            // Both screens are opened before either tap, so both subscriptions are pending
            // together.
            Activity[] screens = new Activity[2];
            String[] players = {"gamer@mail.com", "other@mail.com"};
            for (int i = 0; i < 2; i++) {
                // The signed-in user is switched before each open and each tap, so every screen
                // acts for its own player.
                FirebaseDatabases.getFirebaseAuth().signInWithEmailAndPassword(players[i], "secret1");
                set(user(FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid()), coupons, 2);
                screens[i] = open(contest, false);
            }
            for (int i = 0; i < 2; i++) {
                FirebaseDatabases.getFirebaseAuth().signInWithEmailAndPassword(players[i], "secret1");
                screens[i].findViewById((Integer) contest[6]).performClick();
            }
            idle();
            DocumentReference document = contest((String) contest[2]);
            // Both subscriptions are counted, and neither overwrote the other.
            assertEquals(2, (long) number(document, "usersCount" + suffix));
            assertEquals(2, (long) number(document, "coupons" + suffix));

            // back on the subscribe screen, a second tap ends without a hanging loader
            FirebaseDatabases.getFirebaseAuth().signInWithEmailAndPassword(players[0], "secret1");
            // A player who is already subscribed taps again: no coupon is spent and the count
            // stays at 2.
            Activity again = open(contest, false);
            click(again.findViewById((Integer) contest[6]));
            assertNull(((AppCompatActivity) again).getSupportFragmentManager().findFragmentByTag("loader"));
            assertEquals(1, (long) number(user(uid), coupons));
            assertEquals(2, (long) number(document, "usersCount" + suffix));
        }
    }

    @Test
    public void increasingTheChanceMovesACouponIntoTheContest() {
        for (Object[] contest : CONTESTS) {
            String suffix = (String) contest[3];
            String coupons = (String) contest[5];
            DocumentReference document = contest((String) contest[2]);
            set(document, "round" + suffix, 3);
            set(document, "usersCount" + suffix, 2);
            set(document, "coupons" + suffix, 4);
            Map<String, Object> entry = new HashMap<>();
            entry.put(coupons, 1);
            // The user's entry starts at 1 of the contest's 4 coupons.
            document.collection("users").document(uid).set(entry);
            set(user(uid), coupons, 2);
            set(user(uid), (String) contest[4], contest[2]);

            Activity screen = open(contest, true);
            assertEquals("3", text(screen.findViewById((Integer) contest[7])));
            assertEquals("2", text(screen.findViewById((Integer) contest[8])));
            assertEquals("1", text(screen.findViewById((Integer) contest[9])));
            // 1 / 4 = 25.00%.
            assertEquals("25.00%", text(screen.findViewById((Integer) contest[10])));

            click(screen.findViewById((Integer) contest[11]));
            assertEquals("payment successful", latestToast());
            assertEquals(1, (long) number(user(uid), coupons));
            // The contest total goes from 4 to 5, and the user from 2 to 1.
            assertEquals(5, (long) number(document, "coupons" + suffix));
            assertEquals("2", text(screen.findViewById((Integer) contest[9])));
            // The user's entry is now 2 of 5 coupons, which is 40.00%.
            assertEquals("40.00%", text(screen.findViewById((Integer) contest[10])));
        }
    }

    @Test
    public void twoPlayersIncreasingTogetherAddBothCoupons() {
        Screens.signUp("other@mail.com", 20000);
        for (Object[] contest : CONTESTS) {
            String coupons = (String) contest[5];
            DocumentReference document = contest((String) contest[2]);
            set(document, "coupons" + contest[3], 2);
            Activity[] screens = new Activity[2];
            String[] players = {"gamer@mail.com", "other@mail.com"};
            for (int i = 0; i < 2; i++) {
                FirebaseDatabases.getFirebaseAuth().signInWithEmailAndPassword(players[i], "secret1");
                String player = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
                Map<String, Object> entry = new HashMap<>();
                entry.put(coupons, 1);
                // Each player starts with one coupon in the contest and one more to add.
                document.collection("users").document(player).set(entry);
                set(user(player), coupons, 1);
                set(user(player), (String) contest[4], contest[2]);
                screens[i] = open(contest, true);
            }
            for (Activity screen : screens) {
                // Both taps go in before idling, so the two increases run at the same time.
                screen.findViewById((Integer) contest[11]).performClick();
            }
            idle();
            // The starting 2 plus one coupon from each player gives 4, so neither write was lost.
            assertEquals(4, (long) number(document, "coupons" + contest[3]));
        }
    }

    @Test
    public void winnersListsEachWinnerButTheTestDocument() {
        HomeActivity home = homeOnTab(3);
        click(home.findViewById(R.id.winners_bt_show));
        // With no winner documents the list is not shown, and a toast says so.
        assertEquals("No Winners Yet", latestToast());

        Map<String, Object> winner = new HashMap<>();
        winner.put("round", "2");
        // The winner document is keyed by the user's uid and holds the round.
        FirebaseDatabases.getFireStore().collection("winners").document(uid).set(winner);
        home = homeOnTab(3);
        click(home.findViewById(R.id.winners_bt_show));
        RecyclerView list = home.findViewById(R.id.winners_rv_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Each row's label puts a heading and a line break before the value.
        assertEquals("Winner\nPlayer g", text(list.getChildAt(0).findViewById(R.id.winner_item_tv_name)));
        assertEquals("Winner Id\n1234567890", text(list.getChildAt(0).findViewById(R.id.winner_item_tv_id)));
        assertEquals("Round\n2", text(list.getChildAt(0).findViewById(R.id.winner_item_round)));
    }
}

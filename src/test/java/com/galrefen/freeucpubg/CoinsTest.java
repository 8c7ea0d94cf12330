/*
 * Robolectric tests for the ways coins are spent and won: the lucky spin, the rewarded ad with its
 * 15-minute lock and free spin, the scratch card and the quiz. Each test gets a fresh back end and
 * a user with 100 coins. It then drives the screens, advancing the looper clock with idle and
 * idleFor so that animations and delays run. Balances are read back from the user document and
 * compared with arithmetic on the starting 100.
 */
package com.galrefen.freeucpubg;

import static com.galrefen.freeucpubg.Screens.click;
import static com.galrefen.freeucpubg.Screens.idle;
import static com.galrefen.freeucpubg.Screens.idleFor;
import static com.galrefen.freeucpubg.Screens.latestToast;
import static com.galrefen.freeucpubg.Screens.number;
import static com.galrefen.freeucpubg.Screens.text;
import static com.galrefen.freeucpubg.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrefen.freeucpubg.Activitys.ChallengerActivity;
import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Activitys.SpinActivity;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /**
     * Id of the user signed up in setUp; every coin check reads this user's document.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        Screens.resetBackEnd();
        // Starts each test at 100 coins, so every expected balance below is 100 plus or minus the
        // moves made.
        uid = Screens.signUp("gamer@mail.com", 100);
    }

    private long coins() {
        // Reads the stored balance, not the one on screen, so the checks also prove the write
        // happened.
        return number(user(uid), "coins");
    }

    /** What the wheel showed, from its toast: 0 for "Good Luck next time". */
    private static long wheelWin() {
        // The amount is the third space-separated word: "You Win 50 Coins" splits to You, Win, 50,
        // Coins, and index 2 gives 50. Any toast not starting with "You Win " counts as 0.
        String toast = latestToast();
        return toast.startsWith("You Win ") ? Long.parseLong(toast.split(" ")[2]) : 0;
    }

    @Test
    public void luckySpinCostsTenCoinsAndPaysWhatTheWheelShows() {
        SpinActivity spin = Robolectric.buildActivity(SpinActivity.class).setup().get();
        // Lets the balance load before the label is checked.
        idle();
        assertEquals("100", text(spin.findViewById(R.id.spin_tv_user_coin)));

        click(spin.findViewById(R.id.spin_img_start_spin));
        // Four seconds of clock are enough for the wheel to stop and pay out.
        idleFor(4000);
        // 100 minus the 10-coin cost is 90, and the prize is added on top.
        assertEquals(90 + wheelWin(), coins());
    }

    @Test
    public void rewardedAdPaysAndLocksThenGivesAFreeSpin() {
        ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = page.get();
        idle();
        click(home.findViewById(R.id.rewards_ad_template));
        assertEquals("*You Win* \n Free Spin \n And 500 Coin", latestToast());
        // The ad pays 500 straight away: 100 + 500 = 600.
        assertEquals(600, coins());
        // After 2.3 s the free spin screen has been started and the countdown is running.
        idleFor(2300);
        TextView timer = home.findViewById(R.id.rewards_tv_time_down);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // A minutes part of 14 means the wait is under fifteen minutes and has just begun.
        assertTrue(timer.getText().toString().startsWith("14:"));
        Intent freeSpin = shadowOf(home).getNextStartedActivity();
        assertEquals(SpinActivity.class.getName(), freeSpin.getComponent().getClassName());
        assertTrue(freeSpin.getBooleanExtra("FREE_SPIN", false));

        click(home.findViewById(R.id.rewards_ad_template));
        // A second ad during the wait is refused and pays nothing.
        assertEquals("Come later", latestToast());
        assertEquals(600, coins());

        // Built from the captured intent so that the FREE_SPIN extra reaches the spin screen.
        SpinActivity spin = Robolectric.buildActivity(SpinActivity.class, freeSpin).setup().get();
        idle();
        View cover = spin.findViewById(R.id.free_spin_scratch);
        assertEquals(View.VISIBLE, cover.getVisibility());
        Screens.scratch(cover);
        assertEquals(View.GONE, cover.getVisibility());
        idleFor(4000);
        // No 10-coin cost is taken here, which is what makes the spin free.
        long afterSpin = 600 + wheelWin();
        assertEquals(afterSpin, coins());

        // once the wait ends, on the same page, the next ad pays again and starts a new wait
        idleFor(15 * 60 * 1000);
        assertEquals(View.GONE, timer.getVisibility());
        click(home.findViewById(R.id.rewards_ad_template));
        assertEquals(afterSpin + 500, coins());
        idleFor(2300);
        assertTrue(timer.getText().toString().startsWith("14:"));

        // a wait that ended while the app was away shows the offer again, and the next ad pays
        page.pause().stop();
        // While the page is stopped, endTime is moved a second into the past, as if the wait had
        // ended while the app was away.
        home.getSharedPreferences("prefs", 0).edit().putLong("endTime", System.currentTimeMillis() - 1000).commit();
        page.restart().start().resume();
        idle();
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rewards_tv_reward_text).getVisibility());
        click(home.findViewById(R.id.rewards_ad_template));
        // Two more ad payments on top of the spin result: afterSpin + 500 + 500.
        assertEquals(afterSpin + 1000, coins());
        idleFor(2300);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString().startsWith("14:"));
    }

    @Test
    public void scratchCardCostsFifteenCoinsAndPaysItsResult() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        click(home.findViewById(R.id.challengers_ll_scrape_and_win));
        // The card costs 15 and is paid before the card screen opens: 100 − 15 = 85.
        assertEquals(85, coins());
        // The card screen starts only after a short delay.
        idleFor(800);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChallengerActivity.class.getName(), next.getComponent().getClassName());

        ChallengerActivity card = Robolectric.buildActivity(ChallengerActivity.class, next).setup().get();
        idle();
        // the number standing most often, at least three times, first met on a tie
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        // Twelve cells, four rows of three, read row by row so that a tie goes to the number met
        // first.
        for (int cell : new int[] {R.id.scrape_tv_00, R.id.scrape_tv_01, R.id.scrape_tv_02, R.id.scrape_tv_10,
                R.id.scrape_tv_11, R.id.scrape_tv_12, R.id.scrape_tv_20, R.id.scrape_tv_21, R.id.scrape_tv_22,
                R.id.scrape_tv_30, R.id.scrape_tv_31, R.id.scrape_tv_32}) {
            counts.merge(Integer.parseInt(text(card.findViewById(cell))), 1, Integer::sum);
        }
        int result = -1;
        // Starting at 2 means a number must stand at least three times to count. For example, 5
        // seen three times before 7 seen three times gives 5.
        int most = 2;
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            if (count.getValue() > most) {
                most = count.getValue();
                result = count.getKey();
            }
        }

        Screens.scratch(card.findViewById(R.id.scrape_scratch_view));
        assertEquals(result == -1 ? "Good luck next time" : "You Win " + result + " Coins", latestToast());
        // A result of -1 pays nothing, hence the max with 0.
        assertEquals(85 + Math.max(result, 0), coins());

        click(card.findViewById(R.id.scrape_bt_new_scratch));
        // A new card charges another 15: 85 − 15 = 70, plus any win.
        assertEquals(70 + Math.max(result, 0), coins());
        assertFalse(card.isFinishing());

        // signed out meanwhile, the next card neither hangs nor locks the button
        Screens.scratch(card.findViewById(R.id.scrape_scratch_view));
        FirebaseDatabases.getFirebaseAuth().signOut();
        click(card.findViewById(R.id.scrape_bt_new_scratch));
        // With nobody signed in, the new-card tap must leave no "wait" dialog and keep the button
        // usable.
        assertNull(card.getSupportFragmentManager().findFragmentByTag("wait"));
        assertTrue(card.findViewById(R.id.scrape_bt_new_scratch).isClickable());
    }

    @Test
    public void scratchCardWithoutAccountOrCoinsDoesNotHang() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        FirebaseDatabases.getFirebaseAuth().signOut();
        click(home.findViewById(R.id.challengers_ll_scrape_and_win));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("wait"));

        // signed in, but the user document was never written
        FirebaseDatabases.getFirebaseAuth().createUserWithEmailAndPassword("new@mail.com", "secret1");
        click(home.findViewById(R.id.challengers_ll_scrape_and_win));
        assertEquals("You need 15 Coin \n Scratch ", latestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("wait"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void quizPaysFiveCoinsAnAnswerAndClosesAfterTheTenth() {
        // The QUESTION extra puts ChallengerActivity in quiz mode instead of showing a scratch
        // card.
        Intent intent = new Intent().putExtra("QUESTION", true);
        ChallengerActivity quiz = Robolectric.buildActivity(ChallengerActivity.class, intent).setup().get();
        idle();
        String question = text(quiz.findViewById(R.id.question_tv_question_text));
        assertTrue(question.endsWith("?"));
        // The placeholder text must have been replaced by a loaded answer.
        assertNotEquals("Answer 1", text(quiz.findViewById(R.id.question_bt_answer1)));

        for (int answer = 1; answer <= 10; answer++) {
            click(quiz.findViewById(R.id.question_bt_answer2));
            // Gives time for the answer to be shown and the next question to load.
            idleFor(3700);
        }
        assertEquals("10 - 10", text(quiz.findViewById(R.id.question_tv_count)));
        // Ten answers at five coins each: 100 + 50 = 150.
        assertEquals(150, coins());
        assertTrue(quiz.isFinishing());
    }
}

/*
 * Tests of the app's rules: taps refused for too few coins or coupons with nothing written, which
 * number a scratch card pays, and the questions shipped in the local database. The refusal test
 * signs one player up and steps the coin balance down between purchases, so each tap is exactly
 * one coin short of its price. The scratch rule is checked on fixed cards through
 * ScratchOperations, with no screen involved.
 */
package com.galrefen.freeucpubg;

import static com.galrefen.freeucpubg.Screens.click;
import static com.galrefen.freeucpubg.Screens.idle;
import static com.galrefen.freeucpubg.Screens.idleFor;
import static com.galrefen.freeucpubg.Screens.latestToast;
import static com.galrefen.freeucpubg.Screens.number;
import static com.galrefen.freeucpubg.Screens.set;
import static com.galrefen.freeucpubg.Screens.text;
import static com.galrefen.freeucpubg.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Activitys.SpinActivity;
import com.galrefen.freeucpubg.Activitys.SubscribeActivity;
import com.galrefen.freeucpubg.Activitys.SubscribeActivityB;
import com.galrefen.freeucpubg.Activitys.SubscribeActivityC;
import com.galrefen.freeucpubg.Databases.MyDatabase;
import com.galrefen.freeucpubg.Items.QuestionItem;
import com.galrefen.freeucpubg.Items.ScratchData;
import com.galrefen.freeucpubg.Items.ScratchOperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetBackEnd();
    }

    @Test
    public void tooFewCoinsOrCouponsAreRefused() {
        // Nine coins is one short of the 10 a spin costs and six short of the 15 a scratch costs.
        String uid = Screens.signUp("gamer@mail.com", 9);
        SpinActivity spin = Robolectric.buildActivity(SpinActivity.class).setup().get();
        click(spin.findViewById(R.id.spin_img_start_spin));
        // The four-second advance lets the spin screen's delayed handling run before its toast is
        // read.
        idleFor(4000);
        assertEquals("You need 10 Coin \n Spinning ", ShadowToast.getTextOfLatestToast());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        click(home.findViewById(R.id.challengers_ll_scrape_and_win));
        // After the refusal the home screen must not have started the scratch activity.
        idleFor(800);
        assertEquals("You need 15 Coin \n Scratch ", latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        set(user(uid), "coins", 9999);
        ((ViewPager) home.findViewById(R.id.myViewpager)).setCurrentItem(1);
        // Lets the shop page's views exist before they are clicked.
        idle();
        // Each balance is one coin under the price clicked: 9999 for coupon c at 10000, 4999 for b
        // at 5000, 499 for a at 500.
        click(home.findViewById(R.id.shop_img_coupon_c));
        assertEquals("You need 10000 Coin \n to buy 1 Coupon", latestToast());
        set(user(uid), "coins", 4999);
        click(home.findViewById(R.id.shop_img_coupon_b));
        assertEquals("You need 5000 Coin \n to buy 1 Coupon", latestToast());
        set(user(uid), "coins", 499);
        click(home.findViewById(R.id.shop_img_coupon_a));
        assertEquals("You need 500 Coin \n to buy 1 Coupon", latestToast());
        // A refused purchase must change neither the coins nor the coupons.
        assertEquals(499, (long) number(user(uid), "coins"));
        assertEquals(0, (long) number(user(uid), "coupons"));

        // Each row holds a subscribe screen, its subscribe button and the user field an entry
        // would record; with no coupons that field must stay "0", as signUp wrote it.
        Object[][] entries = {{SubscribeActivity.class, R.id.subscribe_bt_subscribe, "competition"},
                {SubscribeActivityB.class, R.id.subscribe_b_bt_subscribe, "competition b"},
                {SubscribeActivityC.class, R.id.subscribe_c_bt_subscribe, "competition c"}};
        for (Object[] entry : entries) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) entry[0];
            Activity subscribe = Robolectric.buildActivity(screen, new Intent()).setup().get();
            // Clears earlier toasts, so latestToast reads this screen's refusal and not the
            // previous one.
            ShadowToast.reset();
            click(subscribe.findViewById((Integer) entry[1]));
            assertEquals("Needed One \n Coupon at least", latestToast());
            assertEquals("0", text(user(uid), (String) entry[2]));
        }
    }

    /**
     * Wraps a card of rows in ScratchData and returns the number generateNumbers reports as
     * winning, -1 when none.
     */
    private static int result(int[][] card) {
        ScratchData data = new ScratchData();
        data.setData(card);
        return ScratchOperations.generateNumbers(data).getSameNumbers();
    }

    @Test
    public void scratchCardPaysTheNumberStandingThreeTimesOrMore() {
        // 20, 21 and 22 stand twice each, under three, so the card pays nothing.
        assertEquals(-1, result(new int[][] {{20, 21, 22}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}}));
        // 25 stands three times, once in each of the first three rows, so 25 pays; in the next
        // card 21 stands three times but 30 four times, so 30 wins; in the last, 33 and 30 stand
        // three times each, and 33 comes first at the top left.
        assertEquals(25, result(new int[][] {{20, 25, 22}, {23, 21, 25}, {23, 24, 25}, {26, 27, 28}}));
        // the number standing most often wins over one met earlier
        assertEquals(30, result(new int[][] {{21, 30, 21}, {30, 21, 30}, {24, 30, 25}, {26, 27, 28}}));
        // on a tie, the first met reading row by row
        assertEquals(33, result(new int[][] {{33, 30, 33}, {30, 33, 30}, {24, 29, 25}, {26, 27, 28}}));
    }

    @Test
    public void questionsComeFromTheShippedDatabaseWithThreeAnswersEach() {
        // Reads the questions from the helper opened on the application context; the shipped data
        // holds six, each with three answers.
        List<QuestionItem> questions = MyDatabase.getInstance(RuntimeEnvironment.getApplication()).getQuestions();
        assertEquals(6, questions.size());
        assertEquals("What shrinks during a battle royale match?", questions.get(1).getQuestion_name());
        for (QuestionItem question : questions) {
            assertEquals(3, question.getAnswers().size());
        }
        assertEquals("The safe zone", questions.get(1).getAnswers().get(0));
    }
}

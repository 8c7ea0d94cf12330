/*
 * Robolectric tests for the account screens: registering, logging in and resetting a password.
 * Each test starts from an empty back end. Each drives real activities by typing into their fields
 * and tapping their buttons, then checks the stored user, the toasts, the started intents and
 * whether the screen finished. Registering and logging in share the single signed-in user that
 * FirebaseDatabases.getFirebaseAuth() holds, so tests sign out before reusing an address.
 */
package com.galrefen.freeucpubg;

import static com.galrefen.freeucpubg.Screens.click;
import static com.galrefen.freeucpubg.Screens.idle;
import static com.galrefen.freeucpubg.Screens.latestToast;
import static com.galrefen.freeucpubg.Screens.number;
import static com.galrefen.freeucpubg.Screens.text;
import static com.galrefen.freeucpubg.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Activitys.LoginActivity;
import com.galrefen.freeucpubg.Activitys.RegisterActivity;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no user or session carries over from an earlier one.
        Screens.resetBackEnd();
    }

    /**
     * The cast holds only for ids of EditText views; any other id throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call builds a fresh RegisterActivity, fills all six fields in screen order and taps
     * sign up. The activity is returned so callers can check its toast, result and finishing
     * state.
     */
    private static RegisterActivity fillRegister(String name, String email, String id, String friendId,
                                                 String password, String rePassword) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_et_name_user, name);
        type(register, R.id.register_et_email, email);
        type(register, R.id.register_et_user_pubg_id, id);
        type(register, R.id.register_et_friend_id, friendId);
        type(register, R.id.register_et_password, password);
        type(register, R.id.register_et_re_password, rePassword);
        click(register.findViewById(R.id.register_btn_sign_up));
        return register;
    }

    @Test
    public void registerCreatesTheUserAndHandsTheCredentialsToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_tv_register));
        // Kept so the same request can be answered later, as the system would when
        // RegisterActivity returns.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), request.intent.getComponent().getClassName());

        RegisterActivity register = fillRegister("Gamer", "gamer@mail.com", "1234567890", "", "secret1", "secret1");

        FirebaseUser user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
        assertEquals("Gamer", user.getDisplayName());
        // A new account starts with 5000 coins and no B coupons. An empty friend id is stored as
        // the text "0", and the chosen contest C is "0" as well.
        assertEquals(5000L, (long) number(user(user.getUid()), "coins"));
        assertEquals(0L, (long) number(user(user.getUid()), "coupons b"));
        assertEquals("0", text(user(user.getUid()), "competition c"));
        assertEquals("0", text(user(user.getUid()), "friendId"));
        assertEquals("1234567890", text(user(user.getUid()), "id"));
        assertTrue(register.isFinishing());
        // RESULT_OK together with finishing is what lets LoginActivity take the credentials back.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Hands the register screen's result intent to login, which copies the email and password
        // into its own fields and shows the toast.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("gamer@mail.com", text(login.findViewById(R.id.login_et_user_email)));
        assertEquals("secret1", text(login.findViewById(R.id.login_et_password)));
        assertEquals("successfully registered", latestToast());
    }

    @Test
    public void registerRejectsEachWrongField() {
        // Each row is the six register fields followed by the expected toast. Every row changes
        // one field of an otherwise valid entry, for example a nine-digit PUBG id or a five-digit
        // friend id.
        String[][] cases = {
                {"", "a@mail.com", "1234567890", "", "secret1", "secret1", "Make Sure You Entered All Data"},
                {"Gam", "a@mail.com", "1234567890", "", "secret1", "secret1", "User Name is too Short"},
                {"Gamer", "a@mail", "1234567890", "", "secret1", "secret1", "Email is not Valid"},
                {"Gamer", "1a@mail.com", "1234567890", "", "secret1", "secret1", "Email is not Valid"},
                {"Gamer", "a@mail.com", "123456789", "", "secret1", "secret1", "Pubg ID is not Correct\nPubg ID Must be 10 Numbers"},
                {"Gamer", "a@mail.com", "1234567890", "", "1234", "1234", "Password is too Short"},
                {"Gamer", "a@mail.com", "1234567890", "", "secret1", "secret2", "Password does't equals Re Password"},
                {"Gamer", "a@mail.com", "1234567890", "12345", "secret1", "secret1", "Friend ID must be 10 Numbers"},
        };
        for (String[] c : cases) {
            RegisterActivity register = fillRegister(c[0], c[1], c[2], c[3], c[4], c[5]);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
            // A rejected entry leaves the screen open for the user to correct.
            assertFalse(register.isFinishing());
        }
        // None of the rejected entries created or signed in a user.
        assertNull(FirebaseDatabases.getFirebaseAuth().getCurrentUser());

        // The address exists but nobody is signed in, so registering it again must hit the
        // already-registered branch.
        Screens.signUp("taken@mail.com", 5000);
        FirebaseDatabases.getFirebaseAuth().signOut();
        RegisterActivity again = fillRegister("Gamer", "taken@mail.com", "1234567890", "", "secret1", "secret1");
        assertEquals("You Are Already Register !!", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginOpensHomeOnlyWithTheRightPassword() {
        Screens.signUp("gamer@mail.com", 5000);
        FirebaseDatabases.getFirebaseAuth().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.login_et_user_email, "gamer@mail.com");
        type(login, R.id.login_et_password, "wrong1");
        click(login.findViewById(R.id.login_btn_login));
        // With the wrong password the screen neither finishes nor starts another activity.
        assertEquals("An error occurred during login\n Please check your username and password", latestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same screen is reused, and only the password field changes.
        type(login, R.id.login_et_password, "secret1");
        click(login.findViewById(R.id.login_btn_login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotNull(FirebaseDatabases.getFirebaseAuth().getCurrentUser());
    }

    @Test
    public void addressesWithSubdomainsDigitsHyphensAndCapitalsAreAccepted() {
        // The address mixes capitals, a hyphen, a digit and a multi-part domain. Register, login
        // and password reset must all accept it.
        String email = "Gamer@Mail-2.Example.co.uk";
        RegisterActivity register = fillRegister("Gamer", email, "1234567890", "", "secret1", "secret1");
        assertTrue(register.isFinishing());
        FirebaseDatabases.getFirebaseAuth().signOut();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_user_email, email);
        type(login, R.id.login_et_password, "secret1");
        click(login.findViewById(R.id.login_btn_login));
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link shows the reset form inside the same activity, so its views are
        // found through the activity.
        click(again.findViewById(R.id.login_tv_forget_password));
        ((EditText) again.findViewById(R.id.fragment_reset_pass_et_email)).setText(email);
        click(again.findViewById(R.id.fragment_reset_pass_bt_send_reset_email));
        assertEquals("Password Reset Email \n has been sent", latestToast());
    }

    @Test
    public void loginChecksTheFieldsBeforeAsking() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_btn_login));
        // Blank fields are caught first, with a toast and before any request is made.
        assertEquals("E-mail or password cannot be \n left blank", latestToast());

        type(login, R.id.login_et_user_email, "gamer@mail");
        type(login, R.id.login_et_password, "secret1");
        click(login.findViewById(R.id.login_btn_login));
        // A malformed address is shown as an error on the email field rather than as a toast.
        assertEquals("Please enter a valid email address",
                String.valueOf(((EditText) login.findViewById(R.id.login_et_user_email)).getError()));
        // No "loginLoader" fragment means the field checks stopped the login before any request
        // was sent.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("loginLoader"));
    }

    @Test
    public void resetPasswordFromTheLoginScreen() {
        Screens.signUp("gamer@mail.com", 5000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_tv_forget_password));
        EditText email = login.findViewById(R.id.fragment_reset_pass_et_email);

        email.setText("nobody@mail.com");
        click(login.findViewById(R.id.fragment_reset_pass_bt_send_reset_email));
        // An address with no account gets its own toast, and no reset mail is sent.
        assertEquals("Email is not Exist", latestToast());

        email.setText("gamer@mail.com");
        click(login.findViewById(R.id.fragment_reset_pass_bt_send_reset_email));
        assertEquals("Password Reset Email \n has been sent", latestToast());
        // Lets the form close after the mail is sent, so its field is gone from the activity.
        idle();
        assertNull(login.findViewById(R.id.fragment_reset_pass_et_email));

        // the user goes back before the lookup answers
        click(login.findViewById(R.id.login_tv_forget_password));
        ((EditText) login.findViewById(R.id.fragment_reset_pass_et_email)).setText("nobody@mail.com");
        // performClick is called directly so the back press lands while the address lookup is
        // still pending.
        login.findViewById(R.id.fragment_reset_pass_bt_send_reset_email).performClick();
        login.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // The late answer must not bring the closed form back.
        assertNull(login.findViewById(R.id.fragment_reset_pass_et_email));
    }
}

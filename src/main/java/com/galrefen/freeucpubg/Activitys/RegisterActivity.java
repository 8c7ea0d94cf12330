/*
 * Collects sign-up details, validates them in a fixed order, and creates both a Firebase Auth
 * account and a Firestore user document. The register button's handler runs each check in turn and
 * stops at the first failure with a toast, so only fully valid input reaches checkUser. checkUser
 * shows a non-cancelable progress dialog and scans the users collection for the same email. If
 * none is found, createUser makes the Auth account, sets the display name, writes the starting
 * balances and returns email and password to the caller as an activity result. Back yields
 * RESULT_CANCELED instead.
 */
package com.galrefen.freeucpubg.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Fragments.RegisterProgressDialog;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USERS_COLLECTION;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COINS;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COMPETITION;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COMPETITION_B;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COMPETITION_C;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COUPONS;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COUPONS_B;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COUPONS_C;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_EMAIL;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_FRIEND_ID;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_ID;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_NAME;

public class RegisterActivity extends AppCompatActivity {
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;

    /**
     * Set during a scan in checkUser and reset to false after a match, so each new attempt starts
     * from false.
     */
    private boolean isUserAlreadyExist = false;
    /**
     * Progress dialog created by checkUser; the callbacks in checkUser and createUser dismiss it
     * when they finish their work.
     */
    private DialogFragment dialogFragment;

    private TextView tv_login;
    private Button bt_register;
    private EditText et_username;
    private EditText et_email;
    private EditText et_pubgId;
    private EditText et_pubgFriendId;
    private EditText et_pass;
    private EditText et_rePass;
   /**
    * Loaded in onCreate so it can be ready by the time the login link is tapped.
    */
   private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        auth = FirebaseDatabases.getFirebaseAuth();

        firestore = FirebaseDatabases.getFireStore();

        tv_login = findViewById(R.id.register_tv_login);
        bt_register = findViewById(R.id.register_btn_sign_up);
        et_username = findViewById(R.id.register_et_name_user);
        et_email = findViewById(R.id.register_et_email);
        et_pubgId = findViewById(R.id.register_et_user_pubg_id);
        et_pubgFriendId = findViewById(R.id.register_et_friend_id);
        et_pass = findViewById(R.id.register_et_password);
        et_rePass = findViewById(R.id.register_et_re_password);
        // Mobile Ads is initialized before the interstitial is built and asked to load.
        MobileAds.initialize(RegisterActivity.this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
           mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is shown only if loading has finished. Either way LoginActivity is then
                // started, and this activity stays on the stack beneath it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = et_username.getText().toString();
                String email = et_email.getText().toString();
                String userId = et_pubgId.getText().toString();
                String userFriendId = et_pubgFriendId.getText().toString();
                String password = et_pass.getText().toString();
                String rePassword = et_rePass.getText().toString();

                // Friend ID is left out of this check because it is optional; an empty one becomes
                // "0" below.
                if (!userName.isEmpty()
                        && !email.isEmpty()
                        && !userId.isEmpty()
                        && !password.isEmpty()
                        && !rePassword.isEmpty()) {
                    // Checks run from name to friend ID, and the first one that fails decides the
                    // toast. For example, a 3-letter name reports the name even if the email is
                    // also bad.
                    if (userName.length() >= 4) {
                        if (checkIsEmailValid(email)) {
                            // Only the length is tested here, not whether the characters are
                            // digits.
                            if (userId.length() == 10) {
                                // More than 5 means at least 6 characters.
                                if (password.length() > 5) {
                                    if (password.equals(rePassword)) {
                                        if (!userFriendId.isEmpty()) {
                                            if (userFriendId.length() == 10) {
                                                checkUser(userName, userId, email, userFriendId, password);
                                            } else {
                                                Toast.makeText(getBaseContext(), "Friend ID must be 10 Numbers", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // An empty friend ID is stored as the string "0".
                                            checkUser(userName, userId, email, String.valueOf(0), password);
                                        }
                                    } else {
                                        makeToast("Password does't equals Re Password");
                                    }

                                } else {
                                    makeToast("Password is too Short");
                                }

                            } else {
                                makeToast("Pubg ID is not Correct\n" +
                                        "Pubg ID Must be 10 Numbers");
                            }
                        } else {
                            makeToast("Email is not Valid");
                        }
                    } else {
                        makeToast("User Name is too Short");
                    }
                } else {
                    makeToast("Make Sure You Entered All Data");
                }
            }
        });
    }

    private boolean checkIsEmailValid(String email) {
        boolean isEmailValid = email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
        if (isEmailValid) {
            boolean isDigitAtEmailStart = false;
            String digits = "0123456789";
            char[] emailStartDigits = digits.toCharArray();
            // Each of the ten digits is tried as a prefix. A match sets the flag, and the loop
            // keeps going without changing the result.
            for (char s : emailStartDigits) {
                if (email.startsWith(String.valueOf(s))) {
                    isDigitAtEmailStart = true;
                }
            }
            return !isDigitAtEmailStart;
        } else {
            return false;
        }
    }

    /**
     * Reads every document in the users collection and compares its email field to the input with
     * exact, case-sensitive equals, skipping documents that have no email. A match ends the scan
     * and shows the already-registered toast; otherwise createUser continues with the same
     * arguments.
     */
    private void checkUser(final String userName, final String userId, final String email, final String userFriendID, final String password) {
        dialogFragment = new RegisterProgressDialog();
        dialogFragment.show(getSupportFragmentManager(), "registerLoader");
        // Non-cancelable, so the dialog stays until a callback below dismisses it.
        dialogFragment.setCancelable(false);

        CollectionReference usersInFireStore = firestore.collection(FIRE_STORE_USERS_COLLECTION);
        usersInFireStore.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (DocumentSnapshot snapshot : queryDocumentSnapshots.getDocuments()) {
                    String fireStoreUserEmail = snapshot.getString(FIRE_STORE_USER_EMAIL);
                    if (fireStoreUserEmail != null) {
                        if (fireStoreUserEmail.equals(email)) {
                            isUserAlreadyExist = true;
                            break;
                        }
                    }
                }
                if (!isUserAlreadyExist) {
                    createUser(userName, userId, email, userFriendID, password);
                } else {
                    Toast.makeText(getBaseContext(), "You Are Already Register !!", Toast.LENGTH_SHORT).show();
                    // Reset so that the next tap of register starts its scan with the flag false.
                    isUserAlreadyExist = false;
                    dialogFragment.dismiss();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed read of the collection ends the attempt without creating any account.
                makeToast("We Have Problem in Create Your Account");
                dialogFragment.dismiss();
            }
        });
    }

    /**
     * Creates the Auth account first. The Firestore document is written only after that succeeds
     * and is keyed by the new user's uid.
     */
    private void createUser(final String userName, final String userId, final String email, final String userFriendId, final String userPassword) {
        auth.createUserWithEmailAndPassword(email, userPassword).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                            .setDisplayName(userName).build();

                    FirebaseUser user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
                    if (user != null) {
                        // The display-name update is not awaited; ProfileActivity later reads this
                        // name from the Auth user.
                        user.updateProfile(profileUpdates);
                    }

                    // Starting values: 5000 coins, the three coupon counts as integer 0, the three
                    // competition fields as the string "0", and the friend ID as entered or "0".
                    Map<String, Object> userDetails = new HashMap<>();
                    userDetails.put(FIRE_STORE_USER_EMAIL, email);
                    userDetails.put(FIRE_STORE_USER_NAME, userName);
                    userDetails.put(FIRE_STORE_USER_ID, userId);
                    userDetails.put(FIRE_STORE_USER_COINS, 5000);
                    userDetails.put(FIRE_STORE_USER_COUPONS,0);
                    userDetails.put(FIRE_STORE_USER_COUPONS_B,0);
                    userDetails.put(FIRE_STORE_USER_COUPONS_C,0);
                    userDetails.put(FIRE_STORE_USER_COMPETITION, String.valueOf(0));
                    userDetails.put(FIRE_STORE_USER_COMPETITION_B, String.valueOf(0));
                    userDetails.put(FIRE_STORE_USER_COMPETITION_C, String.valueOf(0));
                    userDetails.put(FIRE_STORE_USER_FRIEND_ID, userFriendId);

                    // set is not awaited either, so the activity finishes while the write may
                    // still be in progress.
                    firestore.collection(FIRE_STORE_USERS_COLLECTION).document(user.getUid()).set(userDetails);

                    // This intent only carries data back through setResult under LoginActivity's
                    // keys; it does not start LoginActivity.
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    intent.putExtra(LoginActivity.PASSWORD_KEY, userPassword);
                    intent.putExtra(LoginActivity.EMAIL_KEY, email);
                    setResult(RESULT_OK, intent);

                    dialogFragment.dismiss();
                    finish();
                } else {
                    makeToast("We Have Problem in Create Your Account");
                    // The failure cause, for example an email Firebase Auth already holds, is only
                    // logged, and the user sees the generic toast.
                    Log.e("createUserError", task.getException().getMessage());
                    dialogFragment.dismiss();
                }
            }
        });
    }

    private void makeToast(String text) {
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED so the caller can tell an abandoned sign-up from the
        // RESULT_OK set in createUser.
        setResult(RESULT_CANCELED);
        finish();
    }
}

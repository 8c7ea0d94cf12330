/*
 * Runs a prize-wheel screen. It shows the signed-in user's coin balance from Firestore, charges 10
 * coins for each paid spin, turns the wheel to a random angle and credits the coins of the sector
 * it stops on. A tap on the start image goes through checkCoins, which deducts the coins and calls
 * Spinning. When the animation ends, the final angle is mapped through currentNumber into
 * spinNumber, and giveGift adds that amount to the balance. When launched with the FREE_SPIN
 * extra, revealing the scratch card calls Spinning directly with no charge, and spinsCount decides
 * when an interstitial ad is tried.
 */
package com.galrefen.freeucpubg.Activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.R;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USERS_COLLECTION;
import static com.galrefen.freeucpubg.Databases.FirebaseDatabases.FIRE_STORE_USER_COINS;

public class SpinActivity extends AppCompatActivity {

    private ImageView img_back, spin_wheel, img_startSpinning;
    private TextView tv_user_coin, tv_rewardSpin;
    /**
     * degree is the target angle of the last spin, from 720 to 1079. degreeOld is where the next
     * animation starts: the previous target reduced modulo 360, so the wheel continues from where
     * it came to rest. spinNumber holds the prize of the last finished spin and is read later by
     * giveGift.
     */
    private int degree = 0, degreeOld = 0, spinNumber, selectedNumber;
    /**
     * Counts spins since the last interstitial check. Spinning increases it, and the start-button
     * handler resets it to 0 whenever it is a multiple of 5.
     */
    private int spinsCount;
    private static final Random RANDOM = new Random();
    /**
     * Half the width of one wheel sector in degrees. currentNumber's ranges run from one odd
     * multiple of this to the next, so each sector spans 2 × 4.786 ≈ 9.57 degrees.
     */
    private static final float FACTOR = 4.786F;
    private ScratchView scratchView;
    private FirebaseAuth auth;

    private AdView adView;


    private InterstitialAd mInterstitialAd;


    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);

        tv_user_coin = findViewById(R.id.spin_tv_user_coin);
        tv_rewardSpin = findViewById(R.id.spin_tv_reward_spin);
        img_back = findViewById(R.id.spin_img_back);
        spin_wheel = findViewById(R.id.spin_img_wheel);
        adView=findViewById(R.id.spin_adView);
        img_startSpinning = findViewById(R.id.spin_img_start_spin);
        scratchView =  findViewById(R.id.free_spin_scratch);
        // The screen starts with the wheel at rest at 0 degrees and no spins counted, so the first
        // tap meets spinsCount % 5 == 0.
        spinsCount = 0;
        degree = 0;
        degreeOld = 0;


        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The interstitial is requested only here. The start button shows it only if this load has
        // finished by the time the tap is checked.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Defaults to false, so an intent without the extra opens the normal paid-spin screen.
        boolean isFreeSpin = getIntent().getBooleanExtra("FREE_SPIN", false);

        auth = FirebaseDatabases.getFirebaseAuth();
        FirebaseUser currentUser = auth.getCurrentUser();
        // Starts the banner load. It runs again at the end of every spin, so a fresh banner is
        // requested after each one.
        LoadAds();
        // Without a signed-in user no Firestore read happens, and the balance text stays as laid
        // out.
        if (currentUser != null) {
            String curUserUid = currentUser.getUid();
            getUserCoin(curUserUid);
        }


        if (isFreeSpin) {

            // Only a free-spin launch makes the scratch card and its reward text visible.
            scratchView.setVisibility(View.VISIBLE);
            tv_rewardSpin.setVisibility(View.VISIBLE);

            scratchView.setRevealListener(new ScratchView.IRevealListener() {
                @Override
                public void onRevealed(ScratchView scratchView) {

                    // Once the card is revealed it is cleared and hidden, and the wheel spins at
                    // once through Spinning. This skips checkCoins, so no coins are deducted and
                    // the start image is not made unclickable for this spin.
                    scratchView.clear();
                    scratchView.setVisibility(View.GONE);
                    tv_rewardSpin.setVisibility(View.GONE);
                    Spinning();

                }

                @Override
                public void onRevealPercentChangedListener(ScratchView scratchView, float v) {

                }
            });
        }


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        img_startSpinning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // spinsCount is 0 on the first tap and 5 after five spins, so the interstitial is
                // tried on the first tap and then after every fifth spin. The counter resets
                // whether or not the ad was ready, so a missed ad waits for the next cycle. A tap
                // refused for lack of coins does not increase the counter, so the next tap tries
                // the ad again.
                if (spinsCount % 5 == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        spinsCount = 0;
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        spinsCount = 0;
                    }
                }
                // The spin itself starts only from inside checkCoins, once the balance read
                // succeeds with at least 10 coins.
                checkCoins();
            }
        });

    }



    /**
     * Initializes the Mobile Ads SDK with an empty completion callback, then requests a new banner
     * into adView.
     */
    private void LoadAds() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }


    /**
     * Reads the user document once and shows its coin field. getLong returns null when the field
     * is missing, so unboxing it to long throws, and the catch shows 0 instead.
     */
    private void getUserCoin(@NonNull String curUserUid) {

        FirebaseDatabases.getFireStore().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(DocumentSnapshot doc) {
                        try {
                            long coin = doc.getLong(FIRE_STORE_USER_COINS);
                            tv_user_coin.setText(String.valueOf(coin));
                        } catch (Exception e) {
                            Log.e("getUserDataError", e.getMessage());
                            tv_user_coin.setText(String.valueOf(0));
                        }
                    }
                });
    }

    /**
     * Charges for one spin. The start image becomes unclickable first and stays so until the
     * charge is refused or the spin finishes. With 10 or more coins, the balance minus 10 is
     * written and the wheel spun; for example 25 coins becomes 15. With fewer than 10 coins, a
     * null field, a failed read or no signed-in user, the image becomes clickable again and no
     * spin happens.
     */
    private void checkCoins() {
        img_startSpinning.setClickable(false);
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            String curUserUid = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {

                        DocumentSnapshot snapshot = task.getResult();
                        if (snapshot != null) {
                            Long coinsRead = snapshot.getLong(FIRE_STORE_USER_COINS);
                            if (coinsRead != null && coinsRead >= 10) {
                                long finalUserCoin = coinsRead - 10;

                                // A second read of the same document sets the shown balance to the
                                // charged amount when that read returns.
                                FirebaseDatabases.getFireStore().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(@NonNull DocumentSnapshot doc) {

                                        Map<String, Object> mappedUserCoin = new HashMap<>();
                                        mappedUserCoin.put(FIRE_STORE_USER_COINS, finalUserCoin);
                                        tv_user_coin.setText(String.valueOf(finalUserCoin));
                                        DocumentReference documentReferenceUser = doc.getReference().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid);
                                        documentReferenceUser.update(mappedUserCoin);

                                    }
                                });

                                // The deduction is written through the read document's own
                                // reference. Spinning is called at once, without waiting for the
                                // update to finish.
                                Map<String, Object> mappedUserCoin = new HashMap<>();
                                mappedUserCoin.put(FIRE_STORE_USER_COINS, finalUserCoin);
                                DocumentReference documentReference = snapshot.getReference();
                                documentReference.update(mappedUserCoin);
                                Spinning();

                            } else {
                                img_startSpinning.setClickable(true);
                                Toast.makeText(getBaseContext(), "You need " + 10 + " Coin \n Spinning ", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        img_startSpinning.setClickable(true);
                    }
                }
            });

        } else {
            img_startSpinning.setClickable(true);
        }

    }

    /**
     * Starts one spin from the wheel's resting angle. spinsCount increases here, so both paid and
     * free spins count toward the interstitial cycle.
     */
    private void Spinning() {


        spinsCount++;

        degreeOld = degree % 360;
        // Two full turns plus a random 0 to 359 degrees, so degree runs from 720 to 1079. For
        // example, nextInt returning 100 gives 820, and the next spin then starts from 820 % 360 =
        // 100.
        degree = RANDOM.nextInt(360) + 720;

        // Rotates about the view's centre, at half its own width and height.
        RotateAnimation rotateAnimation = new RotateAnimation(degreeOld, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3600);
        // Keeps the wheel drawn at its final angle after the animation ends, which is the resting
        // position degreeOld assumes for the next spin.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The angle passed is what remains to a full turn. With degree 820: 820 % 360 =
                // 100, and 360 − 100 = 260. That lies between 4.786 × 53 ≈ 253.7 and 4.786 × 55 ≈
                // 263.2, so the prize is 32.
                spinNumber = currentNumber(360 - (degree % 360));

                if (spinNumber != 0) {
                    Toast.makeText(getBaseContext(), "You Win " + spinNumber + " Coins", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), "Good Luck next time ", Toast.LENGTH_LONG).show();
                }
                LoadAds();
                // giveGift reads the spinNumber set above, so this call must come after
                // currentNumber.
                giveGift();

                // The start image becomes clickable again only 1700 ms after the wheel stops,
                // which ends the paid-spin cycle that checkCoins began.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_startSpinning.setClickable(true);
                    }
                }, 1700);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        spin_wheel.startAnimation(rotateAnimation);
    }

    // Maps the wheel angle to the sector value; angles outside every sector give 0.
    private int currentNumber(int degrees) {
        // Each range is half-open and no two overlap, so at most one assignment fires. An input of
        // 360, from a degree that is a multiple of 360, lies past 4.786 × 75 ≈ 358.95 and keeps 0.
        selectedNumber = 0;
        float number = degrees;

        if (number >= FACTOR * 1 && number < FACTOR * 3) {
            selectedNumber = 27;
        }
        if (number >= FACTOR * 3 && number < FACTOR * 5) {
            selectedNumber = 10;
        }
        if (number >= FACTOR * 5 && number < FACTOR * 7) {
            selectedNumber = 35;
        }
        if (number >= FACTOR * 7 && number < FACTOR * 9) {
            selectedNumber = 29;
        }
        if (number >= FACTOR * 9 && number < FACTOR * 11) {
            selectedNumber = 12;
        }
        if (number >= FACTOR * 11 && number < FACTOR * 13) {
            selectedNumber = 8;
        }
        if (number >= FACTOR * 13 && number < FACTOR * 15) {
            selectedNumber = 19;
        }
        if (number >= FACTOR * 15 && number < FACTOR * 17) {
            selectedNumber = 31;
        }
        if (number >= FACTOR * 17 && number < FACTOR * 19) {
            selectedNumber = 18;
        }
        if (number >= FACTOR * 19 && number < FACTOR * 21) {
            selectedNumber = 6;
        }
        if (number >= FACTOR * 21 && number < FACTOR * 23) {
            selectedNumber = 21;
        }
        if (number >= FACTOR * 23 && number < FACTOR * 25) {
            selectedNumber = 33;
        }
        if (number >= FACTOR * 25 && number < FACTOR * 27) {
            selectedNumber = 16;
        }
        if (number >= FACTOR * 27 && number < FACTOR * 29) {
            selectedNumber = 4;
        }
        if (number >= FACTOR * 29 && number < FACTOR * 31) {
            selectedNumber = 23;
        }
        if (number >= FACTOR * 31 && number < FACTOR * 33) {
            selectedNumber = 35;
        }
        if (number >= FACTOR * 33 && number < FACTOR * 35) {
            selectedNumber = 14;
        }
        if (number >= FACTOR * 35 && number < FACTOR * 37) {
            selectedNumber = 2;
        }
        if (number >= FACTOR * 39 && number < FACTOR * 41) {
            selectedNumber = 28;
        }
        if (number >= FACTOR * 41 && number < FACTOR * 43) {
            selectedNumber = 9;
        }
        if (number >= FACTOR * 43 && number < FACTOR * 45) {
            selectedNumber = 26;
        }
        if (number >= FACTOR * 45 && number < FACTOR * 47) {
            selectedNumber = 30;
        }
        if (number >= FACTOR * 47 && number < FACTOR * 49) {
            selectedNumber = 11;
        }
        if (number >= FACTOR * 49 && number < FACTOR * 51) {
            selectedNumber = 7;
        }
        if (number >= FACTOR * 51 && number < FACTOR * 53) {
            selectedNumber = 20;
        }
        if (number >= FACTOR * 53 && number < FACTOR * 55) {
            selectedNumber = 32;
        }
        if (number >= FACTOR * 55 && number < FACTOR * 57) {
            selectedNumber = 17;
        }
        if (number >= FACTOR * 57 && number < FACTOR * 59) {
            selectedNumber = 5;
        }
        if (number >= FACTOR * 59 && number < FACTOR * 61) {
            selectedNumber = 22;
        }
        if (number >= FACTOR * 61 && number < FACTOR * 63) {
            selectedNumber = 34;
        }
        if (number >= FACTOR * 63 && number < FACTOR * 65) {
            selectedNumber = 15;
        }
        if (number >= FACTOR * 65 && number < FACTOR * 67) {
            selectedNumber = 3;
        }
        if (number >= FACTOR * 67 && number < FACTOR * 69) {
            selectedNumber = 24;
        }
        if (number >= FACTOR * 69 && number < FACTOR * 71) {
            selectedNumber = 36;
        }
        if (number >= FACTOR * 71 && number < FACTOR * 73) {
            selectedNumber = 13;
        }
        if (number >= FACTOR * 73 && number < FACTOR * 75) {
            selectedNumber = 1;
        }

        return selectedNumber;
    }

    /**
     * Credits the last spin's prize. It reads the user document again and, when spinNumber is not
     * zero, writes the read balance plus the prize; for example 15 + 32 = 47. A zero prize, a
     * failed read or no signed-in user leaves the balance unchanged.
     */
    private void giveGift() {
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            String curUserUid = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {

                        DocumentSnapshot snapshot = task.getResult();
                        if (snapshot != null) {
                            long coinRead = snapshot.getLong(FIRE_STORE_USER_COINS);
                            if (spinNumber != 0) {

                                long finalUserCoin = coinRead + spinNumber;
                                FirebaseDatabases.getFireStore().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot doc) {
                                        Map<String, Object> mappedUserCoin = new HashMap<>();
                                        mappedUserCoin.put(FIRE_STORE_USER_COINS, finalUserCoin);
                                        tv_user_coin.setText(String.valueOf(finalUserCoin));
                                        DocumentReference documentReferenceUser = doc.getReference().collection(FIRE_STORE_USERS_COLLECTION).document(curUserUid);
                                        documentReferenceUser.set(mappedUserCoin);
                                    }
                                });

                                // The credited balance is written with update through the read
                                // document's reference, so only the coin field changes there.
                                Map<String, Object> mappedUserCoin = new HashMap<>();
                                mappedUserCoin.put(FIRE_STORE_USER_COINS, finalUserCoin);
                                DocumentReference documentReference = snapshot.getReference();
                                documentReference.update(mappedUserCoin);
                            }
                        }

                    }
                }
            });
        }
    }
}

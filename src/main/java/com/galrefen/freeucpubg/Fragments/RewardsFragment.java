/*
 * Shows the rewards screen. It holds a banner ad, a rewarded video, and cards that open the spin,
 * question and scratch activities after a connectivity check. Watching the video to the end grants
 * 500 coins and a free spin, then locks the video card behind a 15-minute countdown. The countdown
 * state lives in mTimerRunning, mTimeLeftInMillis and mEndTime. onStop saves these to the "prefs"
 * SharedPreferences and cancels the CountDownTimer; onStart reads them back and recomputes the
 * time left from the saved end instant, so the countdown keeps running while the screen is away.
 * The scratch card first takes 15 coins from the user's Firestore document before opening
 * ChallengerActivity.
 */
package com.galrefen.freeucpubg.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galrefen.freeucpubg.Activitys.ChallengerActivity;
import com.galrefen.freeucpubg.Activitys.SpinActivity;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Items.AppSettings;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RewardsFragment extends Fragment {
    private CardView card_lucky_spin, card_scrape;
    /**
     * The card the user taps to watch the rewarded video. Its three text views switch between the
     * countdown and the "reward available" text.
     */
    private CardView cardReward; //ad templet
    private View view;
    private LinearLayout ll_question;
    private AdView adViewRewards;
    private CountDownTimer countDownTimer;
    private TextView tv_timerDown, tv_rewardText, tv_rewardUnlock;
    private boolean mTimerRunning;
    /**
     * 900000 ms is 15 minutes, the length of one countdown and the default used when nothing is
     * saved.
     */
    private static final long START_TIME_IN_MILLIS = 900000;
    /**
     * Holds the time left, refreshed on every tick. mEndTime is the wall-clock instant at which
     * the countdown ends, and that instant is what lets onStart recompute the time left after a
     * pause.
     */
    private long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    private long mEndTime;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private DialogFragment dialogFragment;
    private RewardedAd rewardedAd;

    public RewardsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rewards, container, false);
        card_lucky_spin = view.findViewById(R.id.challengers_cv_lucky_Spin);
        ll_question = view.findViewById(R.id.challengers_ll_questions);
        tv_timerDown = view.findViewById(R.id.rewards_tv_time_down);
        tv_rewardText = view.findViewById(R.id.rewards_tv_reward_text);
        tv_rewardUnlock = view.findViewById(R.id.rewards_tv_time_unlock);

        card_scrape = view.findViewById(R.id.challengers_ll_scrape_and_win);
        adViewRewards = view.findViewById(R.id.rewards_ads_adView);
        cardReward = view.findViewById(R.id.rewards_ad_template);

        // Ads are initialised and a first RewardedAd is built each time the view is created.
        // loadRewardAd later replaces this object with a fresh one before loading it.
        MobileAds.initialize(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        rewardedAd = new RewardedAd(getContext(),
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner gets a new request every time the view is created.
        loadAd();

        // onViewCreated runs before onStart. So this branch only sees a true flag left on a
        // retained instance from an earlier view. pauseTimer then cancels that countdown and shows
        // the time left, and onStart later reloads the saved state.
        if (mTimerRunning) {
            pauseTimer();
            updateCountDownText();
            tv_timerDown.setVisibility(View.VISIBLE);
            tv_rewardUnlock.setVisibility(View.VISIBLE);
            tv_rewardText.setVisibility(View.GONE);

        }
        else {
            // With no countdown running, a new rewarded ad is requested so the card can play it.
            loadRewardAd();
            tv_timerDown.setVisibility(View.GONE);
            tv_rewardUnlock.setVisibility(View.GONE);
            tv_rewardText.setVisibility(View.VISIBLE);
        }

        //click on free Lucky Spin
        cardReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs, taps only show "Come later". Otherwise the ad must
                // already have loaded, or the user is asked to try again.
                if (!mTimerRunning) {
                    if (rewardedAd.isLoaded()) {
                        showRewardsAd();
                    } else {
                        showToast(" Please try again later", Toast.LENGTH_SHORT);
                    }
                }
                else {
                    showToast("Come later", Toast.LENGTH_SHORT);
                }
            }
        });

        //click on Spin icon
        card_lucky_spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spin, question and scratch cards all check connectivity through AppSettings.
                // When offline, each shows NoInternetConnectionDialog instead of opening a screen.
                if (AppSettings.isInternetConnected(getContext())){
                    Intent intent = new Intent(getContext(), SpinActivity.class);
                    startActivity(intent);
                }
                else {
                    DialogFragment dialogFragment = new NoInternetConnectionDialog();
                    dialogFragment.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });

        //open Question
        ll_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isInternetConnected(getContext())){
                    Intent intent = new Intent(getContext(), ChallengerActivity.class);
                    // The boolean extra QUESTION is passed to ChallengerActivity.
                    intent.putExtra("QUESTION", true);
                    startActivity(intent);
                }
                else {
                    DialogFragment dialogFragment = new NoInternetConnectionDialog();
                    dialogFragment.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });

        //open scrape
        card_scrape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isInternetConnected(getContext())){
                    checkCoins();
                }
                else {
                    DialogFragment dialogFragment = new NoInternetConnectionDialog();
                    dialogFragment.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });

    }

    /**
     * cancel is called without a null check, and countDownTimer is only assigned in startTimer. So
     * startTimer must have run on this instance first.
     */
    private void pauseTimer() {
        countDownTimer.cancel();
        mTimerRunning = false;
        updateCountDownText();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewRewards.loadAd(adRequest);
    }

    /**
     * Each call builds a new RewardedAd in place of the last one. The load callbacks are empty, so
     * isLoaded is the only readiness signal the click handlers use.
     */
    private void loadRewardAd() {
        rewardedAd = new RewardedAd(getContext(),
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void showRewardsAd() {
        // Readiness is checked again here because the click handler is not the only possible
        // caller.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.

                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    adViewRewards.getVideoController().pause();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    startTimer();
                    showToast("*You Win* \n Free Spin \n And 500 Coin", Toast.LENGTH_SHORT);
                    // Adds the 500 coins in Firestore, separately from the free spin below.
                    getUserGift();

                    // The free spin opens 2300 ms later, through SpinActivity with FREE_SPIN set
                    // to true. The activity check skips this if the fragment detached in the
                    // meantime.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adViewRewards.getVideoController().stop();
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getContext(), SpinActivity.class);
                            intent.putExtra("FREE_SPIN",true);
                            startActivity(intent);
                        }
                    },2300);
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    showToast("please check your NetWork", Toast.LENGTH_LONG);
                    // Ad failed to display.
                }
            };
            // Showing the rewarded ad needs the host activity; adCallback receives the open,
            // close, reward and failure events.
            rewardedAd.show(getActivity(), adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    //show Toast
    public void showToast(String message, int duration) {
        // Builds the same custom toast as the other fragments: the message goes into the inflated
        // layout, which is shown 40 pixels above the bottom.
        Toast toast = new Toast(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv_message = view.findViewById(R.id.custom_toast_tv_message);
        tv_message.setText(message);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }

    /**
     * A non-cancelable QuestionProgressDialog is shown while the user's coins are read. With 15 or
     * more coins, the balance drops by 15 and the scratch screen opens after dismissWaiting's
     * delay. With fewer coins, a missing field or a failed read, the dialog is dismissed and a
     * message is shown.
     */
    private void checkCoins() {
        dialogFragment = new QuestionProgressDialog();
        dialogFragment.show(getFragmentManager(), "wait");
        dialogFragment.setCancelable(false);

        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            String user_id = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION).document(user_id)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                final DocumentSnapshot documentSnapshot = task.getResult();
                                if (documentSnapshot != null) {
                                    Long coins = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                                    // For example, a stored balance of 40 passes the check and
                                    // becomes 25, while a balance of 14 shows the "need 15 Coin"
                                    // message.
                                    if (coins != null && coins >= 15) {
                                        final long finalUserCoin = coins - 15;
                                        //also store the new coin count in the nested users document
                                        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION).document(user_id)
                                                .get()
                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                        // set writes a map holding only the coins field, so
                                                        // the document with the user's id under the users
                                                        // subcollection is created or fully replaced with
                                                        // that single field.
                                                        Map<String, Object> nestedMap = new HashMap<>();
                                                        nestedMap.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                                        documentSnapshot.getReference()
                                                                .collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                                                .document(user_id)
                                                                .set(nestedMap);
                                                    }
                                                });
                                        //update the user coin in user database
                                        Map<String, Object> map = new HashMap<>();
                                        map.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                        // update changes only the coins field of the user's main
                                        // document. The write is not awaited, so dismissWaiting
                                        // runs whether or not it succeeds.
                                        documentSnapshot.getReference().update(map);
                                        //complete method
                                        dismissWaiting();
                                    } else {
                                        dialogFragment.dismiss();
                                        showToast("You need 15 Coin \n Scratch ", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                dialogFragment.dismiss();
                                showToast("please check your NetWork", Toast.LENGTH_LONG);
                            }
                        }
                    });
        } else {
            dialogFragment.dismiss();
        }
    }

    private void dismissWaiting() {

        Handler handler = new Handler();
        // After 800 ms the waiting dialog is dismissed and ChallengerActivity opens with SCRAPE
        // set to true. Nothing happens if the fragment has left its activity by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                dialogFragment.dismiss();
                //start next activity
                Intent intent = new Intent(getContext(), ChallengerActivity.class);
                intent.putExtra("SCRAPE", true);
                startActivity(intent);
            }
        }, 800);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first run nothing is saved, so the time left defaults to 900000 ms and the
        // countdown flag to false.
        SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        mTimeLeftInMillis = prefs.getLong("millisLeft",START_TIME_IN_MILLIS);
        mTimerRunning = prefs.getBoolean("timerRunning",false);

        updateCountDownText();
        if (mTimerRunning){
            mEndTime = prefs.getLong("endTime",0);
            // For example, if the saved end is 300000 ms after the current time, the countdown
            // resumes with five minutes left. If the end has already passed, the result is
            // negative and the state resets so the ad can be watched again.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            if (mTimeLeftInMillis < 0){
                mTimeLeftInMillis = START_TIME_IN_MILLIS;
                mTimerRunning = false;
                updateCountDownText();
                tv_timerDown.setVisibility(View.GONE);
                tv_rewardUnlock.setVisibility(View.GONE);
                tv_rewardText.setVisibility(View.VISIBLE);
                loadRewardAd();
            }
            else {
                startTimer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // apply writes to preferences asynchronously. The saved end instant is what onStart uses
        // to work out how much time passed.
        prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putLong("millisLeft",mTimeLeftInMillis);
        editor.putBoolean("timerRunning",mTimerRunning);
        editor.putLong("endTime",mEndTime);
        editor.apply();
        // Cancelled so no ticks reach the views while stopped. onStart creates a new timer from
        // the saved state.
        if (countDownTimer != null) {countDownTimer.cancel();}
    }

    private void startTimer() {
        // The end instant is fixed from the current time before the timer starts, so onStop can
        // save it.
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        // Ticks arrive once per second. Each tick stores the time left and shows the countdown
        // views.
        countDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                tv_timerDown.setVisibility(View.VISIBLE);
                tv_rewardUnlock.setVisibility(View.VISIBLE);
                tv_rewardText.setVisibility(View.GONE);
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                mTimerRunning = false;
                tv_timerDown.setVisibility(View.GONE);
                tv_rewardUnlock.setVisibility(View.GONE);
                tv_rewardText.setVisibility(View.VISIBLE);
                // mTimeLeftInMillis still holds the value from the last tick. For example, if that
                // tick left 800 ms, the next countdown will last 900800 ms.
                mTimeLeftInMillis = mTimeLeftInMillis + START_TIME_IN_MILLIS;
                loadRewardAd();
            }
        }.start();
        // The flag becomes true only after start. Ticks are delivered later on the main thread, so
        // they always see it set.
        mTimerRunning = true;
    }

    private void getUserGift() {
        // The user's coins field is read, then written back increased by 500; for example, 120
        // becomes 620. Nothing is written if no user is signed in or the field is missing.
        FirebaseUser user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();

        if (user != null) {
            final String user_id = user.getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(user_id)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            final Long userCoin = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                            if (userCoin == null) {
                                return;
                            }
                            Map<String , Object> map = new HashMap<>();
                            long finalUserCoin = userCoin + 500;
                            map.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                            documentSnapshot.getReference().update(map);
                        }
                    });

        }

    }
    private void updateCountDownText() {
        // For example, 754000 ms is 754 seconds, which gives 12 minutes and 34 seconds and
        // displays as "12:34".
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timerLeftFormatted = String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds);
        tv_timerDown.setText(timerLeftFormatted);
    }

}

/*
 * Displays one competition's round, its challenger count and the signed-in user's share of all its
 * coupons, and lets the user spend one coupon from their own balance to add it to the competition.
 * Loading goes through getCompetitionData, which reads the competition document and then the
 * user's entry beneath it. A purchase starts in increaseChance, which reads the user's balance.
 * updateUserCoupons then lowers that balance, while addCouponInCompetition raises the competition
 * total and the user's entry and then reloads the figures. The increase button, the shared loader
 * dialog and the increaseFailed listener work together so that a purchase in flight blocks new
 * taps and a failure re-enables the button.
 */
package com.galrefen.freeucpubg.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class IncreaseChanceFragmentC extends Fragment {
        /**
         * Fragments need a public no-argument constructor so the framework can recreate them after
         * a configuration change or process restart.
         */
        public IncreaseChanceFragmentC() {
        }
    private ImageView iv_back;
    private AdView adView_increase;
    private Button bt_increaseChance;
    private Button bt_shop;
    private TextView tv_challengersCount;
    private TextView tv_competitionRound;
    private TextView tv_profitPercent;
    private TextView tv_userCouponsCount;
    private ProgressBar pb_profitPercent;
    /**
     * Built once in onCreateView and reused for every purchase. It is shown when increaseChance
     * starts and dismissed by the no-coupon branch, by the final write's success or by
     * increaseFailed.
     */
    private DialogFragment increaseLoaderDialog;
    /** A failed read or write closes the loader and lets the user try again. */
    private final OnFailureListener increaseFailed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            increaseLoaderDialog.dismiss();
            bt_increaseChance.setClickable(true);
        }
    };
    // Interstitial
    private InterstitialAd mInterstitialAd;
    /**
     * The signed-in user is captured once in onViewCreated. increaseChance does nothing when it is
     * null, while the competition reads use its uid directly.
     */
    private FirebaseUser user;
    /**
     * Competition-wide coupon total, kept in a field so the nested user-entry callback in
     * getCompetitionData can divide by it.
     */
    private long challengersCoupons;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_increase_chance_c, container, false);
        iv_back = view.findViewById(R.id.increase_c_img_back);
        pb_profitPercent = view.findViewById(R.id.increase_c_pb_profit_loader);
        // A range of 0 to 100 lets the profit percentage be passed straight to setProgress.
        pb_profitPercent.setProgress(0);
        pb_profitPercent.setMax(100);
        bt_increaseChance = view.findViewById(R.id.increase_c_btn_increase_chance);
        bt_shop = view.findViewById(R.id.increase_c_btn_shop);
        adView_increase = view.findViewById(R.id.increase_c_ads_adView);
        tv_challengersCount = view.findViewById(R.id.increase_c_tv_challengers);
        tv_competitionRound = view.findViewById(R.id.increase_c_tv_round);
        tv_profitPercent = view.findViewById(R.id.increase_c_tv_profit_percent);
        tv_userCouponsCount = view.findViewById(R.id.increase_c_tv_coupon_number);
        increaseLoaderDialog = new IncreaseProgressLoader();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad SDK is initialised and the interstitial requested up front so it may be ready by
        // the time either button is pressed. It is loaded only here and not again after being
        // shown.
        MobileAds.initialize(getContext(), "YOUR_ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // disable click listener
        bt_increaseChance.setClickable(false);
        // get user instance
        user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
        // get competition data from Firebase
        getCompetitionData();
        // load the banner Ad
        loadAd();
        // close activity
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // go to Shop
        bt_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown only if it has already loaded. Either way the flag is
                // set and the activity is closed, so the ad never holds up leaving for the shop.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                // Static flag on HomeActivity, set before this activity finishes.
                HomeActivity.SHOP_FRAGMENT = true;
                onBackPressed();
            }
        });

            // Increase user coupons in the Competition
        bt_increaseChance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the shop button, an ad that is not ready is only logged, and
                // increaseChance runs in every case.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                increaseChance();
            }

        });
    }
    // load Ad Request
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView_increase.loadAd(adRequest);
    }
    // close activity method
    private void onBackPressed() {
        Activity activity = getActivity();
          // getActivity returns null once the fragment is detached, so finishing is skipped then.
          if(activity != null){
              activity.finish();
          }
    }
    // increase user chance method using user (C) coupons
    private void increaseChance() {
        // With no signed-in user the method returns without showing the loader or touching the
        // button.
        if(user != null){
            // disable the button
            bt_increaseChance.setClickable(false);
            // loading
            increaseLoaderDialog.show(getFragmentManager(), "increaseLoader");
            // Non-cancelable so that back or an outside touch cannot hide the loader while the
            // reads and writes are pending.
            increaseLoaderDialog.setCancelable(false);
            // get specific user information
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(user.getUid()).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot userDocSnapshot) {
                            // The coupon balance comes from the user's own document in the users
                            // collection, separate from the per-competition entry updated later.
                            long userCouponsC = userDocSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C);
                            // check whether user has coupons C or not
                            if(userCouponsC > 0){
                                // update user coupons
                                updateUserCoupons(userCouponsC, userDocSnapshot.getReference());
                                // add this coupon in the Competition
                                addCouponInCompetition();

                            }else{
                                showToast("You don't have any Coupon", Toast.LENGTH_SHORT);
                                increaseLoaderDialog.dismiss();
                                bt_increaseChance.setClickable(true);
                            }
                        }
                    }).addOnFailureListener(increaseFailed);
        }
    }
    // get competition data from online database
    private void getCompetitionData() {
        // get competition data
        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT_C).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot competitionSnapshot) {
                // competition users coupons
                challengersCoupons = competitionSnapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUPONS_C);
                // competition round
                long competitionRound = competitionSnapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_ROUND_C);
                // competition users count
                long totalChallengers = competitionSnapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUNT_C);
                // Round and challenger count appear as soon as the first read arrives, before the
                // user's entry is fetched.
                tv_competitionRound.setText(String.valueOf(competitionRound));
                tv_challengersCount.setText(String.valueOf(totalChallengers));
                // get user information
                competitionSnapshot.getReference().collection(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COLLECTION)
                        .document(user.getUid()).get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot userDocument) {
                                long userCoupons = userDocument.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C);
                                tv_userCouponsCount.setText(String.valueOf(userCoupons));
                                // calculate profit percent
                                double userProfitPercent = challengersCoupons == 0 ? 0 : ((double)  userCoupons / challengersCoupons) * 100d;
                                // format user profit percent using decimal class
                                NumberFormat format = new DecimalFormat("0.00");
                                // show user profit percent in the progress bar
                                pb_profitPercent.setProgress((int) userProfitPercent);
                                // show in text view
                                String profitPercent  = format.format(userProfitPercent) + "%";
                                tv_profitPercent.setText(profitPercent);
                                // enable the button
                                bt_increaseChance.setClickable(true);
                            }
                        });

            }
        });
    }
    // update user coupon when increase chance
    private void updateUserCoupons(long userCouponsC, DocumentReference userDocument){
        // Writes an absolute value, the balance read in increaseChance minus one, so 3 becomes 2.
        // No listener is attached, so success or failure is not reported.
        Map<String, Object> userData = new HashMap<>();
        userData.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C,
                userCouponsC - 1);
        userDocument.update(userData);
    }
    // add coupon in the Competition
    private void addCouponInCompetition(){
        // The competition document is read again only to get its reference and reach the user's
        // entry under it.
        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT_C).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(final DocumentSnapshot competitionSnap) {
                        // add the coupon to the competition's total as the server holds it
                        Map<String, Object> newCoupons = new HashMap<>();
                        newCoupons.put(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUPONS_C, FieldValue.increment(1));
                        // This update is not awaited, and the entry update below proceeds whatever
                        // its result.
                        competitionSnap.getReference().update(newCoupons);

                        competitionSnap.getReference().collection(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COLLECTION)
                                .document(user.getUid()).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot userSnapshot) {
                                        // The entry's count is read, raised by one locally and
                                        // written back as a plain value, so 4 becomes 5.
                                        long userCoupons = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C);
                                        userCoupons++;
                                        // store
                                        Map<String, Object> userData = new HashMap<>();
                                        userData.put(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUPONS_C,
                                                userCoupons);
                                        userSnapshot.getReference().update(userData)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // The button stays off after success, and
                                                        // getCompetitionData re-enables it once the
                                                        // refreshed totals and percentage are displayed.
                                                        bt_increaseChance.setClickable(false);
                                                        increaseLoaderDialog.dismiss();
                                                        showToast("payment successful", Toast.LENGTH_SHORT);
                                                        getCompetitionData();
                                                    }
                                                }).addOnFailureListener(increaseFailed);
                                    }
                                }).addOnFailureListener(increaseFailed);
                    }
                }).addOnFailureListener(increaseFailed);

    }

    // showToast Method
    public void showToast(String message, int duration) {
        // Inflates custom_toast, puts the message in its text view and shows it at the bottom,
        // raised by 40 pixels.
        Toast toast = new Toast(getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.custom_toast, null);
        TextView textView = view.findViewById(R.id.custom_toast_tv_message);
        textView.setText(message);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }

}

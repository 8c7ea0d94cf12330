/*
 * Shows one competition's round, challenger count and the signed-in user's share of its coupons,
 * and lets the user spend one coupon to raise that share. In onViewCreated the increase button is
 * disabled, then getCompetitionData reads the competition document and the user's entry in its
 * users subcollection, fills the views and re-enables the button. A click runs increaseChance,
 * which reads the user's own document and, if it holds a coupon, starts updateUserCoupons and
 * addCouponInCompetition. The latter raises the competition total and the user's entry, then calls
 * getCompetitionData again. The loader dialog and the button's clickable state are shared across
 * these callbacks, and increaseFailed undoes both when a step fails.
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
import java.util.HashMap;
import java.util.Map;

public class IncreaseChanceFragment extends Fragment {
    private FirebaseUser user;
    private ProgressBar pb_profitPercent;
    private ImageView iv_back;
    private Button bt_increaseChance, bt_shop;
    private AdView adView_increase;
    private TextView tv_challengersCount, tv_competitionRound, tv_profitPercent, tv_userCouponsCount;
    /**
     * Coupon total for the whole competition, taken from the latest read of the competition
     * document. The outer callback in getCompetitionData stores it here so that the nested
     * user-entry callback can divide by it. It stays 0 until the first read succeeds.
     */
    private long challengersCoupons;
    /**
     * Built once per view in onCreateView and reused for every attempt. It is shown in
     * increaseChance and dismissed by whichever callback ends that attempt.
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
    private InterstitialAd mInterstitialAd;

    /**
     * Only binds views and builds the loader. No data is read here, so the views keep their layout
     * contents until getCompetitionData returns.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_increase_chance, container, false);
        iv_back = view.findViewById(R.id.increase_img_back);
        pb_profitPercent = view.findViewById(R.id.increase_pb_profit_loader);
        // The share is a percentage, so a progress range of 0 to 100 maps onto it directly.
        pb_profitPercent.setMax(100);

        bt_increaseChance = view.findViewById(R.id.increase_btn_increase_chance);
        bt_shop = view.findViewById(R.id.increase_btn_shop);

        adView_increase = view.findViewById(R.id.increase_ads_adView);

        tv_challengersCount = view.findViewById(R.id.increase_tv_challengers);
        tv_competitionRound = view.findViewById(R.id.increase_tv_round);
        tv_profitPercent = view.findViewById(R.id.increase_tv_profit_percent);
        tv_userCouponsCount = view.findViewById(R.id.increase_tv_coupon_number);

        increaseLoaderDialog = new IncreaseProgressLoader();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The interstitial starts loading here so it may be ready before either button is pressed.
        // If it is not, the click handlers only log and carry on.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Stays off until getCompetitionData's nested read finishes, so no coupon can be spent
        // before the current numbers are shown.
        bt_increaseChance.setClickable(false);
        // Read once per view; if no user is signed in, increaseChance does nothing.
        user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
        getCompetitionData();

        loadAd();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        bt_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() does not wait for the ad to close, so the flag and finish below run
                // straight away.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                // Static flag on HomeActivity, written before the host activity finishes.
                HomeActivity.SHOP_FRAGMENT = true;
                onBackPressed();
            }
        });
        bt_increaseChance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad does not gate the spend: increaseChance runs whether or not an
                // interstitial was loaded.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                increaseChance();
            }
        });
    }


    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView_increase.loadAd(adRequest);
    }

    /**
     * The null check covers a click that arrives after the fragment is detached.
     */
    private void onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Spends one coupon from the user's own document. The button is disabled and the loader shown
     * before the read, so repeated taps cannot start a second attempt while one is in flight.
     */
    private void increaseChance() {
        if (user != null) {
            bt_increaseChance.setClickable(false);
            increaseLoaderDialog.show(getFragmentManager(), "increaseLoader");
            // Turns off dismissal by back press or outside tap, so the loader closes only from
            // code.
            increaseLoaderDialog.setCancelable(false);
            FirebaseDatabases.getFireStore()
                    .collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(user.getUid())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            long couponsCount = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS);
                            // A stored 0 takes the else branch: it shows the toast and re-enables
                            // the button without writing any document.
                            if (couponsCount > 0) {
                                // The two steps start back to back without waiting for each other.
                                // updateUserCoupons has no listener, so only the competition chain
                                // reports success or failure.
                                updateUserCoupons(couponsCount, documentSnapshot.getReference());
                                addCouponInCompetition();
                            } else {
                                showToast("You don't have any Coupon", Toast.LENGTH_SHORT);
                                increaseLoaderDialog.dismiss();
                                bt_increaseChance.setClickable(true);
                            }
                        }
                    }).addOnFailureListener(increaseFailed);
        }
    }

    /**
     * Runs two chained reads. The first takes the total, round and challenger count from the
     * competition document, and the second takes the user's coupon count from their entry in its
     * users subcollection. Only the inner success re-enables the increase button. Neither read has
     * a failure listener, so a failed read leaves the button off.
     */
    private void getCompetitionData() {
        FirebaseDatabases.getFireStore()
                .collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Stored in the field rather than in a local so the nested callback below
                        // can read it.
                        challengersCoupons = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUPONS);
                        long competitionRound = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_ROUND);
                        long challengersCount = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUNT);

                        tv_competitionRound.setText(String.valueOf(competitionRound));
                        tv_challengersCount.setText(String.valueOf(challengersCount));
                        documentSnapshot.getReference()
                                .collection(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COLLECTION)
                                .document(user.getUid())
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        long couponsCount = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS);
                                        tv_userCouponsCount.setText(String.valueOf(couponsCount));

                                        // user's share of all coupons in the competition
                                        double percentage = challengersCoupons == 0 ? 0 : (double) couponsCount / challengersCoupons * 100;
                                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                        // For example, 3 of 8 coupons gives 37.5, so progress is
                                        // 37 (the int cast truncates) and the label reads 37.50%.
                                        // Casting to double first keeps the division fractional;
                                        // integer division would make 3/8 zero.
                                        pb_profitPercent.setProgress((int) percentage);
                                        String finalPercentage = decimalFormat.format(percentage) + "%";
                                        tv_profitPercent.setText(finalPercentage);
                                        // Re-enabled only here, after the views show the fresh
                                        // numbers.
                                        bt_increaseChance.setClickable(true);
                                    }
                                });
                    }
                });
    }

    /**
     * Writes an absolute value one below the count just read, so a read of 5 is written back as 4.
     * The update is not awaited.
     */
    private void updateUserCoupons(long couponsCount, DocumentReference reference) {
        Map<String, Object> map = new HashMap<>();
        map.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, couponsCount - 1);
        reference.update(map);
    }

    /**
     * Adds the spent coupon to the competition in two parts. The total gets a server-side
     * increment, then the user's entry is read and rewritten with one more coupon. increaseFailed
     * is attached to each get and to the final update, but not to the update of the total.
     */
    private void addCouponInCompetition() {
        FirebaseDatabases.getFireStore()
                .collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // add the coupon to the competition's total as the server holds it
                        Map<String, Object> map = new HashMap<>();
                        map.put(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUPONS, FieldValue.increment(1));
                        documentSnapshot.getReference().update(map);

                        documentSnapshot.getReference()
                                .collection(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COLLECTION)
                                .document(user.getUid())
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        // The entry's count is rewritten as an absolute value, so
                                        // a stored 2 becomes 3.
                                        long couponsCount = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS) + 1;
                                        Map<String, Object> map = new HashMap<>();
                                        map.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, couponsCount);
                                        documentSnapshot.getReference()
                                                .update(map)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // Left off here; getCompetitionData turns it back on
                                                        // once the refreshed share is shown.
                                                        bt_increaseChance.setClickable(false);
                                                        increaseLoaderDialog.dismiss();
                                                        showToast("payment successful", Toast.LENGTH_SHORT);
                                                        // Reloads total, round, count and share so that the
                                                        // views include the coupon just spent.
                                                        getCompetitionData();
                                                    }
                                                }).addOnFailureListener(increaseFailed);
                                    }
                                }).addOnFailureListener(increaseFailed);
                    }
                }).addOnFailureListener(increaseFailed);
    }

    /**
     * Inflates custom_toast instead of using the default toast view, puts the message in its text
     * view and places the toast at the bottom, 40 pixels up.
     */
    public void showToast(String message, int duration) {
        Toast toast = new Toast(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast, null);
        TextView tv_message = view.findViewById(R.id.custom_toast_tv_message);
        tv_message.setText(message);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }
}

/*
 * Lets the signed-in user spend coins on one of three coupon kinds by tapping one of three images,
 * priced at 500, 5000 and 10000 coins. A tap first checks connectivity, then the matching buy
 * method disables all three images, shows the progress loader and reads the user's Firestore
 * document. If the balance covers the price, it writes the reduced balance and one more coupon
 * back, re-enables the images and tells HomeActivity the user data changed. The views and loader
 * are assigned in onCreateView, and the listeners set in onViewCreated and the buy methods depend
 * on that order.
 */
package com.galrefen.freeucpubg.Fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galrefen.freeucpubg.Activitys.HomeActivity;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Items.AppSettings;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;

public class ShopFragment extends Fragment {

    /**
     * The three tappable coupon images. Each buy method disables all three before its Firestore
     * read and re-enables them afterwards, so a second purchase cannot start on the same balance
     * while one is pending.
     */
    private ImageView imgCouponA, imgCouponB, imgCouponC;
    /**
     * Filled in onCreateView, but the buy methods look up the signed-in user again through
     * FirebaseDatabases at each tap, so they see whoever is signed in at that moment.
     */
    private FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * Receives the DATA_CHANGE flag in changeUserData. It is replaced by a fresh Bundle in
     * onCreateView, so the flag does not survive a rebuilt view.
     */
    private Bundle changeUserData = new Bundle();
    private AdView adView;
    /**
     * A single loader instance, created in onCreateView and reused by every purchase; stopLoading
     * and the purchase callbacks dismiss it.
     */
    private DialogFragment loaderProgressDialog;

    public ShopFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        //-------------------------------instantiate----------------------------------------------------
        imgCouponA = view.findViewById(R.id.shop_img_coupon_a);
        imgCouponB = view.findViewById(R.id.shop_img_coupon_b);
        imgCouponC = view.findViewById(R.id.shop_img_coupon_c);
        adView = view.findViewById(R.id.shop_av_banner1);
        // The loader must exist before any listener can fire, because every buy method calls show
        // on it first.
        loaderProgressDialog = new IncreaseProgressLoader();

        changeUserData = new Bundle();
        auth = FirebaseDatabases.getFirebaseAuth();
        user = auth.getCurrentUser();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad request is started before the listeners are attached; it does not block the
        // coupon taps.
        loadAd();
        imgCouponA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each purchase is gated on connectivity. When offline, only
                // NoInternetConnectionDialog is shown, no Firestore read starts, and the images
                // stay clickable.
                if (AppSettings.isInternetConnected(getContext())) {
                    buyCouponWithCoinA();
                } else {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
                    noInternetConnectionDialog.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });

        imgCouponB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offline gate as coupon A, leading to the 5000-coin purchase.
                if (AppSettings.isInternetConnected(getContext())) {
                    buyCouponWithCoinB();
                } else {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
                    noInternetConnectionDialog.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });

        imgCouponC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offline gate as coupon A, leading to the 10000-coin purchase.
                if (AppSettings.isInternetConnected(getContext())) {
                    buyCouponWithCoinC();
                } else {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
                    noInternetConnectionDialog.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });
    }

    private void loadAd() {
        // A default request with no extra targeting, loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Buys one coupon for 500 coins. For example, a balance of 1200 with 3 coupons is written back
     * as 700 coins and 4 coupons; a balance of 499 or a missing coins field shows the shortage
     * toast instead.
     */
    private void buyCouponWithCoinA() {
        imgCouponA.setClickable(false);
        imgCouponB.setClickable(false);
        imgCouponC.setClickable(false);
        loaderProgressDialog.show(getFragmentManager(), "loader");
        // Set after show so the loader cannot be dismissed with Back while the read is pending.
        loaderProgressDialog.setCancelable(false);
        // With no signed-in user there is nothing to read, so stopLoading undoes the lock straight
        // away.
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            String docId = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(docId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot userSnapshot = task.getResult();
                        if (userSnapshot != null) {
                            // getLong yields null when the field is absent, and that case falls
                            // into the shortage branch below.
                            final Long userCoin = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                            // The threshold is inclusive: a balance of exactly 500 buys a coupon
                            // and leaves 0.
                            if (userCoin != null && userCoin >= 500) {
                                //deduct 500 from user coin to buy coupon
                                final long finalUserCoin = userCoin - 500;
                                // The new coupon count and the new balance both come from this one
                                // snapshot, so the pair written below is consistent with the
                                // values that were read.
                                final long finalUserCoupon = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS) + 1;
                                // A second read of the same user document. On success it sets
                                // coupons to 1 and the new balance in a document of the users
                                // collection nested under the user's own document, at the path
                                // users/{uid}/users/{uid} using the collection constant.
                                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                        .document(docId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        Map<String, Object> userMap = new HashMap<>();
                                        userMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, 1);
                                        userMap.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                        documentSnapshot.getReference().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                                .document(docId).set(userMap);
                                    }
                                });

                                //Update user database to update this process
                                Map<String, Object> map = new HashMap<>();
                                // These are absolute values computed from the snapshot, not
                                // FieldValue increments, so the stored balance becomes exactly the
                                // balance read minus the price.
                                map.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, finalUserCoupon);
                                map.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                // The update is not awaited. The images unlock and the loader
                                // closes right after it is issued, before the server confirms the
                                // write.
                                userSnapshot.getReference().update(map);
                                //enable buttons
                                imgCouponA.setClickable(true);
                                imgCouponB.setClickable(true);
                                imgCouponC.setClickable(true);
                                loaderProgressDialog.setCancelable(true);
                                loaderProgressDialog.dismiss();
                                // Notifies HomeActivity only on the success path, so a shortage
                                // does not trigger a refresh.
                                changeUserData();
                            } else {
                                // Shortage path: the toast explains the price, then the same reset
                                // as stopLoading runs.
                                showToast("You need 500 Coin \n to buy 1 Coupon", Toast.LENGTH_SHORT);
                                //enable buttons
                                imgCouponA.setClickable(true);
                                imgCouponB.setClickable(true);
                                imgCouponC.setClickable(true);
                                loaderProgressDialog.setCancelable(true);
                                loaderProgressDialog.dismiss();
                            }
                        }
                    } else {
                        // A failed read only resets the lock and loader; no toast is shown.
                        stopLoading();
                    }
                }
            });
        } else {
            stopLoading();
        }
    }

    /**
     * The same flow as buyCouponWithCoinA at a price of 5000, counting into the coupons-B field.
     * For example, 7000 coins and 0 B-coupons become 2000 coins and 1 B-coupon.
     */
    private void buyCouponWithCoinB() {
        imgCouponA.setClickable(false);
        imgCouponB.setClickable(false);
        imgCouponC.setClickable(false);
        loaderProgressDialog.show(getFragmentManager(), "loader");
        loaderProgressDialog.setCancelable(false);
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            String docId = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(docId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot userSnapshot = task.getResult();
                        if (userSnapshot != null) {
                            final Long userCoin = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                            // Inclusive again: exactly 5000 coins buys a coupon and leaves 0.
                            if (userCoin != null && userCoin >= 5000) {
                                //deduct 5000 from user coin to buy coupon
                                final long finalUserCoin = userCoin - 5000;
                                final long finalUserCoupon = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B) + 1;
                                // The nested write mirrors coupon A, with the B-coupon field set
                                // to 1.
                                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                        .document(docId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        Map<String, Object> userMap = new HashMap<>();
                                        userMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B, 1);
                                        userMap.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                        documentSnapshot.getReference().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                                .document(docId).set(userMap);
                                    }
                                });

                                //Update user database to update this process
                                Map<String, Object> map = new HashMap<>();
                                map.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B, finalUserCoupon);
                                map.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                // The coins field is shared by all three coupon kinds, so this
                                // purchase lowers the same balance that A and C read.
                                userSnapshot.getReference().update(map);
                                //enable buttons
                                imgCouponA.setClickable(true);
                                imgCouponB.setClickable(true);
                                imgCouponC.setClickable(true);
                                loaderProgressDialog.setCancelable(true);
                                loaderProgressDialog.dismiss();
                                changeUserData();
                            } else {
                                showToast("You need 5000 Coin \n to buy 1 Coupon", Toast.LENGTH_SHORT);
                                //enable buttons
                                imgCouponA.setClickable(true);
                                imgCouponB.setClickable(true);
                                imgCouponC.setClickable(true);
                                loaderProgressDialog.setCancelable(true);
                                loaderProgressDialog.dismiss();
                            }
                        }
                    } else {
                        stopLoading();
                    }
                }
            });
        } else {
            stopLoading();
        }
    }

    /**
     * The same flow as buyCouponWithCoinA at a price of 10000, counting into the coupons-C field.
     * For example, 10000 coins become 0 coins and one more C-coupon.
     */
    private void buyCouponWithCoinC() {
        imgCouponA.setClickable(false);
        imgCouponB.setClickable(false);
        imgCouponC.setClickable(false);
        loaderProgressDialog.show(getFragmentManager(), "loader");
        // Unlike A and B, this path makes the loader cancelable straight after show, so Back can
        // dismiss it while the read is pending; the images stay disabled until a callback runs.
        loaderProgressDialog.setCancelable(true);
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            final String docId = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(docId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot userSnapshot = task.getResult();
                        if (userSnapshot != null) {
                            final Long userCoin = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                            if (userCoin != null && userCoin >= 10000) {
                                //deduct 10000 from user coin to buy coupon
                                final long finalUserCoin = userCoin - 10000;
                                // The C-coupon count read from the same snapshot as the balance,
                                // plus one.
                                final long finalUserCoupon = userSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C) + 1;
                                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                        .document(docId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        Map<String, Object> userMap = new HashMap<>();
                                        userMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C, 1);
                                        userMap.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                        documentSnapshot.getReference().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                                .document(docId).set(userMap);
                                    }
                                });

                                //Update user database to update this process
                                Map<String, Object> map = new HashMap<>();
                                map.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C, finalUserCoupon);
                                map.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                // As with A and B, both fields are written as absolute values and
                                // the UI unlocks without waiting for the result.
                                userSnapshot.getReference().update(map);
                                //enable buttons
                                imgCouponA.setClickable(true);
                                imgCouponB.setClickable(true);
                                imgCouponC.setClickable(true);
                                loaderProgressDialog.setCancelable(true);
                                loaderProgressDialog.dismiss();
                                changeUserData();
                            } else {
                                showToast("You need 10000 Coin \n to buy 1 Coupon", Toast.LENGTH_SHORT);
                                //enable buttons
                                imgCouponA.setClickable(true);
                                imgCouponB.setClickable(true);
                                imgCouponC.setClickable(true);
                                loaderProgressDialog.setCancelable(true);
                                loaderProgressDialog.dismiss();
                            }
                        }
                    } else {
                        stopLoading();
                    }
                }
            });
        } else {
            stopLoading();
        }
    }

    /**
     * The common reset used when there is no user or the read fails: it re-enables all three
     * images and closes the loader.
     */
    private void stopLoading() {
        imgCouponA.setClickable(true);
        imgCouponB.setClickable(true);
        imgCouponC.setClickable(true);
        loaderProgressDialog.setCancelable(true);
        loaderProgressDialog.dismiss();
    }

    /**
     * Shows the message in the app's custom toast layout, at the bottom of the screen and 40
     * pixels above the edge.
     */
    public void showToast(String message, int duration) {
        Toast toast = new Toast(getContext());
        // Inflated with a null root because the Toast itself hosts the view; the "\n" in callers'
        // messages splits the text across two lines.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast, null);
        TextView messageTv = view.findViewById(R.id.custom_toast_tv_message);
        messageTv.setText(message);
        //set duration
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }

    /**
     * Flags the bundle and asks HomeActivity to reload user data. The cast means the host activity
     * must be a HomeActivity, otherwise it throws ClassCastException.
     */
    private void changeUserData() {
        changeUserData.putBoolean("DATA_CHANGE", true);
        // getActivity is null once the fragment is detached, for example when a Firestore callback
        // finishes after the user has left.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).changeDataUser(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so HomeActivity is told to refresh each time the shop becomes
        // visible, not only after a purchase.
        changeUserData();
    }
}

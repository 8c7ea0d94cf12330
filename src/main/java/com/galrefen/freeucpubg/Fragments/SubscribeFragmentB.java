/*
 * Lets a signed-in user spend one coupon to join competition B, then moves to the next screen. A
 * tap on the subscribe button calls checkCoupons, which reads the user's Firestore document. It
 * continues only when that document's competition-B field equals "0" and the coupon count is at
 * least one. It then reads the competition-B document and fires three writes: the user's entry in
 * the competition's users subcollection, increments on the competition document, and the lowered
 * coupon count plus competition id on the user document. The loader dialog built in onCreateView
 * covers this chain, and on success showIncreaseChanceFragmentB swaps in the follow-up fragment.
 */
package com.galrefen.freeucpubg.Fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

public class SubscribeFragmentB extends Fragment {

    private ImageView iv_back;
    private Button bt_subscribe;
    /**
     * Set from the competition document's id in the success callback and written into the user's
     * competition-B field, so after subscribing that field no longer holds "0".
     */
    private String competitionDocId;
    /**
     * Built anew in each onCreateView, shown with the tag "loader" through getFragmentManager and
     * dismissed from the checkCoupons callbacks.
     */
    private DialogFragment loader;

    public SubscribeFragmentB() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and looks up views here; listeners are attached in onViewCreated, once the
        // view hierarchy has been returned.
        View v = inflater.inflate(R.layout.fragment_subscribe_b, container, false);

        iv_back = v.findViewById(R.id.subscribe_b_iv_back);
        bt_subscribe = v.findViewById(R.id.subscribe_b_bt_subscribe);
        loader = new IncreaseProgressLoader();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon hands the tap to the host activity's back handling, the same as
                // the system back button.
                getActivity().onBackPressed();
            }
        });

        bt_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCoupons();
            }
        });
    }

    /**
     * Does nothing when no user is signed in; a failed read of the user document or a null
     * snapshot also ends the chain without showing the loader.
     */
    private void checkCoupons() {
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            final String userUid = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(userUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot != null) {
                            // The loader appears only after the user document has arrived, and
                            // every branch below this point dismisses it.
                            loader.show(getFragmentManager(), "loader");
                            // "0" marks a user not yet in competition B; any other value, or a
                            // missing field read as null, goes to the else branch and only closes
                            // the loader, and calling equals on the literal keeps a null from
                            // throwing.
                            if ("0".equals(documentSnapshot.getString(FirebaseDatabases.FIRE_STORE_USER_COMPETITION_B))) {
                                long user_coupons = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B);
                                if (user_coupons >= 1) {
                                    // Example: with 3 coupons read from the snapshot, 2 is written
                                    // back to the user document later in the success callback.
                                    final long final_user_coupons = user_coupons - 1;
                                    FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                                            .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT_B).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot competitionDocument) {
                                            // This map first holds only the per-user coupon count
                                            // of 1 and is stored as the user's document, keyed by
                                            // uid, in the competition's users subcollection.
                                            Map<String, Object> competitionMap = new HashMap<>();
                                            competitionMap.put(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUPONS_B, 1);
                                            // The id of the fixed competition-B document, later
                                            // copied into the user's record.
                                            competitionDocId = competitionDocument.getId();
                                            competitionDocument.getReference().collection(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COLLECTION)
                                                    .document(userUid).set(competitionMap);
                                            // add one to the competition's number of users and coupons, as the server holds them
                                            competitionMap.put(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUNT_B, FieldValue.increment(1));
                                            competitionMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B, FieldValue.increment(1));
                                            // The same map still holds the per-user coupon key, so
                                            // the competition document also gets that key set to 1
                                            // along with the two increments.
                                            competitionDocument.getReference().update(competitionMap);
                                            // A fresh map so the user document receives only the
                                            // lowered coupon count and the competition id, not the
                                            // competition's counters.
                                            competitionMap = new HashMap<>();
                                            competitionMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B, final_user_coupons);
                                            competitionMap.put(FirebaseDatabases.FIRE_STORE_USER_COMPETITION_B, competitionDocId);
                                            // None of the three writes is awaited; the loader
                                            // closes and navigation happens right after they are
                                            // started.
                                            documentSnapshot.getReference().update(competitionMap);
                                            loader.dismiss();
                                            showIncreaseChanceFragmentB();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // A failed read of the competition document only
                                            // closes the loader; no coupon is spent and nothing is
                                            // written.
                                            loader.dismiss();
                                        }
                                    });
                                } else {
                                    loader.dismiss();
                                    // The embedded line break splits the message over two lines in
                                    // the custom toast.
                                    showToast("Needed One \n Coupon at least", Toast.LENGTH_SHORT);
                                }
                            } else {
                                loader.dismiss();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces whatever is in the subscribe_parent_b container with the next fragment and adds the
     * transaction to the back stack, so back returns here; nothing happens when the fragment has
     * no manager.
     */
    private void showIncreaseChanceFragmentB() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.subscribe_parent_b, new IncreaseChanceFragmentB());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Builds the toast from the custom_toast layout rather than the default look, anchored at the
     * bottom and raised 40 pixels; length is the Toast duration constant passed in.
     */
    public void showToast(String message, int length) {
        Toast toast = new Toast(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast, null);
        TextView tv_message = view.findViewById(R.id.custom_toast_tv_message);
        tv_message.setText(message);
        toast.setDuration(length);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }
}

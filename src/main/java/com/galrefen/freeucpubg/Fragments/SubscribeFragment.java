/*
 * Enters the signed-in user into the current competition in exchange for one coupon. The subscribe
 * button calls checkCoupons, which shows the loader and reads the user's document, and goes on
 * only if the competition field equals "0" and at least one coupon is held. It then reads the
 * competition document, writes the user's entry there, bumps the competition's counters, writes
 * the user's remaining coupons and the competition id, and swaps in IncreaseChanceFragment. Each
 * branch of checkCoupons dismisses the loader.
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

public class SubscribeFragment extends Fragment {

    private ImageView iv_back;
    private Button bt_subscribe;
    /**
     * Created in onCreateView and shown by checkCoupons; dismissed on each branch before any toast
     * or navigation.
     */
    private DialogFragment loader;
    /**
     * Set from the competition snapshot's id, then stored in the user's competition field, which
     * is what later calls test against "0".
     */
    private String competitionDocId;

    public SubscribeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);

        iv_back = view.findViewById(R.id.subscribe_iv_back);
        bt_subscribe = view.findViewById(R.id.subscribe_bt_subscribe);
        loader = new IncreaseProgressLoader();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's Back handling, which pops this fragment if it was
                // added to a back stack.
                getActivity().onBackPressed();
            }
        });

        bt_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCoupons();
            }
        });
    }

    /**
     * Replaces whatever fills subscribe_parent with IncreaseChanceFragment and adds the change to
     * the back stack, so Back returns here. If the fragment is not attached, fm is null and
     * nothing happens.
     */
    private void showIncreaseChanceFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.subscribe_parent, new IncreaseChanceFragment());
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void checkCoupons() {
        loader.show(getFragmentManager(), "loader");

        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser() != null) {
            final String docId = FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(docId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot userDoc = task.getResult();
                        //continue only if the user has not joined a competition yet
                        if (userDoc != null && "0".equals(userDoc.getString(FirebaseDatabases.FIRE_STORE_USER_COMPETITION))) {
                            final long coupons = userDoc.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS);
                            // With 3 coupons, 2 is written back; with 0, the toast below is shown
                            // and nothing is written.
                            if (coupons >= 1) {
                                final long finalUserCoupons = coupons - 1;
                                //Proceed to add user to the current competition
                                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                                        .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT).get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot competitionsSnapshot) {
                                                // The user's entry under the competition records 1
                                                // coupon. set replaces any entry already stored for
                                                // this uid.
                                                Map<String, Object> competitionMap = new HashMap<>();
                                                competitionMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, 1);
                                                competitionDocId = competitionsSnapshot.getId();
                                                competitionsSnapshot.getReference().collection(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COLLECTION)
                                                        .document(docId).set(competitionMap);
                                                //add one to the competition's number of users and coupons, as the server holds them
                                                competitionMap.put(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_COUNT, FieldValue.increment(1));
                                                // Putting the coupons key again replaces the literal
                                                // 1 in competitionMap, so the update on the
                                                // competition document carries only the two
                                                // server-side increments.
                                                competitionMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, FieldValue.increment(1));
                                                competitionsSnapshot.getReference().update(competitionMap);
                                                //proceed user's coupons and competition's key this info will be used as stopper
                                                Map<String, Object> userMap = new HashMap<>();
                                                // An absolute count from the first read, stored
                                                // together with the competition id. Once that field
                                                // is no longer "0", a later tap stops at the check
                                                // above.
                                                userMap.put(FirebaseDatabases.FIRE_STORE_USER_COUPONS, finalUserCoupons);
                                                userMap.put(FirebaseDatabases.FIRE_STORE_USER_COMPETITION, competitionDocId);
                                                userDoc.getReference().update(userMap);
                                                // Closed before navigating so the loader does not
                                                // stay over IncreaseChanceFragment.
                                                loader.dismiss();
                                                //go to increase chance fragment
                                                showIncreaseChanceFragment();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // If the competition read fails, nothing has been
                                                // written and no coupon has been spent; only the
                                                // loader is closed.
                                                loader.dismiss();
                                            }
                                        });
                            } else {
                                loader.dismiss();
                                // The toast is shown after the loader closes, so it is not hidden
                                // behind it.
                                showToast("Needed One \n Coupon at least", Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Reached for a null document, or for a user whose competition field
                            // is anything other than "0".
                            loader.dismiss();
                        }
                    } else {
                        loader.dismiss();
                    }
                }
            });
        } else {
            loader.dismiss();
        }
    }

    /**
     * The same custom bottom toast as in ShopFragment, 40 pixels above the screen edge.
     */
    public void showToast(String message, int duration) {
        Toast toast = new Toast(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast, null);
        TextView messageTv = view.findViewById(R.id.custom_toast_tv_message);
        messageTv.setText(message);
        //set duration
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }
}

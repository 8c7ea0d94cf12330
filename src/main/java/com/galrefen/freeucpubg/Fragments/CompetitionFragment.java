/*
 * Shows three contest cards and decides what tapping each one does. When the view is created, it
 * reads each contest's Firestore document and sets a per-contest flag to true only if that
 * contest's wipe-data value is 0. Tapping a card whose flag is set locks all three cards, shows a
 * shared loader dialog, checks the connection and the signed-in user, and then reads the user's
 * document. If that read succeeds, it opens the matching subscribe screen with a boolean extra
 * saying whether the user already joined. The success, failure, no-user and offline paths each
 * unlock the cards and dismiss the loader.
 */
package com.galrefen.freeucpubg.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galrefen.freeucpubg.Activitys.SubscribeActivity;
import com.galrefen.freeucpubg.Activitys.SubscribeActivityB;
import com.galrefen.freeucpubg.Activitys.SubscribeActivityC;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Items.AppSettings;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

public class CompetitionFragment extends Fragment {

    private FirebaseUser user;
    /**
     * All three cards are locked together while any one contest check is running, so a second tap
     * cannot start a parallel read or show the loader twice.
     */
    private ImageView competitionACard , competitionBCard, competitionCCard;
    /**
     * Open/closed flags for contests A, B and C. They start false and become true only when the
     * matching contest read succeeds with a wipe value of 0, so taps made before that read returns
     * show the finished toast.
     */
    private boolean checkerA,checkerB,checkerC;
    /**
     * One loader instance is shared by all three checks. It is shown at the start of each check
     * and dismissed on every path that unlocks the cards.
     */
    private DialogFragment loader;
    /** A failed read of the user's document unlocks the cards and closes the loader. */
    private final OnFailureListener unlockOnFailure = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            unlockCards();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_competition, container, false);

        competitionACard = view.findViewById(R.id.competition_a_card);
        competitionBCard = view.findViewById(R.id.competition_b_card);
        competitionCCard = view.findViewById(R.id.competition_c_card);
        // Created here rather than in onViewCreated so that it already exists before any click
        // listener can use it.
        loader = new IncreaseProgressLoader();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three reads run in parallel with no ordering between them. Each one only writes its
        // own flag.
        checkWipeContestA();
        checkWipeContestB();
        checkWipeContestC();

        competitionACard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If contest A's read has not returned yet, or its document reported a nonzero
                // wipe value, the tap shows a message instead of checking the subscription.
                if (checkerA) {
                    checkSubscribeContestA();
                } else {
                    showToast("The Contest A Finished \n " +
                            "Come back later", Toast.LENGTH_LONG);
                }
            }
        });

        competitionBCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkerB) {
                    checkSubscribeContestB();
                } else {
                    showToast("The Contest B Finished \n " +
                            "Come back later", Toast.LENGTH_LONG);
                }
            }
        });

        competitionCCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkerC) {
                    checkSubscribeContestC();
                }else{
                    showToast("The Contest C Finished \n " +
                            "Come back later", Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Locks the cards and shows the loader before any network work, so the user sees progress even
     * while the connectivity check runs.
     */
    private void checkSubscribeContestA() {
        competitionACard.setClickable(false);
        competitionBCard.setClickable(false);
        competitionCCard.setClickable(false);

        loader.show(getFragmentManager(), "loader");


        // When offline, no Firestore read is attempted and the no-connection dialog is shown
        // instead.
        if (AppSettings.isInternetConnected(getContext())) {

            // With no signed-in user nothing further happens here but unlocking the cards.
            user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
            if (user != null) {

                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                        .document(user.getUid())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot snapshot) {
                                // The read finishes asynchronously. If the fragment has no host
                                // activity by then, it returns before building an Intent or
                                // starting an activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                // A value of "0" means not joined, so "0" gives false and any
                                // other value, such as "2", gives true.
                                String competition = snapshot.getString(FirebaseDatabases.FIRE_STORE_USER_COMPETITION);
                                Intent intent = new Intent(getContext(), SubscribeActivity.class);
                                // getString returns null when the field is absent; that counts as
                                // not subscribed.
                                if (competition != null && !competition.equals("0")) {
                                    // The extra name differs per contest: contest A uses
                                    // IS_USER_SUBSCRIBE, B uses IS_USER_SUBSCRIBE_CB, and C uses
                                    // IS_USER_SUBSCRIBE_CC. Each subscribe screen must read its
                                    // own name.
                                    intent.putExtra("IS_USER_SUBSCRIBE", true);
                                } else {
                                    intent.putExtra("IS_USER_SUBSCRIBE", false);
                                }
                                // Unlocks the cards and dismisses the loader before leaving, so
                                // the screen is usable again when the user comes back.
                                competitionACard.setClickable(true);
                                competitionBCard.setClickable(true);
                                competitionCCard.setClickable(true);
                                loader.dismiss();
                                startActivity(intent);
                            }
                        }).addOnFailureListener(unlockOnFailure);
            } else {
                unlockCards();
            }

        } else {

            // Dismisses the loader before showing the no-connection dialog, so the two dialogs are
            // not shown together.
            loader.dismiss();
            NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
            dialog.show(getFragmentManager(), "NoInternetDialog");
            competitionACard.setClickable(true);
            competitionBCard.setClickable(true);
            competitionCCard.setClickable(true);

        }
    }

    /**
     * Same flow as contest A, but it reads the competition b field and opens SubscribeActivityB.
     */
    private void checkSubscribeContestB() {
        competitionACard.setClickable(false);
        competitionBCard.setClickable(false);
        competitionCCard.setClickable(false);

        loader.show(getFragmentManager(), "loader");


        if (AppSettings.isInternetConnected(getContext())) {

            user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
            if (user != null) {

                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                        .document(user.getUid())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot snapshot) {
                                if (getActivity() == null) {
                                    return;
                                }
                                // Uses the contest B field name, which has a space before the b,
                                // as defined in FirebaseDatabases.
                                String competition = snapshot.getString(FirebaseDatabases.FIRE_STORE_USER_COMPETITION_B);
                                Intent intent = new Intent(getContext(), SubscribeActivityB.class);
                                if (competition != null && !competition.equals("0")) {
                                    intent.putExtra("IS_USER_SUBSCRIBE_CB", true);
                                } else {
                                    intent.putExtra("IS_USER_SUBSCRIBE_CB", false);
                                }
                                competitionACard.setClickable(true);
                                competitionBCard.setClickable(true);
                                competitionCCard.setClickable(true);
                                loader.dismiss();
                                startActivity(intent);
                            }
                        }).addOnFailureListener(unlockOnFailure);
            } else {
                unlockCards();
            }

        } else {

            loader.dismiss();
            NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
            dialog.show(getFragmentManager(), "NoInternetDialog");
            competitionACard.setClickable(true);
            competitionBCard.setClickable(true);
            competitionCCard.setClickable(true);

        }
    }

    /**
     * Same flow as contest A, but it reads the competition c field and opens SubscribeActivityC.
     */
    private void checkSubscribeContestC() {
        competitionACard.setClickable(false);
        competitionBCard.setClickable(false);
        competitionCCard.setClickable(false);

        loader.show(getFragmentManager(),"loader");


        if (AppSettings.isInternetConnected(getContext())){

            user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
            if (user != null){

                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                        .document(user.getUid())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot snapshot) {
                                if (getActivity() == null) {
                                    return;
                                }
                                String competition = snapshot.getString(FirebaseDatabases.FIRE_STORE_USER_COMPETITION_C);
                                Intent intent = new Intent(getContext(), SubscribeActivityC.class);
                                if (competition != null && !competition.equals("0")){
                                    intent.putExtra("IS_USER_SUBSCRIBE_CC",true);
                                }else{
                                    intent.putExtra("IS_USER_SUBSCRIBE_CC",false);
                                }
                                competitionACard.setClickable(true);
                                competitionBCard.setClickable(true);
                                competitionCCard.setClickable(true);
                                loader.dismiss();
                                startActivity(intent);
                            }
                        }).addOnFailureListener(unlockOnFailure);
            } else {
                unlockCards();
            }


        }else{

            loader.dismiss();
            NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
            dialog.show(getFragmentManager(),"NoInternetDialog");
            competitionACard.setClickable(true);
            competitionBCard.setClickable(true);
            competitionCCard.setClickable(true);

        }
    }

    /**
     * Shared exit for the no-user and failed-read paths. It restores what the check method locked
     * at its start.
     */
    private void unlockCards() {
        competitionACard.setClickable(true);
        competitionBCard.setClickable(true);
        competitionCCard.setClickable(true);
        loader.dismiss();
    }

    /**
     * Reads contest A's document once per view creation. No failure listener is attached, so a
     * failed read leaves checkerA at its last value.
     */
    private void checkWipeContestA() {
        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        // getLong returns a boxed Long, which is unboxed into a primitive here.
                        long wipeData = snapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_WIPE_DATA_A);
                        // A wipe value of 0 marks the contest open. Any other value, such as 1,
                        // marks it finished.
                        checkerA = wipeData == 0;
                    }
                });
    }

    /**
     * Same as contest A, using contest B's document id and its wipeDataB field.
     */
    private void checkWipeContestB() {
        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT_B)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        long wipeData = snapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_WIPE_DATA_B);
                        checkerB = wipeData == 0;
                    }
                });
    }

    /**
     * Same as contest A, using contest C's document id and its wipeDataC field.
     */
    private void checkWipeContestC() {
        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_COMPETITIONS_COLLECTION)
                .document(FirebaseDatabases.FIRE_STORE_COMPETITION_DOCUMENT_C)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        long wipeData = snapshot.getLong(FirebaseDatabases.FIRE_STORE_COMPETITION_USERS_WIPE_DATA_C);
                        checkerC = wipeData == 0;
                    }
                });
    }

    /**
     * Builds a toast from the custom_toast layout so the message uses the app's own styling
     * instead of the default toast look.
     */
    public void showToast(String message , int duration){
        Toast toast = new Toast(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast,null);
        TextView toastText = view.findViewById(R.id.custom_toast_tv_message);
        toastText.setText(message);
        toast.setDuration(duration);
        // Places the toast at the bottom of the screen, raised 40 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM,0,40);
        toast.setView(view);
        toast.show();
    }
}

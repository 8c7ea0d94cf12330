/*
 * Runs a scratch-card game screen in which a 4 by 3 grid of random numbers sits under a scratch
 * overlay, and scratching it off shows whether the round won coins. Each later round starts in
 * checkCoins, which reads the signed-in user's Firestore document, charges 15 coins, masks the
 * card again and draws new numbers through getScratchNumbers. The field result is computed when
 * numbers are drawn. The reveal listener, giveGift and setScratchNumberBg read it later to pick
 * the message, credit the prize and highlight matching cells. The new-scratch button is disabled
 * on click and made clickable again after a reveal, or when the charge is refused or cannot be
 * read.
 */
package com.galrefen.freeucpubg.Fragments;

import android.app.Activity;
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

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Items.ScratchData;
import com.galrefen.freeucpubg.Items.ScratchOperations;
import com.galrefen.freeucpubg.R;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Views are bound in onCreateView, and the first card and the listeners are set up in
 * onViewCreated, so the fields are usable only after both have run.
 */
public class ScrapeFragment extends Fragment {

    private ScratchView scratchView;
    private ImageView imgBack;
    private Button newScratch;
    private DialogFragment dialogFragment;
    /**
     * Grid cells named by row then column; each shows the matching entry of scratchNumber.
     */
    private TextView tv_00,tv_01,tv_02;
    private TextView tv_10,tv_11,tv_12;
    private TextView tv_20,tv_21,tv_22;
    private TextView tv_30,tv_31,tv_32;
    private AdView adView1,adView2;
    /**
     * Outcome of the current card. A value of -1 means no win; any other value is both the coin
     * prize and the grid number that setScratchNumberBg highlights.
     */
    private int result;
    /**
     * Current card, 4 rows by 3 columns, laid out like the tv_ fields.
     */
    private  int[][] scratchNumber;

    public ScrapeFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout and binds every view field; no data or listeners are set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scrape, container, false);
        scratchView = view.findViewById(R.id.scrape_scratch_view);
        imgBack = view.findViewById(R.id.scrape_img_bake);
        newScratch=view.findViewById(R.id.scrape_bt_new_scratch);
        tv_00 = view.findViewById(R.id.scrape_tv_00);
        tv_01 = view.findViewById(R.id.scrape_tv_01);
        tv_02 = view.findViewById(R.id.scrape_tv_02);
        tv_10 = view.findViewById(R.id.scrape_tv_10);
        tv_11 = view.findViewById(R.id.scrape_tv_11);
        tv_12 = view.findViewById(R.id.scrape_tv_12);
        tv_20 = view.findViewById(R.id.scrape_tv_20);
        tv_21 = view.findViewById(R.id.scrape_tv_21);
        tv_22 = view.findViewById(R.id.scrape_tv_22);
        tv_30 = view.findViewById(R.id.scrape_tv_30);
        tv_31 = view.findViewById(R.id.scrape_tv_31);
        tv_32 = view.findViewById(R.id.scrape_tv_32);
        adView1= view.findViewById(R.id.scrape_av_banner1);
        adView2= view.findViewById(R.id.scrape_av_banner2);

         return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first card is drawn without charging coins; every later card goes through
        // checkCoins.
        getScratchNumbers();

        loadAd();

        // Starts a new paid round.
        newScratch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps while the coin check is in flight, so one click cannot start
                // two rounds.
                newScratch.setClickable(false);
                // Clears the highlight from the previous round before the new numbers appear.
                setScratchNumberBgNormal();
                checkCoins();

            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity.
                onBackPressed();
            }
        });

        // Called as the user scratches; the body acts only once the card reports itself fully
        // revealed.
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
                if (scratchView.isRevealed()) {
                    // The round is over, so a new one may be bought.
                    newScratch.setClickable(true);
                    String msg;
                    // Example: a result of 31 shows "You Win 31 Coins".
                    if (result==-1)msg="Good luck next time";
                    else msg="You Win "+result+" Coins";
                    // Credits the prize and highlights the matching cells; both read result, which
                    // stays fixed until the next card is drawn.
                    giveGift();
                    showToast(msg,Toast.LENGTH_SHORT);
                    scratchView.reveal();
                }
            }

            // Partial progress is ignored; the round ends only on full reveal.
            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {

            }
        });

    }

    /**
     * Each of the two banner slots gets its own default ad request.
     */
    private void loadAd() {
        AdRequest adRequest1=new AdRequest.Builder().build();
        adView1.loadAd(adRequest1);
        AdRequest adRequest2=new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);
    }

    private void checkCoins() {
        // A non-cancelable progress dialog blocks the screen while the balance is read; the
        // branches below dismiss it once the outcome is known.
        dialogFragment=new QuestionProgressDialog();
        dialogFragment.show(getFragmentManager(),"wait");
        dialogFragment.setCancelable(false);
        // With no signed-in user there is no balance to charge, so the dialog closes and the
        // button is released at once.
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser()!=null){
            String userId=FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
            FirebaseDatabases.getFireStore()
                    .collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(userId)
                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()){
                        DocumentSnapshot documentSnapshot=task.getResult();
                        if (documentSnapshot!=null){
                            // A document without a coin field yields null, which the next check
                            // treats as too few coins.
                            Long userCoin=documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                            // Example: 40 coins passes and leaves 25, while 14 coins is refused
                            // with a message.
                            if (userCoin!=null && userCoin>=15){
                                final long finalUserCoin = userCoin-15;
                                FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                        .document(userId).get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override public void onSuccess(DocumentSnapshot doc) {
                                        Map<String,Object> map=new HashMap<String, Object>();
                                        map.put(FirebaseDatabases.FIRE_STORE_USER_COINS,finalUserCoin);
                                        doc.getReference()
                                                .collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                                .document(userId).update(map);
                                    }});
                                Map<String,Object> update=new HashMap<>();
                                // The card is covered again and redrawn here, which also replaces
                                // result, so the next reveal is judged on the new numbers.
                                scratchView.mask();
                                getScratchNumbers();

                                // Writes the reduced balance to the document that was just read;
                                // the write is not awaited before the dialog closes.
                                update.put(FirebaseDatabases.FIRE_STORE_USER_COINS,finalUserCoin);
                                documentSnapshot.getReference().update(update);
                                dialogFragment.dismiss();
                            }else {
                                dialogFragment.dismiss();
                                newScratch.setClickable(true);
                                showToast("You need 15 Coin \n Scratch ",Toast.LENGTH_SHORT);
                            }
                        }
                    }else {
                        // A failed read starts no round, and the button is released so the user
                        // can try again.
                        dialogFragment.dismiss();
                        newScratch.setClickable(true);
                    }
                }
            });
        }else {
            dialogFragment.dismiss();
            newScratch.setClickable(true);
        }

    }

    /**
     * Picks a base from 20 to 29, then adds 0 to 14 to it for each cell, so every number lies
     * between 20 and 43. Example: a base of 24 and an offset of 7 give 31. The numbers fill the
     * grid and go to ScratchOperations, whose answer sets result.
     */
    private void getScratchNumbers(){
        ScratchData scratchData=new ScratchData();
        scratchNumber=new int[4][3];
        // One shared base keeps all twelve numbers inside a 15-value window, so repeated numbers
        // on a card are likely.
        int randomNumber = new Random().nextInt(10) + 20;
        for (int i=0;i<scratchNumber.length;i++){
            for (int j=0;j<scratchNumber[i].length;j++){
                scratchNumber[i][j]=randomNumber+new Random().nextInt(15);
            }
        }
        scratchData.setData(scratchNumber);
        tv_00.setText(String.valueOf(scratchNumber[0][0]));
        tv_01.setText(String.valueOf(scratchNumber[0][1]));
        tv_02.setText(String.valueOf(scratchNumber[0][2]));
        tv_10.setText(String.valueOf(scratchNumber[1][0]));
        tv_11.setText(String.valueOf(scratchNumber[1][1]));
        tv_12.setText(String.valueOf(scratchNumber[1][2]));
        tv_20.setText(String.valueOf(scratchNumber[2][0]));
        tv_21.setText(String.valueOf(scratchNumber[2][1]));
        tv_22.setText(String.valueOf(scratchNumber[2][2]));
        tv_30.setText(String.valueOf(scratchNumber[3][0]));
        tv_31.setText(String.valueOf(scratchNumber[3][1]));
        tv_32.setText(String.valueOf(scratchNumber[3][2]));
        // Computed right after drawing, so result matches the numbers now on screen.
        ScratchData scratchResult = ScratchOperations.generateNumbers(scratchData);
        result=scratchResult.getSameNumbers();
    }

    /**
     * Returns early when no one is signed in, so there is then neither a highlight nor a credit.
     * Otherwise it highlights cells equal to result and, for a win, reads the balance and adds
     * result to it. Example: 25 coins and a result of 31 store 56.
     */
    private void giveGift(){
        if (FirebaseDatabases.getFirebaseAuth().getCurrentUser()==null)return;

        final String userId=FirebaseDatabases.getFirebaseAuth().getCurrentUser().getUid();
        setScratchNumberBg();
        FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                .document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();
                    if (doc != null) {
                        long userCoin=doc.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                        // A losing card of -1 writes nothing.
                        if (result!=-1){
                            final long finalUserCoin = userCoin+result;
                            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                    .document(userId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    Map<String,Object> newScore=new HashMap<String, Object>();
                                    newScore.put(FirebaseDatabases.FIRE_STORE_USER_COINS, finalUserCoin);
                                    documentSnapshot.getReference()
                                            .collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                            .document(userId).set(newScore);
                                }});
                            // Stores the summed balance on the document that was just read.
                            Map<String,Object> update=new HashMap<>();
                            update.put(FirebaseDatabases.FIRE_STORE_USER_COINS,finalUserCoin);
                            doc.getReference().update(update);
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows msg in the custom_toast layout, placed at the bottom edge and raised 40 pixels.
     */
    public void showToast(String msg,int duration){
        Toast toast=new Toast(getContext());
        View view=LayoutInflater.from(getContext()).inflate(R.layout.custom_toast,null);
        TextView tv=view.findViewById(R.id.custom_toast_tv_message);
        tv.setText(msg);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM,0,40);
        toast.setView(view);
        toast.show();
    }

    /**
     * Finishes the whole host activity instead of popping the fragment; does nothing when the
     * fragment is not attached.
     */
    private void onBackPressed(){
        Activity activity=getActivity();
        if (activity!=null){
            activity.finish();
        }
    }
    /**
     * Parses each cell's shown text back to a number and compares it with result. A losing result
     * of -1 never matches, since getScratchNumbers puts only numbers of 20 or more in the cells.
     */
    private void setScratchNumberBg(){
        int s_00 = Integer.parseInt(tv_00.getText().toString());
        int s_01 = Integer.parseInt(tv_01.getText().toString());
        int s_02 = Integer.parseInt(tv_02.getText().toString());
        int s_10 = Integer.parseInt(tv_10.getText().toString());
        int s_11 = Integer.parseInt(tv_11.getText().toString());
        int s_12 = Integer.parseInt(tv_12.getText().toString());
        int s_20 = Integer.parseInt(tv_20.getText().toString());
        int s_21 = Integer.parseInt(tv_21.getText().toString());
        int s_22 = Integer.parseInt(tv_22.getText().toString());
        int s_30 = Integer.parseInt(tv_30.getText().toString());
        int s_31 = Integer.parseInt(tv_31.getText().toString());
        int s_32 = Integer.parseInt(tv_32.getText().toString());

        // Each matching cell gets the same-number background; any number of cells may match.
        if (result==s_00) tv_00.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_01) tv_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_02) tv_02.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_10) tv_10.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_11) tv_11.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_12) tv_12.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_20) tv_20.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_21) tv_21.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_22) tv_22.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_30) tv_30.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_31) tv_31.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));
        if (result==s_32) tv_32.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_same_number));

    }
    /**
     * Restores the plain background on all twelve cells, undoing setScratchNumberBg.
     */
    private void setScratchNumberBgNormal() {
        tv_00.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_02.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_10.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_11.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_12.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_20.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_21.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_22.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_30.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_31.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
        tv_32.setBackgroundDrawable(getResources().getDrawable(R.drawable.scratch_normal_background));
    }
}

/*
 * Runs a ten-question quiz drawn at random from the questions in MyDatabase. Any of the three
 * answers counts, and each one adds 5 coins to the user's Firestore document. An answer goes
 * through progressCounter, which updates the counter and the bar, then getNewQuestion.
 * getNewQuestion awards the coins and either shows the next random question behind a timed loader
 * or closes the activity after the tenth answer. questionCount and countProgress both start at 1
 * and rise by one per answer, and questionCount also decides when buttons A and B show the
 * interstitial.
 */
package com.galrefen.freeucpubg.Fragments;

import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.FragmentManager;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Databases.MyDatabase;
import com.galrefen.freeucpubg.Items.QuestionItem;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QuestionsFragment extends Fragment {
    /**
     * Loaded once in onViewCreated. It must hold at least one question, each with at least three
     * answers, or the random pick or the answer lookups throw.
     */
    private ArrayList<QuestionItem> questions;
    private ArrayList<String> answers;
    /**
     * Index of the question on screen. It is redrawn independently on every answer, so the same
     * question can come up twice in a row.
     */
    private int questionPosition;
    /**
     * Number that progressCounter shows for the next answer; it starts at 1, taken from the bar's
     * initial progress.
     */
    private int countProgress;
    private TextView tv_count;
    private TextView tv_questionText;
    private ProgressBar progressBar_count;
    private ImageView img_back;
    private Button bt_answerA, bt_answerB, bt_answerC;
    private AdView adViewQuestion;
    // ad interstitial
    private InterstitialAd mInterstitialAd;
    /**
     * Number of the question currently on screen, from 1 to 10. Reaching 11 in getNewQuestion ends
     * the quiz.
     */
    private int questionCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_questions, container, false);
        img_back = view.findViewById(R.id.question_img_back);
        tv_questionText = view.findViewById(R.id.question_tv_question_text);
        tv_count = view.findViewById(R.id.question_tv_count);
        adViewQuestion = view.findViewById(R.id.question_adView);
        bt_answerA = view.findViewById(R.id.question_bt_answer1);
        bt_answerB = view.findViewById(R.id.question_bt_answer2);
        bt_answerC = view.findViewById(R.id.question_bt_answer3);
        progressBar_count = view.findViewById(R.id.question_pb_count);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // progress bar settings
        progressBar_count.setProgress(1);
        progressBar_count.setMax(10);
        // check progress at start
        countProgress = progressBar_count.getProgress();
        // questions set
        questions = MyDatabase.getInstance(getContext()).getQuestions();
        // get random question position
        questionPosition = new Random().nextInt(questions.size());
        answers = questions.get(questionPosition).getAnswers();

        MobileAds.initialize(getContext(),
                "YOUR_ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        tv_questionText.setText(questions.get(questionPosition).getQuestion_name());

        bt_answerA.setText(answers.get(0));
        bt_answerB.setText(answers.get(1));
        bt_answerC.setText(answers.get(2));

        questionCount = 1;

        loadAd();
        // change the question and add points to user on any answer
        bt_answerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before getNewQuestion increments the count, so the interstitial comes on
                // answering question 5 and question 10.
                if(questionCount % 5 == 0){
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        // If the ad is not ready, another load is requested so one may be
                        // available at the next multiple of five.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
                progressCounter();
                getNewQuestion();
            }
        });

        bt_answerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionCount % 5 == 0){
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }

                progressCounter();
                getNewQuestion();

            }
        });

        bt_answerC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Button C advances and awards coins the same way as A and B but never checks the
                // interstitial.
                progressCounter();
                getNewQuestion();

            }
        });

        // on backPressed Method
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


    }
    // load the Ad
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewQuestion.loadAd(adRequest);
    }
    // getNewQuestion method
    private void getNewQuestion(){
        // get a new random question position
        questionPosition = new Random().nextInt(questions.size());
        questionCount++;
        // increase user coins
        getUserGift();
        // Example: answering question 10 raises the count to 11, so the activity closes 700 ms
        // later instead of a new question appearing.
        if(questionCount <= 10){
            // reload Ad
            loadAd();
            answers = questions.get(questionPosition).getAnswers();
            tv_questionText.setText(questions.get(questionPosition).getQuestion_name());
            bt_answerA.setText(answers.get(0));
            bt_answerB.setText(answers.get(1));
            bt_answerC.setText(answers.get(2));
            questionLoader();
        }else{
            // close activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable may run after the fragment is detached, when
                    // getActivity is null, so finish is skipped then.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 700);

        }
    }
    // a method to give the user a gift after answering
    private void getUserGift(){
        FirebaseUser user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
        if(user != null){
            // The toast appears as soon as a user is signed in, before the read completes, so it
            // shows even if the coin write never happens.
            showToast("You Win 5 Coins", Toast.LENGTH_SHORT);
            FirebaseDatabases.getFireStore().collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                    .document(user.getUid()).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot userSnapShot) {
                            Long coins =  userSnapShot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
                            // A document without a coin field gets no write.
                            if (coins == null) {
                                return;
                            }
                            // increase user gift by 5
                            coins += 5;
                            // store in online database
                            Map<String, Object> newCoins = new HashMap<>();
                            newCoins.put(FirebaseDatabases.FIRE_STORE_USER_COINS, coins);
                            // update the online database
                            userSnapShot.getReference().update(newCoins);
                        }
                    });
        }

    }
    // question loader progress, disable buttons and wait for seconds to get answer score
    private void questionLoader(){
        // disable the answers buttons
        bt_answerA.setClickable(false);
        bt_answerB.setClickable(false);
        bt_answerC.setClickable(false);
        // show question loader
        DialogFragment questionLoader = new QuestionProgressDialog();
        // get fragment manager and show the progress dialog fragment
        FragmentManager manager = getFragmentManager();
        // Without a fragment manager the dialog is not shown, but the timers still run and
        // re-enable the buttons.
        if (manager != null) {
            questionLoader.show(manager, "questionLoader");
            questionLoader.setCancelable(false);
        }
        // dismiss loader after 3 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(manager != null){
                    questionLoader.dismiss();
                }else{
                    Toast.makeText(getContext(), "EEErEEooEE", Toast.LENGTH_SHORT).show();
                }
                // enable the buttons after 0.7 sec
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_answerA.setClickable(true);
                        bt_answerB.setClickable(true);
                        bt_answerC.setClickable(true);
                    }
                }, 700);
            }
        }, 3000);
    }

    // show Toast method
    public void showToast(String message, int duration) {
        // Same custom toast as elsewhere, but placed at the bottom with no offset.
        Toast toast = new Toast(getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.custom_toast, null);
        TextView textView = view.findViewById(R.id.custom_toast_tv_message);
        textView.setText(message);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setView(view);
        toast.show();
    }

    private void progressCounter(){
        // Example: on the first answer the counter reads "1 - 10" and the bar is at 1. After the
        // tenth answer countProgress becomes 11 and the text switches to the _10 string resource.
        String progressCount = countProgress + " - 10";
        tv_count.setText(progressCount);
        progressBar_count.setProgress(countProgress);
        countProgress++;
        if(countProgress >= 11){
            tv_count.setText(R.string._10);
        }
    }

}

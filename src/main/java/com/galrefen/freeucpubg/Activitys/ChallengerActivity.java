/*
 * Shows one of two challenge screens in the challenger_parent container, chosen from boolean
 * extras on the Intent that started it.
 */
package com.galrefen.freeucpubg.Activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrefen.freeucpubg.Fragments.QuestionsFragment;
import com.galrefen.freeucpubg.Fragments.ScrapeFragment;
import com.galrefen.freeucpubg.R;

public class ChallengerActivity extends AppCompatActivity {


    /**
     * This also runs after the activity is recreated, so the chosen fragment is replaced by a new
     * instance each time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenger);

        getFragment();

    }

    /**
     * QUESTION is checked before SCRAPE, so an Intent with both set to true shows
     * QuestionsFragment. With neither set, nothing is committed and the container stays empty.
     */
    private void getFragment() {
        boolean isQuestion =
                getIntent().getBooleanExtra("QUESTION",false);

        boolean isScrape =
                getIntent().getBooleanExtra("SCRAPE",false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (isQuestion){
            fragmentTransaction.replace(R.id.challenger_parent ,new QuestionsFragment());
            fragmentTransaction.commit();
        }
        else if (isScrape){
            fragmentTransaction.replace(R.id.challenger_parent, new ScrapeFragment());
            fragmentTransaction.commit();
        }
    }
}

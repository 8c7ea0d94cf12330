/*
 * Hosts a single fragment in subscribe_parent_c, picked from the IS_USER_SUBSCRIBE_CC intent
 * extra. It is IncreaseChanceFragmentC when the extra is true, and SubscribeFragmentC when it is
 * false or missing.
 */
package com.galrefen.freeucpubg.Activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrefen.freeucpubg.Fragments.IncreaseChanceFragmentC;
import com.galrefen.freeucpubg.Fragments.SubscribeFragmentC;
import com.galrefen.freeucpubg.R;

public class SubscribeActivityC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_c);

        boolean isUserSubscribe = getIntent().getBooleanExtra("IS_USER_SUBSCRIBE_CC", false);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment;
        if (isUserSubscribe) {
            fragment = new IncreaseChanceFragmentC();
        } else {
            fragment = new SubscribeFragmentC();
        }

        // replace swaps out whatever fragment the container held. The transaction skips the back
        // stack, so Back closes the activity directly.
        ft.replace(R.id.subscribe_parent_c, fragment);
        ft.commit();

    }
}

/*
 * Hosts a single fragment in subscribe_parent_b, picked from the IS_USER_SUBSCRIBE_CB intent
 * extra. It is IncreaseChanceFragmentB when the extra is true, and SubscribeFragmentB when it is
 * false or absent.
 */
package com.galrefen.freeucpubg.Activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrefen.freeucpubg.Fragments.IncreaseChanceFragmentB;
import com.galrefen.freeucpubg.Fragments.SubscribeFragmentB;
import com.galrefen.freeucpubg.R;

public class SubscribeActivityB extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_b);

        boolean isUserSubscribe = getIntent().getBooleanExtra("IS_USER_SUBSCRIBE_CB", false);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment;
        if (isUserSubscribe) {
            fragment = new IncreaseChanceFragmentB();
        } else {
            fragment = new SubscribeFragmentB();
        }

        // Any fragment already in the container is replaced. Without a back-stack entry, pressing
        // Back finishes the activity rather than showing an empty container.
        ft.replace(R.id.subscribe_parent_b, fragment);
        ft.commit();

    }

}

/*
 * Hosts a single fragment in the subscribe_parent container, picked from the IS_USER_SUBSCRIBE
 * intent extra. It is IncreaseChanceFragment when the extra is true, and SubscribeFragment when it
 * is false or absent.
 */
package com.galrefen.freeucpubg.Activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrefen.freeucpubg.Fragments.IncreaseChanceFragment;
import com.galrefen.freeucpubg.Fragments.SubscribeFragment;
import com.galrefen.freeucpubg.R;

public class SubscribeActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        boolean isUserSubscribe = getIntent().getBooleanExtra("IS_USER_SUBSCRIBE", false);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment;
        if (isUserSubscribe) {
            fragment = new IncreaseChanceFragment();
        } else {
            fragment = new SubscribeFragment();
        }

        // replace removes any fragment already in the container. The commit does not add to the
        // back stack, so Back leaves the activity instead of emptying the container.
        ft.replace(R.id.subscribe_parent, fragment);
        ft.commit();

    }
}

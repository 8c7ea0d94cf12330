/*
 * Builds a one-button alert dialog that tells the user to update. Tapping Update hands the link
 * given at construction to whatever app handles ACTION_VIEW for it.
 */
package com.galrefen.freeucpubg.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user that a newer version is out; its button opens the link to it.
 */
public class UpDateDialogFragment extends DialogFragment {
    /**
     * Set once, in the constructor, and read only when the button is tapped.
     */
    private final String apkLink;

    public UpDateDialogFragment(String apkLink) {
        this.apkLink = apkLink;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Update");
        // There is no negative button, so Update is the only choice the dialog offers.
        builder.setMessage("A newer version of the app is out. \n Please update to go on.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uri.parse does not check the link; the system picks the app that opens it, and
                // startActivity throws ActivityNotFoundException if none can.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkLink)));
            }
        });
        return builder.create();
    }
}

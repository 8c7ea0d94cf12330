/*
 * Loader dialog that wraps the increase_loader_progress layout in a plain AlertDialog;
 * IncreaseChanceFragmentC shows it, non-cancelable, while a coupon purchase is being written.
 */
package com.galrefen.freeucpubg.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrefen.freeucpubg.R;

public class IncreaseProgressLoader extends DialogFragment {
    private AlertDialog.Builder builder;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A new builder is made on each call, so a recreated dialog gets a freshly inflated view.
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.increase_loader_progress, null);
        // add view in the dialog
        builder.setView(view);
        // return dialog
        return builder.create();
    }
}

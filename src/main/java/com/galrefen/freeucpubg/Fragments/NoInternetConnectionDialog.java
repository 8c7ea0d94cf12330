/*
 * Dialog over the no_internet_dialog layout with a close icon and a refresh button. The close icon
 * always dismisses it. Refresh dismisses it only once a connection is reported and otherwise
 * leaves it open with a toast.
 */
package com.galrefen.freeucpubg.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrefen.freeucpubg.Items.AppSettings;
import com.galrefen.freeucpubg.R;

public class NoInternetConnectionDialog extends DialogFragment {
        private ImageView iv_close;
        private Button bt_refresh;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.no_internet_dialog, null);
        builder.setView(view);
        iv_close = view.findViewById(R.id.no_internet_connection_iv_close);
        bt_refresh = view.findViewById(R.id.no_internet_connection_bt_refresh);
        // close dialog
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap through
                // AppSettings.isInternetConnected, so the user can retry as often as needed while
                // the dialog stays up until the check passes.
                if (AppSettings.isInternetConnected(getContext())) {
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "No Internet Yet !!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return builder.create();
    }
}

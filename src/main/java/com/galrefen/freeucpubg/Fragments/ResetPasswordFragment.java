/*
 * Lets a user ask for a password reset email. The typed address is first checked against a regular
 * expression. Then every document in the Firestore users collection is fetched and scanned for one
 * whose email field equals the input. Only when a match is found does Firebase Auth send the reset
 * email, and once that send succeeds a toast is shown and the screen is left through
 * onBackPressed. All messages go through showToast, which inflates the custom toast layout and
 * returns early when the fragment has no context.
 */
package com.galrefen.freeucpubg.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public class ResetPasswordFragment extends Fragment {

    private EditText et_email;
    private Button bt_sendResetEmail;
    private ImageView iv_back;
    /**
     * Written only inside the query callback. It is reset to false at the start of each result, so
     * a match from an earlier click cannot hide the "not exist" message on a later one.
     */
    private boolean isEmailExist = false ;

    private FirebaseFirestore firestore;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The views are looked up here because onViewCreated, which runs after this method,
        // attaches the click listeners to them.
        et_email = view.findViewById(R.id.fragment_reset_pass_et_email);
        bt_sendResetEmail = view.findViewById(R.id.fragment_reset_pass_bt_send_reset_email);
        iv_back = view.findViewById(R.id.fragment_reset_pass_iv_back);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instance is taken before the send listener is attached, so every click has it ready.
        firestore = FirebaseDatabases.getFireStore();
        //click back icon
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //click send Email
        bt_sendResetEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is not trimmed, so a leading or trailing space makes the address fail
                // the pattern check below.
                final String email = et_email.getText().toString();
                if (!email.isEmpty()) {
                    if (checkIsEmailValid(email)) {

                        firestore.collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        isEmailExist = false;
                                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                            String userEmail = documentSnapshot.getString(FirebaseDatabases.FIRE_STORE_USER_EMAIL);
                                            if (userEmail != null) {
                                                if (userEmail.equals(email)) {
                                                    // The send is asynchronous. The flag is set and the
                                                    // loop ends at once, without waiting for the send to
                                                    // finish. Only success has a listener, so a failed
                                                    // send shows no message.
                                                    FirebaseDatabases.getFirebaseAuth().sendPasswordResetEmail(email)
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    showToast("Password Reset Email \n has been sent", Toast.LENGTH_SHORT);
                                                                    onBackPressed();
                                                                }
                                                            });
                                                    isEmailExist = true;
                                                    // The scan stops at the first matching document, so
                                                    // several documents with the same email still
                                                    // produce one send.
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isEmailExist){
                                            showToast("Email is not Exist", Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                    } else {
                        showToast("Please Enter a Valid Email", Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast("Please Enter Email to send \n reset Password", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private boolean checkIsEmailValid(String email) {
        return email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
    }

    private void onBackPressed() {
        // If a fragment manager is present, its top back-stack entry is popped. Otherwise the host
        // activity's back handling is used, and nothing happens if the fragment has no activity.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager!=null){
            fragmentManager.popBackStack();
        }
        else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }
    //show Toast
    public void showToast(String message, int duration) {
        // Firestore and Auth callbacks can arrive after the fragment has detached, when there is
        // no context to inflate or show a toast with.
        if (getContext() == null) {
            return;
        }
        Toast toast = new Toast(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv_message = view.findViewById(R.id.custom_toast_tv_message);
        tv_message.setText(message);
        toast.setDuration(duration);
        // The toast sits at the bottom of the screen, raised 40 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }
}

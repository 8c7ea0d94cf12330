/*
 * Email and password sign-in screen. The login button validates the input, shows a non-cancelable
 * progress dialog and calls Firebase Auth. The completion callback dismisses that dialog and, on
 * success, opens HomeActivity and finishes this screen. Registration runs as a separate activity
 * for a result, whose email and password are copied back into the fields. Password reset opens as
 * a fragment on the back stack.
 */
package com.galrefen.freeucpubg.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Fragments.LoginProgressDialog;
import com.galrefen.freeucpubg.Fragments.ResetPasswordFragment;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class LoginActivity extends AppCompatActivity {

  private EditText user_email, user_password;
  /**
   * Extra keys that onActivityResult reads from the registration result.
   */
  public static String EMAIL_KEY = "email";
  public static String PASSWORD_KEY = "password";
  /**
   * Matched in onActivityResult to recognise the registration result.
   */
  public static final int REGISTER_REQUEST_CODE = 10;
  private String email;
  private String userPassword;
  /**
   * One instance is reused for every attempt, and loginWithEmail dismisses it on both success and
   * failure.
   */
  private DialogFragment dialogFragment;
  private FirebaseAuth auth;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    user_email = findViewById(R.id.login_et_user_email);
    user_password = findViewById(R.id.login_et_password);
    Button loginButton = findViewById(R.id.login_btn_login);
    TextView registerText = findViewById(R.id.login_tv_register);
    TextView forgetPasswordText = findViewById(R.id.login_tv_forget_password);
    auth = FirebaseDatabases.getFirebaseAuth();
    dialogFragment = new LoginProgressDialog();
    dialogFragment.setCancelable(false);

    registerText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(LoginActivity.this,
            RegisterActivity.class);

        startActivityForResult(intent, REGISTER_REQUEST_CODE);
      }
    });

    forgetPasswordText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.login_parent, new ResetPasswordFragment());
        // The back-stack entry lets the back button return from the reset form to login.
        ft.addToBackStack(null);
        ft.commit();
      }
    });

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        email = user_email.getText().toString();
        userPassword = user_password.getText().toString();

        // The blank check comes first, so an empty email shows the toast rather than a field
        // error.
        if (email.isEmpty() || userPassword.isEmpty()) {
          showToast("E-mail or password cannot be \n left blank", Toast.LENGTH_SHORT);
        }else if (checkIsEmailValid(email)){

          dialogFragment.show(getSupportFragmentManager(), "loginLoader");

          // login with user email
          loginWithEmail(email, userPassword);

        }else {
          user_email.setError("Please enter a valid email address");
        }

      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REGISTER_REQUEST_CODE) {

      // Any other result code, including leaving registration without a result being set, shows
      // the failure toast.
      if (resultCode == RESULT_OK) {

        String email = data.getStringExtra(EMAIL_KEY);
        String password = data.getStringExtra(PASSWORD_KEY);

        user_email.setText(email);
        user_password.setText(password);

        // show toast message
        showToast("successfully registered", Toast.LENGTH_LONG);

      }else {
        showToast("Failed to Register an Account", Toast.LENGTH_LONG);
      }

    }

  }

  private void loginWithEmail(String email, String password) {

    auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
      @Override
      public void onComplete(@NonNull Task<AuthResult> task) {

        if (task.isSuccessful()) {
          dialogFragment.dismiss();
          FirebaseUser user = auth.getCurrentUser();

          // check email verification if email not verified then send verification Email
          if (!user.isEmailVerified()) {
            user.sendEmailVerification();
          }

          updateUI(user);
          Intent intent = new Intent(getBaseContext(), HomeActivity.class);
          startActivity(intent);
          // finish removes login from the back stack, so pressing back in Home does not return
          // here.
          finish();

        } else {
          // On failure the fields keep their text so the user can correct it.
          showToast("An error occurred during login\n Please check your username and password" ,
              Toast.LENGTH_SHORT);
          // show an error message to inform the user
          dialogFragment.dismiss();

        }
      }
    });
  }

  private boolean checkIsEmailValid(String email){
    return  email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
  }

  public void showToast(String message , int length){
    Toast toast = new Toast(getApplication());
    View toastView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_toast,null);
    TextView toastMessage = toastView.findViewById(R.id.custom_toast_tv_message);
    toastMessage.setText(message);
    toast.setDuration(length);
    // Uses the custom_toast layout instead of the default look and shows it at the bottom, raised
    // by a y offset of 40 pixels.
    toast.setGravity(Gravity.BOTTOM,0,40);
    toast.setView(toastView);
    toast.show();
  }

  private void updateUI(FirebaseUser user) {
  }
}

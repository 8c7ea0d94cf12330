/*
 * Shows the signed-in user's profile screen: display name, stored picture, three banner ads, and
 * buttons for logout, back, a Facebook page, a help video and an info toast. On start it reads the
 * current Firebase user and, only when that user has a photo URL, downloads the picture from
 * Firebase Storage by uid. Tapping the add-picture button opens the cropper, whose result arrives
 * in onActivityResult and is passed to updateUserImage for compression and upload. After a
 * successful upload the profile photo URI is set, and that is what makes later visits fetch the
 * picture. Messages go through the custom-layout showToast.
 */
package com.galrefen.freeucpubg.Activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Three banner slots, each given its own request in loadAd.
     */
    private AdView adViewA, adViewB, adViewC;

    private TextView tv_userName;

    private ImageView iv_back, iv_logout, iv_facebook, iv_help, iv_info;
    private CircleImageView civ_userImage, civ_addUserImage;
    /**
     * Set in onCreate and used by logout to sign the user out.
     */
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        iv_back = findViewById(R.id.profile_iv_back);
        iv_logout = findViewById(R.id.profile_iv_logout);
        iv_facebook = findViewById(R.id.profile_img_facebook_link);
        iv_help = findViewById(R.id.profile_img_howPlay_link);
        iv_info = findViewById(R.id.profile_img_aboutUs_link);

        civ_userImage = findViewById(R.id.profile_civ_user_image);
        civ_addUserImage = findViewById(R.id.profile_civ_add_user_image);

        tv_userName = findViewById(R.id.profile_tv_user_name);

        adViewA = findViewById(R.id.profile_adViewA);
        adViewB = findViewById(R.id.profile_adViewB);
        adViewC = findViewById(R.id.profile_adViewC);
        loadAd();

        auth = FirebaseDatabases.getFirebaseAuth();

        FirebaseUser user = auth.getCurrentUser();
        // With no signed-in user, the name and picture keep their layout defaults.
        if (user != null) {
            String userName = user.getDisplayName();
            tv_userName.setText(userName);
            // The photo URL only acts as a marker here: the picture itself is fetched from Storage
            // by uid, not from this URL.
            if (user.getPhotoUrl() != null) {
                getUserImage(user.getUid());
            }
        }
        iv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is used only if the first link cannot be opened; see goToFacebookPage.
                goToFacebookPage("000000000000000");
            }
        });
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast("Android Developers\n" +
                        "   Thanks for install \n" +
                        "   the Application" , Toast.LENGTH_LONG);
            }
        });
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActivityNotFoundException is thrown when no installed app handles ACTION_VIEW
                // for the link, so the user gets a toast instead of a crash.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/EXAMPLE_VIDEO"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    showToast("Some Error",Toast.LENGTH_SHORT);
                }

            }
        });
        civ_addUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cropper is started with this activity as its host, so its result returns to
                // onActivityResult below under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(ProfileActivity.this);

            }
        });

    }

    private void loadAd() {
        adViewA.loadAd(new AdRequest.Builder().build());
        adViewB.loadAd(new AdRequest.Builder().build());
        adViewC.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        // Other request codes are ignored. A result code other than RESULT_OK, such as the user
        // backing out of the cropper, shows the not-updated message; a null result with RESULT_OK
        // shows the generic one.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageData);
            if (resultCode == RESULT_OK) {
                if (result != null) {
                    updateUserImage(result.getUri());
                } else {
                    showToast("Something went wrong", Toast.LENGTH_SHORT);
                }

            } else {
                showToast("The image was not updated correctly", Toast.LENGTH_SHORT);
            }
        }
    }

    private void updateUserImage(Uri imageURI) {
        Bitmap userImg;
        try {
            // Loads the full cropped bitmap; an IOException here lands in the catch and shows the
            // not-updated toast.
            userImg = MediaStore.Images.Media.getBitmap(getContentResolver(), imageURI);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 20 out of 100 keeps the upload small at the cost of visible JPEG artifacts,
            // while the view is later given the uncompressed bitmap.
            userImg.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            FirebaseUser currentUser = FirebaseDatabases.getFirebaseAuth().getCurrentUser();
            // Without a signed-in user the upload is skipped and no message is shown.
            if (currentUser != null) {
                    // The object name is the uid plus .jpg, so each upload replaces the user's
                    // previous picture.
                    StorageReference pictureReference = FirebaseDatabases.getStorage().getReference("users").child(currentUser.getUid() + ".jpg");
                    pictureReference.putBytes(data).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Firebase task listeners run on the main thread by default, so the
                            // view can be set directly here.
                            civ_userImage.setImageBitmap(userImg);
                            // from now on Home and Profile load the stored picture
                            currentUser.updateProfile(new UserProfileChangeRequest.Builder().setPhotoUri(imageURI).build());
                        }
                    });
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("The image was not updated correctly", Toast.LENGTH_SHORT);
        }
    }

    private void logout() {
        auth.signOut();
        // The cache delete is wrapped so that any exception there still lets the user reach the
        // login screen.
        try {
            getCacheDir().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
        // finish removes the profile screen, so pressing back from login does not return to a
        // signed-out profile.
        finish();

    }

    private void getUserImage(String uid) {
        FirebaseStorage storage = FirebaseDatabases.getStorage();
        StorageReference imageReference = storage.getReference(FirebaseDatabases.STORAGE_USERS_COLLECTION).child(uid + ".jpg");
        // Long.MAX_VALUE puts no practical cap on the download size, and the whole file is held in
        // memory as one array. If the download fails, the view keeps its current image.
        imageReference.getBytes(Long.MAX_VALUE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap userImage = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                civ_userImage.setImageBitmap(userImage);
            }
        });
    }

    private void goToFacebookPage(String idFacebookPage) {
        try {
            // The first attempt uses a fixed page link; only if no app can open it does the catch
            // build a link from idFacebookPage.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Example-App-Page-000000000000000")));
        } catch (ActivityNotFoundException e) { // Open link in Browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + idFacebookPage)));
        }
    }

    public void showToast(String toastText, int duration) {
        // A fresh Toast with the custom_toast layout is built on each call, so repeated calls
        // queue separate toasts.
        Toast toast = new Toast(getApplicationContext());
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_toast, null);
        TextView toastTV = layout.findViewById(R.id.custom_toast_tv_message);
        toastTV.setText(toastText);
        toast.setDuration(duration);
        // Bottom gravity with a y offset of 40 pixels lifts the toast slightly above the bottom
        // edge.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(layout);
        toast.show();
    }
}

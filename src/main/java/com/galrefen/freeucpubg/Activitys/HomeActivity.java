/*
 * Main screen with a tabbed pager of four fragments and a header showing the user's photo, coins
 * and three coupon counts; tapping the photo shows an interstitial ad. onCreate wires the views,
 * starts loading the ad and schedules a version check against the Realtime Database root. It loads
 * user data only when Firebase Auth reports a signed-in user. The counts come from the user's
 * Firestore document and are read again on lifecycle changes and through changeDataUser. The
 * delayed check and its listener share the handler and updateListener fields, which onDestroy
 * clears.
 */
package com.galrefen.freeucpubg.Activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrefen.freeucpubg.Adapters.ViewPagerAdapter;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Fragments.CompetitionFragment;
import com.galrefen.freeucpubg.Fragments.RewardsFragment;
import com.galrefen.freeucpubg.Fragments.ShopFragment;
import com.galrefen.freeucpubg.Fragments.UpDateDialogFragment;
import com.galrefen.freeucpubg.Fragments.WinnersFragment;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;

public class HomeActivity extends AppCompatActivity {
  private CircleImageView civ_userImage;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private DatabaseReference myRef;
  private FirebaseDatabase realTimeDatabase;
  private TextView tv_userCoins, tv_couponA, tv_couponB, tv_couponC;
  private FirebaseUser user;
  private InterstitialAd mInterstitialAd;
  /**
   * Runs the delayed update check on the main thread; onDestroy drops any check that is still
   * pending.
   */
  private final Handler handler = new Handler();
  /**
   * Null until the delayed check runs, and kept so onDestroy can detach the same listener.
   */
  private ValueEventListener updateListener;
  /**
   * Static flag read in onResume to jump to the Shop tab once; onResume sets it back to false
   * after the jump.
   */
  public static boolean SHOP_FRAGMENT = false;
  final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(
      getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    String appId="ca-app-pub-0000000000000000~0000000000";

    MobileAds.initialize(this , appId);

    // set up the interstitial ad
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    mInterstitialAd.loadAd(new AdRequest.Builder().build());

    MobileAds.initialize(this);

    realTimeDatabase = FirebaseDatabase.getInstance();
    myRef = realTimeDatabase.getReference();

    // check if need update
    checkForUpdates();

    viewPager = findViewById(R.id.myViewpager);
    tabLayout = findViewById(R.id.home_tap_layout);
    civ_userImage = findViewById(R.id.home_civ_user_image);
    tv_couponA = findViewById(R.id.home_tv_coupon_a);
    tv_couponB = findViewById(R.id.home_tv_coupon_b);
    tv_couponC = findViewById(R.id.home_tv_coupon_c);
    tv_userCoins = findViewById(R.id.home_tv_user_coins);

    // Read only here. Later lifecycle callbacks and the click handler use this value, not a fresh
    // lookup.
    user = FirebaseDatabases.getFirebaseAuth().getCurrentUser();

    if (user != null){
      // A photo is downloaded only when the auth profile has a photo URL; otherwise the view keeps
      // whatever it already shows.
      if (user.getPhotoUrl() != null) {
        getUserImage(user.getUid());
      }

      // get User Data
      getUserData(user.getUid());
    }

    setViewPager(viewPager);
    tabLayout.setupWithViewPager(viewPager);


    // this listener to refresh shop items every open the fragment
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {
        // Fires on every scroll frame while the first visible page is index 1, the second page
        // added in setViewPager. The shop's onResume can therefore run many times during one
        // swipe.
        if (position == 1) {
          viewPagerAdapter.getItem(1).onResume();
        }
      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    civ_userImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The ad is shown only if it has finished loading; navigation below happens either way.
        if (mInterstitialAd.isLoaded()) {
          mInterstitialAd.show();
        } else {
          Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        // If no user was found in onCreate, the tap opens login instead of the profile.
        if (user != null) {

          Intent profileIntent = new Intent(getBaseContext(), ProfileActivity.class);
          startActivity(profileIntent);
        } else {

          Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
          startActivity(loginIntent);
        }

      }
    });
  }

  /**
   * Tab order follows the addFragment calls: index 0 Rewards, 1 Shop, 2 Contest, 3 Winners.
   * onResume and the page listener rely on Shop being index 1.
   */
  private void setViewPager(ViewPager viewPager) {

    // set the inline labels to false
    tabLayout.setInlineLabel(false);

    // add the fragments to viewPagerAdapter and show it
    viewPagerAdapter.addFragment(new RewardsFragment(), "Rewards");
    viewPagerAdapter.addFragment(new ShopFragment(), "Shop");
    viewPagerAdapter.addFragment(new CompetitionFragment(), "Contest");
    viewPagerAdapter.addFragment(new WinnersFragment(), "Winners");
    viewPager.setAdapter(viewPagerAdapter);
  }

  private void checkForUpdates() {
    // check for updates after 3.5 seconds
    // The 3500 ms delay holds the version check back; the listener then stays attached until the
    // screen is destroyed, so later changes to the root node re-run the check.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {

        try {
          PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
          // Read before the listener is attached, so every later data change is compared against
          // the same installed code.
          final int myVersionCode = packageInfo.versionCode;

          updateListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
              // Both values come from children of the database root, and appLink is handed to the
              // dialog. For example, with installed code 7 and versionCode 8 in the database the
              // dialog appears; with versionCode 7 it does not.
              int lastVersionCode =
                  snapshot.child("versionCode").getValue(int.class);
              String apkLink =
                  snapshot.child("appLink").getValue(String.class);

              // The dialog only appears when the installed code is strictly lower; equal or newer
              // builds see nothing. It is shown once, and not after the screen's state is saved.
              if (myVersionCode < lastVersionCode && !getSupportFragmentManager().isStateSaved()
                  && getSupportFragmentManager().findFragmentByTag("UpdateDialog") == null) {
                DialogFragment dialogFragment = new UpDateDialogFragment(apkLink);
                // Not cancelable, so a back press or an outside tap does not close it.
                dialogFragment.setCancelable(false);
                // showNow commits at once, so on the next data change the tag lookup above finds
                // this dialog and no second copy is added.
                dialogFragment.showNow(getSupportFragmentManager(), "UpdateDialog");
              }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
          });

        } catch (Exception e) {
          // If reading the package info throws, no listener is attached and no check runs.
          e.printStackTrace();
        }

      }
    }, 3500);
  }

  /**
   * Downloads users/<uid>.jpg from Firebase Storage with no size cap (Long.MAX_VALUE) and decodes
   * it on success. No failure listener is set, so a missing file leaves the image unchanged.
   */
  private void getUserImage(String userId) {
    // get user Image
    StorageReference reference = FirebaseDatabases.getStorage().getReference("users");
    StorageReference imageReference = reference.child(userId + ".jpg");
    imageReference.getBytes(Long.MAX_VALUE).addOnSuccessListener(
        new OnSuccessListener<byte[]>() {
          @Override
          public void onSuccess(byte[] bytes) {

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);

            civ_userImage.setImageBitmap(bitmap);
          }
        });
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Set from elsewhere before this screen resumes, and cleared here so later resumes stay on the
    // current tab.
    if (SHOP_FRAGMENT) {
      viewPager.setCurrentItem(1);
      SHOP_FRAGMENT = false;
    }

    // get updated Data
    if (user != null) {
      getUserData(user.getUid());
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    if (user != null) {
      getUserData(user.getUid());
    }
  }

  @Override
  protected void onPause() {
    // Fetches also run on pause and stop. Each one completes asynchronously and writes the text
    // views whenever it returns.
    super.onPause();
    if (user != null) {
      getUserData(user.getUid());
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (user != null) {
      getUserData(user.getUid());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pending callbacks are removed first, so a check that has not run yet never attaches a
    // listener; a listener already attached is detached below.
    handler.removeCallbacksAndMessages(null);
    if (updateListener != null) {
      myRef.removeEventListener(updateListener);
    }
  }

  /**
   * Reads four numeric fields from the user's Firestore document and shows them. A missing field
   * or document makes getLong return null, and unboxing that throws inside the try, so all four
   * views show 0. For example, a document with coins 120 but no FIRE_STORE_USER_COUPONS_C field
   * shows 0 coins too, because no setText ran before the throw. A failed read sets nothing.
   */
  private void getUserData(String uid) {

    FirebaseDatabases.getFireStore().collection(
        FirebaseDatabases.FIRE_STORE_USERS_COLLECTION).document(uid)
        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
      @Override
      public void onSuccess(DocumentSnapshot documentSnapshot) {

        try {
          long coins = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COINS);
          long couponA = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS);
          long couponB = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_B);
          long couponC = documentSnapshot.getLong(FirebaseDatabases.FIRE_STORE_USER_COUPONS_C);

          tv_userCoins.setText(String.valueOf(coins));
          tv_couponA.setText(String.valueOf(couponA));
          tv_couponB.setText(String.valueOf(couponB));
          tv_couponC.setText(String.valueOf(couponC));
        } catch (Exception e) {
          Log.e("getUserDataError", e.getMessage());

          tv_couponA.setText(String.valueOf(0));
          tv_couponB.setText(String.valueOf(0));
          tv_couponC.setText(String.valueOf(0));
          tv_userCoins.setText(String.valueOf(0));
        }
      }
    });
  }

  /**
   * Refreshes the counts only when flag is true and a user was found in onCreate; otherwise it
   * does nothing.
   */
  public void changeDataUser(boolean flag) {

    if (flag && user != null) {
      // get updated Data
      getUserData(user.getUid());
    }

  }
}

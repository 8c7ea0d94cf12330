/*
 * Static helpers shared by the tests: clearing singletons, signing a player up, reading and
 * writing Firestore user documents, running the main looper, and acting on views and toasts. Reads
 * use a task's result at once and writes do not wait, so they depend on the back end completing
 * each task before it returns. Click and scratch drain the looper themselves, so a test can assert
 * right after them.
 */
package com.galrefen.freeucpubg;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Databases.MyDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** What the tests do as a person and as the back end's owner would. */
final class Screens {

    private Screens() {
    }

    /** A fresh back end (its data file's content only) and a fresh questions helper for each test. */
    static void resetBackEnd() throws IllegalAccessException {
        // Nulls each static field of these six classes that is neither final nor a String,
        // reaching private ones through setAccessible; finals are skipped because setting them
        // would throw. A static non-final primitive field would also throw here, since null cannot
        // be set into one.
        for (Class<?> type : new Class<?>[] {FirebaseDatabases.class, FirebaseAuth.class, FirebaseFirestore.class,
                FirebaseStorage.class, FirebaseDatabase.class, MyDatabase.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Signs a player up and in, with the user document that registering writes. */
    static String signUp(String email, long coins) {
        FirebaseAuth auth = FirebaseDatabases.getFirebaseAuth();
        auth.createUserWithEmailAndPassword(email, "secret1");
        // The current user is read right after createUserWithEmailAndPassword, so the auth must
        // have signed the new user in by the time that call returns.
        String uid = auth.getCurrentUser().getUid();
        // Coupon counts are numbers and competition entries are the string "0"; RulesTest reads
        // them back with number() and text() accordingly.
        Map<String, Object> user = new HashMap<>();
        user.put("email", email);
        user.put("name", "Player " + email.charAt(0));
        user.put("id", "1234567890");
        user.put("friendId", "0");
        user.put("coins", coins);
        for (String field : new String[] {"coupons", "coupons b", "coupons c"}) {
            user.put(field, 0);
        }
        for (String field : new String[] {"competition", "competition b", "competition c"}) {
            user.put(field, "0");
        }
        // set replaces the whole document, so every field a test reads later must be written here.
        user(uid).set(user);
        return uid;
    }

    static DocumentReference user(String uid) {
        return FirebaseDatabases.getFireStore().collection("users").document(uid);
    }

    static DocumentReference contest(String id) {
        return FirebaseDatabases.getFireStore().collection("competitions").document(id);
    }

    static Long number(DocumentReference document, String field) {
        // getResult throws if the task is not yet complete, so this read needs a back end that
        // answers at once.
        return document.get().getResult().getLong(field);
    }

    static String text(DocumentReference document, String field) {
        return document.get().getResult().getString(field);
    }

    static void set(DocumentReference document, String field, Object value) {
        Map<String, Object> change = new HashMap<>();
        change.put(field, value);
        // update changes only the named field and keeps the rest; on a document that was never
        // written it fails instead of creating one.
        document.update(change);
    }

    static void idle() {
        // Runs every task due now on the paused main looper; idleFor also moves its clock forward,
        // so delayed posts come due.
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idling after the click lets handlers the click posted run before the caller asserts.
     */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the latest toast, the app's own toast view or a plain one. */
    static String latestToast() {
        // Null means no toast was shown since the last reset; a toast with a custom view carries
        // its text in the custom message view.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return text(toast.getView().findViewById(R.id.custom_toast_tv_message));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drags a finger over the whole view, row by row. */
    static void scratch(View view) {
        // Sends ten by ten ACTION_MOVE events, each step a tenth of the view's size; for a 200 by
        // 100 view the points are y = 0, 20, ... 180 and x = 0, 10, ... 90. A view with zero
        // height gets no events.
        long now = SystemClock.uptimeMillis();
        for (float y = 0; y < view.getHeight(); y += view.getHeight() / 10f) {
            for (float x = 0; x < view.getWidth(); x += view.getWidth() / 10f) {
                MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        idle();
    }
}

/*
 * Holds the app's shared Firebase Auth, Firestore and Storage clients, plus the collection,
 * document and field names used to read and write contest and user data. Each client is created on
 * first request and then reused. Callers such as the contest screen take a client from here and
 * pass these constants to collection(), document() and getString()/getLong(). The constants have
 * to match the names stored in the backend exactly.
 */
package com.galrefen.freeucpubg.Databases;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

public class FirebaseDatabases {
    /**
     * Created lazily by the synchronized getters below and kept for the life of the process.
     */
    private static FirebaseAuth AUTH;
    private static FirebaseFirestore FIRE_STORE;
    private static FirebaseStorage STORAGE;

    //Firestore Contests Collections and Documents
    //COMPETITIONS Collection(Documents -> ID) and (Documents -> Fields)
    public static String FIRE_STORE_COMPETITIONS_COLLECTION = "competitions";
    /**
     * Fixed Firestore document ids for contests A, B and C, used together with the competitions
     * collection.
     */
    public static String FIRE_STORE_COMPETITION_DOCUMENT = "vJT0b4eCPdvjArP5p5EF";
    public static String FIRE_STORE_COMPETITION_DOCUMENT_B = "umN71HxwmUE2J12Zw6yp";
    public static String FIRE_STORE_COMPETITION_DOCUMENT_C = "xN3v7yAX0M3W9HTU8hUP";

    /**
     * Fields on contest A's document carry no suffix. The B and C variants below add " b" or " c"
     * after a space, except the wipe-data fields, which append the letter directly.
     */
    public static String FIRE_STORE_COMPETITION_ROUND = "round";
    public static String FIRE_STORE_COMPETITION_USERS_COUNT = "usersCount";
    public static String FIRE_STORE_COMPETITION_USERS_COUPONS = "coupons";
    public static String FIRE_STORE_COMPETITION_USERS_WIPE_DATA_A = "wipeDataA";
    //----------CONTEST B----------//
    public static String FIRE_STORE_COMPETITION_ROUND_B = "round b";
    public static String FIRE_STORE_COMPETITION_USERS_COUNT_B = "usersCount b";
    public static String FIRE_STORE_COMPETITION_USERS_COUPONS_B = "coupons b";
    public static String FIRE_STORE_COMPETITION_USERS_WIPE_DATA_B = "wipeDataB";
    //----------CONTEST C----------//
    public static String FIRE_STORE_COMPETITION_ROUND_C = "round c";
    public static String FIRE_STORE_COMPETITION_USERS_COUNT_C = "usersCount c";
    public static String FIRE_STORE_COMPETITION_USERS_COUPONS_C = "coupons c";
    public static String FIRE_STORE_COMPETITION_USERS_WIPE_DATA_C = "wipeDataC";


    /**
     * Has the same value as FIRE_STORE_USERS_COLLECTION.
     */
    public static String FIRE_STORE_COMPETITION_USERS_COLLECTION = "users";


    //Firestore Users Collection Fields and Documents
    //Users Collection(Documents -> ID) and (Documents -> Fields)
    //USERS Collection
    public static String FIRE_STORE_USERS_COLLECTION = "users";
    /**
     * Per-user fields that record the user's entry in each contest. The contest screen treats a
     * missing value or "0" as not joined.
     */
    public static String FIRE_STORE_USER_COMPETITION = "competition";
    public static String FIRE_STORE_USER_COMPETITION_B = "competition b";
    public static String FIRE_STORE_USER_COMPETITION_C = "competition c";

    public static String FIRE_STORE_USER_COUPONS = "coupons";
    public static String FIRE_STORE_USER_COUPONS_B = "coupons b";
    public static String FIRE_STORE_USER_COUPONS_C = "coupons c";

    public static String FIRE_STORE_USER_COINS = "coins";
    public static String FIRE_STORE_USER_EMAIL = "email";
    public static String FIRE_STORE_USER_NAME = "name";
    public static String FIRE_STORE_USER_ID = "id";
    public static String FIRE_STORE_USER_FRIEND_ID = "friendId";


    //Winners Collection
    public static String FIRE_STORE_WINNERS_COLLECTION = "winners";

    //Storage Users Collection
    public static String STORAGE_USERS_COLLECTION = "users";

    /**
     * Private constructor so the class is used only through its static members.
     */
    private FirebaseDatabases() {

    }


    /**
     * The method is synchronized, so two threads calling it for the first time still end up with a
     * single stored instance. The same holds for the other two getters.
     */
    public static synchronized FirebaseAuth getFirebaseAuth(){
        if(AUTH == null){
            AUTH = FirebaseAuth.getInstance();
        }
        return AUTH;
    }

    public static synchronized FirebaseFirestore getFireStore(){
        if(FIRE_STORE == null){
            FIRE_STORE = FirebaseFirestore.getInstance();
        }
        return FIRE_STORE;
    }

    public static synchronized FirebaseStorage getStorage(){
        if (STORAGE == null){
            STORAGE = FirebaseStorage.getInstance();
        }
        return STORAGE;
    }
}

// Stand-in for the Firebase Realtime Database SDK (not served here): why a read was cancelled.
// Nothing here cancels a read, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}

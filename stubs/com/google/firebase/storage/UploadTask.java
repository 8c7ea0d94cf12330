// Stand-in for the Cloud Storage for Firebase SDK (not served here): names what an upload hands back.
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}

// Stand-in for the Cloud Firestore SDK (not served here): a value that the back end works out as
// it writes, so that writers at the same time add up instead of overwriting each other.
package com.google.firebase.firestore;

public final class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    /** Adds to the number that stands in the field when the write lands; a field with none gets the amount. */
    public static FieldValue increment(long amount) {
        return new FieldValue(amount);
    }
}

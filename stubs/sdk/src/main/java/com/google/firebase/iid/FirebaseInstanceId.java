// Stand-in for Firebase (not served by Maven Central): only the members this app calls, no network.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Push tokens are issued by Firebase's servers, which this stand-in cannot reach: asking for
 * one fails with SERVICE_NOT_AVAILABLE, as the real SDK does offline.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /** No token was ever issued here, so there is nothing to delete. */
    public void deleteInstanceId() throws IOException {
    }
}

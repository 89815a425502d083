// Stand-in for Google Play services (not served by Maven Central): only the members this app calls, no network.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Starting the retriever succeeds and records that it ran. No SMS reaches this device, so no
 * retrieved-message broadcast ever follows: the code is typed in, as by a person.
 */
public class SmsRetrieverClient {

    private static boolean started;

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetrieverClient.class) {
            started = true;
        }
        return Tasks.forResult(null);
    }
}

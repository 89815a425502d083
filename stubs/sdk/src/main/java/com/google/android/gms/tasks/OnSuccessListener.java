// Stand-in for Google Play services Tasks (not served by Maven Central): only the members this app and the other stand-ins call.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

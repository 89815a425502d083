// Stand-in for Google Play services Tasks (not served by Maven Central): only the members this app and the other stand-ins call.
package com.google.android.gms.tasks;

/**
 * The result of an asynchronous call. The stand-ins only ever hand out tasks that are already
 * complete (see {@link Tasks}), so listeners run at once, on the calling thread.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; a failed task throws its failure wrapped in an IllegalStateException. */
    public abstract TResult getResult();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}

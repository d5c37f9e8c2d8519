/*
 * Stand-in for Google Play services' OnCompleteListener (not served by Maven Central): what the
 * app calls. See FirebaseRemoteConfig.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

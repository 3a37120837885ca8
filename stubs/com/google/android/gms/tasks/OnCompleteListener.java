// Stand-in for Google Play services Tasks (not served): told when a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}

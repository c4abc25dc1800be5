/*
 * Stand-in for Play Core 1.x com.google.android.play.core.tasks.Task: the outcome of an
 * asynchronous Play Core call. Listeners run on the main thread once the task is complete.
 */
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}

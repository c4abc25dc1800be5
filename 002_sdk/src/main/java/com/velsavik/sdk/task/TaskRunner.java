package com.velsavik.sdk.task;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Runs work off the calling thread, on bolts' background executor; the result is not awaited.
 */
public class TaskRunner {

    public static <T> void submit(Callable<T> callable) {
        Task.callInBackground(callable);
    }
}

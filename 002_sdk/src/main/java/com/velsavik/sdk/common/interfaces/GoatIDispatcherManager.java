/*
 * Routes error, failure and success outcomes to a dispatcher according to which callback
 * interfaces it implements. A null dispatcher is ignored, and one that implements none of the
 * matching interfaces receives nothing.
 */
package com.velsavik.sdk.common.interfaces;

public class GoatIDispatcherManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile GoatIDispatcherManager INSTANCE;

    private GoatIDispatcherManager() {

    }

    public static GoatIDispatcherManager getInstance() {

        if (INSTANCE == null) {
            synchronized (GoatIDispatcherManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatIDispatcherManager();
                }
            }
        }

        return INSTANCE;
    }


    public <T> void onError(GoatIDispatcher<T> dispatcher, Exception ex) {
        if (dispatcher == null) {
            return;
        }
        // GoatIDispatcherCallback is tested first, so a dispatcher that also implements
        // GoatIDispatcherError gets the call once, through the combined interface.
        if (dispatcher instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback) dispatcher).onError(ex);
        } else if ((dispatcher instanceof GoatIDispatcherError)) {
            ((GoatIDispatcherError) dispatcher).onError(ex);
        }
    }

    public <T> void onFailure(GoatIDispatcher<T> dispatcher, int code, String msg) {
        if (dispatcher == null) {
            return;
        }
        if (dispatcher instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback) dispatcher).onFailure(code, msg);
        } else if ((dispatcher instanceof GoatIDispatcherFailure)) {
            ((GoatIDispatcherFailure) dispatcher).onFailure(code, msg);
        }
    }

    /**
     * The same precedence applies here; data is passed on untouched, with msg first.
     */
    public <T> void onSuccess(GoatIDispatcher<T> dispatcher, String msg, T data) {
        if (dispatcher == null) {
            return;
        }
        if (dispatcher instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback) dispatcher).onSuccess(msg, data);
        } else if ((dispatcher instanceof GoatIDispatcherSuccess)) {
            ((GoatIDispatcherSuccess) dispatcher).onSuccess(msg, data);
        }
    }
}

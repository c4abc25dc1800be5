/*
 * Routes SDK results to the game's callbacks. For each of ten callback kinds it keeps a separate
 * lock and a copy-on-write set; a setter replaces that set's contents, and on-methods loop over
 * the set, calling onSuccess or onFailure on the thread that invoked them. Because each setter
 * clears before adding, a kind has at most one callback at a time, and passing null removes it.
 * Most failure paths and a few success paths also write the message to DebugLogger after the
 * callbacks run.
 */
package com.velsavik.sdk.internal;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.util.DebugLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CallbackDispatcher {
    /**
     * volatile makes the fully constructed instance visible to other threads once the
     * double-checked lock below publishes it.
     */
    private static volatile CallbackDispatcher instance;

    /**
     * The unsynchronized null check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized (CallbackDispatcher.class) {
                if (instance == null) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Each kind has its own lock object, so setting one kind's callback never waits on another
     * kind's setter.
     */
    private Object registerLock = new Object();
    private CopyOnWriteArraySet<GoatRegisterCallback> registerCallbacks =
            new CopyOnWriteArraySet<>();

    /**
     * Clear and add run together under registerLock, so two concurrent setters end with exactly
     * one of their callbacks, or with none if the later one passes null.
     */
    void setRegisterCallback(GoatRegisterCallback callback) {
        synchronized (registerLock) {
            registerCallbacks.clear();
            if (callback != null && !registerCallbacks.contains(callback)) {
                registerCallbacks.add(callback);
            }
        }
    }

    /**
     * Iteration uses a snapshot of the set, so a setter running at the same time neither breaks
     * the loop nor changes who is called this time. No lock is taken here.
     */
    public void onRegisterSuccess(GoatUserEntity entity) {
        for (GoatRegisterCallback callback : registerCallbacks) {
            callback.onSuccess(entity);
        }
    }

    public void onRegisterFailure(int code, String message) {
        for (GoatRegisterCallback callback : registerCallbacks) {
            callback.onFailure(code, message);
        }
        // Logged after the callbacks, so if a callback throws, the exception reaches the caller
        // and this log line is skipped.
        DebugLogger.log(message);
    }

    private Object loginLock = new Object();
    private CopyOnWriteArraySet<GoatLoginCallback> loginCallbacks =
            new CopyOnWriteArraySet<>();

    /**
     * Replacing rather than adding means a second call drops the first callback; for example,
     * setting A and then B leaves only B to receive onLoginSuccess.
     */
    void setLoginCallback(GoatLoginCallback callback) {
        synchronized (loginLock) {
            loginCallbacks.clear();
            if (callback != null && !loginCallbacks.contains(callback)) {
                loginCallbacks.add(callback);
            }
        }
    }

    /**
     * With no login callback set, the loop runs zero times and the result is dropped.
     */
    public void onLoginSuccess(GoatUserEntity entity) {
        for (GoatLoginCallback callback : loginCallbacks) {
            callback.onSuccess(entity);
        }
    }

    public void onLoginFailure(int code, String message) {
        for (GoatLoginCallback callback : loginCallbacks) {
            callback.onFailure(code, message);
        }
        DebugLogger.log(message);
    }

    private Object bindLock = new Object();
    private CopyOnWriteArraySet<GoatBindCallback> bindCallbacks =
            new CopyOnWriteArraySet<>();

    /**
     * Public, unlike the other setters, which are package-private; it replaces the bind callback
     * in the same way.
     */
    public void setBindCallback(GoatBindCallback callback) {
        synchronized (bindLock) {
            bindCallbacks.clear();
            if (callback != null && !bindCallbacks.contains(callback)) {
                bindCallbacks.add(callback);
            }
        }
    }

    public void onBindSuccess(GoatUserEntity entity) {
        for (GoatBindCallback callback : bindCallbacks) {
            callback.onSuccess(entity);
        }
        // A successful bind logs fixed text rather than user data.
        DebugLogger.log("Binding Successful");
    }

    public void onBindFailure(int code, String message) {
        for (GoatBindCallback callback : bindCallbacks) {
            callback.onFailure(code, message);
        }
        DebugLogger.log(message);
    }

    private Object payLock = new Object();
    private CopyOnWriteArraySet<GoatPayCallback> payCallbacks =
            new CopyOnWriteArraySet<>();

    void setPayCallback(GoatPayCallback callback) {
        synchronized (payLock) {
            payCallbacks.clear();
            if (callback != null && !payCallbacks.contains(callback)) {
                payCallbacks.add(callback);
            }
        }
    }

    /**
     * Success passes only the product id and is not logged.
     */
    public void onPaySuccess(String productId) {
        for (GoatPayCallback callback : payCallbacks) {
            callback.onSuccess(productId);
        }
    }

    public void onPayFailure(int code, String message) {
        for (GoatPayCallback callback : payCallbacks) {
            callback.onFailure(code, message);
        }
        DebugLogger.log(message);
    }


    /**
     * Passes the code and message to onFailure like onPayFailure, but writes nothing to
     * DebugLogger.
     */
    public void onPayFailureWithCode(int payStatus,int code, String message) {
        for (GoatPayCallback callback : payCallbacks) {
            callback.onFailure(code, message);
        }
    }


    private Object shareLock = new Object();
    private CopyOnWriteArraySet<GoatShareCallback> shareCallbacks =
            new CopyOnWriteArraySet<>();

    void setShareCallback(GoatShareCallback callback) {
        synchronized (shareLock) {
            shareCallbacks.clear();
            if (callback != null && !shareCallbacks.contains(callback)) {
                shareCallbacks.add(callback);
            }
        }
    }

    public void onShareSuccess(String thirdPartyPlatform) {
        for (GoatShareCallback callback : shareCallbacks) {
            callback.onSuccess(thirdPartyPlatform);
        }
    }

    public void onShareFailure(int code, String message) {
        for (GoatShareCallback callback : shareCallbacks) {
            callback.onFailure(code, message);
        }
        DebugLogger.log(message);
    }

    private Object permissionLock = new Object();
    private CopyOnWriteArraySet<GoatPermissionCallback> permissionCallbacks =
            new CopyOnWriteArraySet<>();

    /**
     * Same replace-only pattern; a null callback leaves the permission set empty.
     */
    void setPermissionCallback(GoatPermissionCallback callback) {
        synchronized (permissionLock) {
            permissionCallbacks.clear();
            if (callback != null && !permissionCallbacks.contains(callback)) {
                permissionCallbacks.add(callback);
            }
        }
    }

    private Object resetPasswordLock = new Object();
    private CopyOnWriteArraySet<GoatResetPasswordCallback> resetPasswordCallbacks =
            new CopyOnWriteArraySet<>();

    void setResetPasswordCallback(GoatResetPasswordCallback callback) {
        synchronized (resetPasswordLock) {
            resetPasswordCallbacks.clear();
            if (callback != null && !resetPasswordCallbacks.contains(callback)) {
                resetPasswordCallbacks.add(callback);
            }
        }
    }

    /**
     * The success message is both delivered to the callback and logged.
     */
    public void onResetPasswordSuccess(String message) {
        for (GoatResetPasswordCallback callback : resetPasswordCallbacks) {
            callback.onSuccess(message);
        }
        DebugLogger.log(message);
    }

    public void onResetPasswordFailure(int code, String message) {
        for (GoatResetPasswordCallback callback : resetPasswordCallbacks) {
            callback.onFailure(code, message);
        }
        DebugLogger.log(message);
    }

    private Object sendEmailLock = new Object();
    private CopyOnWriteArraySet<GoatSendEmailCallback> sendEmailCallbacks =
            new CopyOnWriteArraySet<>();

    void setSendEmailCallback(GoatSendEmailCallback callback) {
        synchronized (sendEmailLock) {
            sendEmailCallbacks.clear();
            if (callback != null && !sendEmailCallbacks.contains(callback)) {
                sendEmailCallbacks.add(callback);
            }
        }
    }

    public void onSendEmailSuccess(String message) {
        for (GoatSendEmailCallback callback : sendEmailCallbacks) {
            callback.onSuccess(message);
        }
        DebugLogger.log(message);
    }

    public void onSendEmailFailure(int code, String message) {
        for (GoatSendEmailCallback callback : sendEmailCallbacks) {
            callback.onFailure(code, message);
        }
        DebugLogger.log(message);
    }

    private Object inviteLock = new Object();
    private CopyOnWriteArraySet<GoatInviteCallback> inviteCallbacks =
            new CopyOnWriteArraySet<>();

    void setInviteCallback(GoatInviteCallback callback) {
        synchronized (inviteLock) {
            inviteCallbacks.clear();
            if (callback != null && !inviteCallbacks.contains(callback)) {
                inviteCallbacks.add(callback);
            }
        }
    }

    /**
     * The list is handed over as the same reference, so callbacks see the caller's list instance.
     */
    public void onInviteSuccess(List<String> invitedFbFriends) {
        for (GoatInviteCallback callback : inviteCallbacks) {
            callback.onSuccess(invitedFbFriends);
        }
    }

    /**
     * Invite failures are delivered with no logging, unlike most other kinds.
     */
    public void onInviteFailure(int code, String message) {
        for (GoatInviteCallback callback : inviteCallbacks) {
            callback.onFailure(code, message);
        }
    }

    private Object announceLock = new Object();
    private CopyOnWriteArraySet<GoatAnnounceCallback> announceCallbacks =
            new CopyOnWriteArraySet<>();

    /**
     * Replaces the announce callback using the same clear-then-add rule.
     */
    void setAnnounceCallback(GoatAnnounceCallback callback) {
        synchronized (announceLock) {
            announceCallbacks.clear();
            if (callback != null && !announceCallbacks.contains(callback)) {
                announceCallbacks.add(callback);
            }
        }
    }
}

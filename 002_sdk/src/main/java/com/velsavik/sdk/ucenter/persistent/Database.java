/*
 * Keeps the locally remembered accounts (AccountEntity rows) behind an AccountORM built from the
 * given Context. Every ORM call is wrapped in a Callable that is handed to Task.callInBackground. Writes
 * (insertOrUpdate, delete) report nothing back and only log failures. Reads go through getList,
 * which posts the loaded list to the activity's UI thread before passing it to a GoatIDispatcher.
 * The email and user-id lookups are filters layered on getList.
 */
package com.velsavik.sdk.ucenter.persistent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.ucenter.interfaces.DataSourceOperate;

import java.util.List;
import java.util.concurrent.Callable;

public class Database {

    /**
     * The one data source for every method. It is created once in the constructor and used only
     * inside the callables given to Task.callInBackground.
     */
    private final DataSourceOperate<AccountEntity> accountDatabaseOperation;

    public Database(Context ctx) {
        accountDatabaseOperation = new AccountORM(ctx);
    }

    /**
     * Removes the given entities through deleteRecord. Nothing is returned or dispatched, so the
     * caller cannot tell whether the delete happened. An exception thrown out of Task.callInBackground is only
     * printed and logged under the VelsaVik tag.
     */
    public void delete(final AccountEntity... entities) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() {
                accountDatabaseOperation.deleteRecord(entities);
                return null;
            }
        };
        try {
            Task.callInBackground(callable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VelsaVik", "删除本地条目错误" + e);
        }
    }

    /**
     * Loads every stored account and delivers the list with message "success". The continuation
     * does not call the dispatcher directly: it posts a Runnable to activity.runOnUiThread, so
     * delivery happens on the UI thread. An exception while scheduling goes to onError instead.
     */
    public void getList(final Activity activity, final GoatIDispatcher<List<AccountEntity>> goatIDispatcher) {
        Callable<List<AccountEntity>> callable = new Callable<List<AccountEntity>>() {
            @Override
            public List<AccountEntity> call() {
                return accountDatabaseOperation.loadAllRecord();
            }
        };
        Continuation<List<AccountEntity>, Void> then = new Continuation<List<AccountEntity>, Void>() {
            @Override
            public Void then(final Task<List<AccountEntity>> task) {
                Runnable uiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (task.isFaulted()) {
                            GoatIDispatcherManager.getInstance().onError(goatIDispatcher, task.getError());
                            return;
                        }
                        // task.getResult() is passed on unfiltered, so the lookup methods below see
                        // everything loadAllRecord produced.
                        GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcher, "success", task.getResult());
                    }
                };
                activity.runOnUiThread(uiRunnable);
                return null;
            }
        };
        try {
            Task.callInBackground(callable).continueWith(then);
        } catch (Exception e) {
            e.printStackTrace();
            GoatIDispatcherManager.getInstance().onError(goatIDispatcher, e);
        }
    }

    /**
     * Matches on email with case-sensitive String.equals. GoatIDispatcherManager.onSuccess is
     * called once per match: two rows with the same email give two calls, and no match gives no
     * call at all. A null email throws on equals.
     */
    public void getOneByEmail(final Activity activity, final String email, final GoatIDispatcherSuccess<AccountEntity> goatIDispatcher) {
        getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> objects) {
                for (AccountEntity item : objects) {
                    if (email.equals(item.email)) {
                        GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcher, "success", item);
                    }
                }
            }
        });
    }

    /**
     * Same filter as getOneByEmail but on userId: one onSuccess per match, none when nothing
     * matches.
     */
    public void getOneByUserId(final Activity activity, final String userId, final GoatIDispatcherSuccess<AccountEntity> goatIDispatcher) {
        getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> objects) {
                for (AccountEntity item : objects) {
                    if (userId.equals(item.userId)) {
                        GoatIDispatcherManager.getInstance().onSuccess(goatIDispatcher, "success", item);
                    }
                }
            }
        });
    }

    /**
     * Adds or updates the entities through addRecord. As in delete, a failure from Task.callInBackground is only
     * printed and logged, never reported to the caller.
     */
    public void insertOrUpdate(final AccountEntity... entities) {
        try {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() {
                    accountDatabaseOperation.addRecord(entities);
                    return null;
                }
            };
            Task.callInBackground(callable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VelsaVik", "添加本地条目错误" + e);
        }
    }
}

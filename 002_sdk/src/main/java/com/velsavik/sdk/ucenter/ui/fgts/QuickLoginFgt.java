/*
 * Lists the accounts saved in the local database and signs in again with the chosen account's
 * stored token. initData loads the list asynchronously into mAccountList and the chooser widget,
 * preselecting the first entry. The delete and item-click listeners set up in initView rely on
 * mAccountList staying index-aligned with the widget rows. On confirm, the account is looked up
 * again by its email. Entries older than seven days, and ones the server rejects with code 101, go
 * to LoginFgt with the email prefilled. A successful sign-in stores the new token, closes the
 * activity and publishes the user on the sign-in event.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SignInWithAccessToken;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.AccountChooseWidget;
import com.velsavik.sdk.ucenter.widget.AccountMorePopWindow;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QuickLoginFgt extends BaseFgt {

    private AccountChooseWidget mAcw;
    private TextView mBtnAccountChoose;
    private TextView mChooseDesc;
    /**
     * Starts as an empty list so the listeners never see null before loading finishes. It is later
     * replaced by the list instance the database callback returns.
     */
    private List<AccountEntity> mAccountList = new ArrayList<>();

    /**
     * 账号需要登录验证，去登录界面登录
     *
     * @param accountEntity account
     */
    private void needLoginVerified(AccountEntity accountEntity) {
        // LoginFgt reads the "email" key to prefill its field. The "account_chose_2_login" action
        // makes it hide the register link and later open the captcha page with the account-chooser
        // route.
        Bundle args = new Bundle();
        args.putString("email", accountEntity.email);
        PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login", args);
    }

    /**
     * Keeps the list order, so widget row i always matches mAccountList index i; for example, [a,
     * b] becomes rows 0 and 1.
     */
    private List<String> transform(List<AccountEntity> accountList) {
        List<String> emailList = new ArrayList<>();
        for (AccountEntity accountEntity : accountList) {
            emailList.add(accountEntity.email);
        }
        return emailList;
    }

    /**
     * Only the displayed email changes. onClick takes the account to sign in from
     * mAcw.getContent(), not from a stored entity.
     */
    private void updateAcw(AccountEntity accountEntity) {
        mAcw.setCurrentAccountText(accountEntity.email);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_quick_login;
    }

    @Override
    public void initData(final FragmentActivity fragmentActivity) {
        super.initData(fragmentActivity);

        String chooseDesc = getString(R.string.goat_account_choose_use_another);
        UiUtils.setGoatIdHighLight(fragmentActivity, chooseDesc, mChooseDesc);

        // A null or empty result leaves the widget unfilled and mAccountList empty.
        UserCenter.getLocalDatabase(fragmentActivity).getList(fragmentActivity, new GoatIDispatcherSuccess<List<AccountEntity>>() {

            @Override
            public void onSuccess(String originObj, List<AccountEntity> result) {
                if (result != null && !result.isEmpty()) {
                    mAccountList = result;
                    mAcw.setData(transform(mAccountList));
                    // The first stored account is preselected.
                    updateAcw(mAccountList.get(0));
                }
            }
        });
    }

    @Override
    protected void initView(final FragmentActivity fragmentActivity) {
        super.initView(fragmentActivity);
        mAcw = findViewById(R.id.tv_account_to_login, AccountChooseWidget.class);
        mChooseDesc = findViewById(R.id.tv_choose_desc, TextView.class);
        mBtnAccountChoose = findViewById(R.id.btn_account_choose, TextView.class);

        AccountMorePopWindow.OnItemDeleteListener deleteListener = new AccountMorePopWindow.OnItemDeleteListener() {

            @Override
            public void onDeleteItem(int position, int newSize) {
                // The entity is removed from the list and from the database at the same position.
                // The guard skips both steps once the list is already empty.
                if (!mAccountList.isEmpty()) {
                    AccountEntity accountEntity = mAccountList.get(position);
                    mAccountList.remove(position);
                    UserCenter.getLocalDatabase(fragmentActivity).delete(accountEntity);
                }
                // When no rows remain, the sign-in button is disabled. Otherwise the first
                // remaining account is shown; for example, deleting row 0 of [a, b] selects b.
                if (newSize == 0) {
                    mBtnAccountChoose.setEnabled(false);
                } else {
                    updateAcw(mAccountList.get(0));
                }
            }
        };
        mAcw.setOnItemDeleteListener(deleteListener);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mAccountList directly, which relies on the order kept
                // by transform.
                AccountEntity accountEntity = mAccountList.get(position);
                updateAcw(accountEntity);
            }
        };
        mAcw.setOnItemClickListener(itemClickListener);

        setOnClickListener(mChooseDesc, mBtnAccountChoose);
        TextView tvTopRight = findViewById(R.id.tv_topbar_right, TextView.class);
        // This screen has no top-right action, so the shared top-bar button is removed from the
        // layout.
        tvTopRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_account_choose) {
            // The account is found again by its displayed email, so its token and updatedAt come
            // fresh from the database.
            final String currentAccount = mAcw.getContent();

            UserCenter.getLocalDatabase(activity).getOneByEmail(activity, currentAccount, new GoatIDispatcherSuccess<AccountEntity>() {

                // updatedAt is compared with the current time in milliseconds. An account updated
                // eight days ago exceeds the limit and goes to LoginFgt, while one updated two
                // days ago signs in with its token.
                @Override
                public void onSuccess(String tag, final AccountEntity accountEntity) {
                    // 上次更新超过 7 天需重新验证登录
                    if (System.currentTimeMillis() - accountEntity.updatedAt > 604800000L) {
                        needLoginVerified(accountEntity);
                    } else {
                        // Sends only the stored token. The reply is parsed as Resp<GoatUser>
                        // through the TypeToken below.
                        GoatHttpApi.signInWithAccessToken(
                                activity,
                                new SignInWithAccessToken(accountEntity.token),
                                new GoatIDispatcherWithLoading<GoatUser>(
                                        activity,
                                        new GoatIDispatcherCallback<GoatUser>() {

                                            @Override
                                            public void onError(Exception err) {
                                                toastMsg(err.getMessage());
                                            }

                                            @Override
                                            public void onFailure(int code, String msg) {
                                                // A failure code of 101 sends the user to email
                                                // login instead of showing a toast. Every other
                                                // failure code only shows the message.
                                                if (code == 101) {
                                                    needLoginVerified(accountEntity);
                                                } else {
                                                    toastMsg(msg);
                                                }
                                            }

                                            @Override
                                            public void onSuccess(String originObj, GoatUser result) {
                                                // Saves a fresh entity holding the server's userId
                                                // and token and the original email. Fields not set
                                                // here keep their defaults before insertOrUpdate.
                                                AccountEntity newEntity = new AccountEntity();
                                                newEntity.userId = result.getUserId();
                                                newEntity.token = result.getToken();
                                                newEntity.email = accountEntity.email;

                                                UserCenter
                                                        .getLocalDatabase(activity)
                                                        .insertOrUpdate(newEntity);

                                                // The activity is closed first, and then subscribers
                                                // of the sign-in event receive the raw response and
                                                // the parsed user.
                                                PageUtils.finishActivity(activity);
                                                GoatIDispatcherManager
                                                        .getInstance()
                                                        .onSuccess(
                                                                UserCenter.getSubscribeSignInEvent(),
                                                                originObj,
                                                                result
                                                        );
                                            }
                                        }
                                ),
                                new TypeToken<Resp<GoatUser>>() {
                                }
                        );
                    }
                }
            });
        } else if (v.getId() == R.id.tv_choose_desc) {
            // The "use another account" text opens LoginFgt without arguments, so its email field
            // starts empty.
            PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login");
        } else {
            super.onClick(v);
        }
    }
}

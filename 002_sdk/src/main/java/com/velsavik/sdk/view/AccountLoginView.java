/*
 * Shows the account-and-password login page inside the SDK dialog and turns a successful server
 * reply into a login-success callback. bindViews wires the inputs: a show-password toggle, a
 * submit button that runs attemptLogin, a forgot-password link, a register link, and a dropdown
 * that toggles a popup of stored account history. Before any request, attemptLogin checks the
 * inputs locally. It then shows the shared loading page, sends the credentials through
 * ApiFacade.sendEvent, and on success notifies CallbackDispatcher, saves the account to history
 * and dismisses the dialog. When the page opens, the first history record is filled in with its
 * decrypted password.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDao;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.SessionCallback;
import com.velsavik.sdk.util.ResUtils;
import com.velsavik.sdk.util.TextUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Description : AccountLoginView
 */
class AccountLoginView extends BaseFormView {

    private EditText accountInput;
    private EditText passwordInput;
    private View dropdownButton;
    private TipsTextView loginSubmitButton;
    private View findPasswordButton;
    private TextView registerButton;
    private PopupWindow historyPopup;
    private CheckBox showPasswordCheck;

    /**
     * Login mode passed in by the caller; in this class its only effect is in onCloseClicked,
     * where 0 makes closing report a cancelled login.
     */
    private int loginType;

    /**
     * AccountLoginView
     *
     * @param loginType int
     */
    AccountLoginView(final int loginType) {
        super();
        this.loginType = loginType;
    }

    /**
     * @return the id of the layout, call getLayoutResId in the ResUtils
     * @see com.velsavik.sdk.util.ResUtils#getLayoutResId(Context, String)
     */
    @Override
    public int getLayoutId() {
        Context context = GoatSdk.getInstance().getAppContext();
        return ResUtils.getLayoutResId(context, "goat_layout_account_login");
    }

    /**
     * @param fragmentView the page's root view
     */
    @Override
    public void bindViews(final View fragmentView) {
        super.bindViews(fragmentView);
        accountInput = (EditText) findView(fragmentView, "goat_login_account");
        passwordInput = (EditText) findView(fragmentView, "goat_login_password");
        dropdownButton = fragmentView.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_login_dropdown"));
        loginSubmitButton = (TipsTextView)fragmentView.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_login_login"));
        findPasswordButton = fragmentView.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_login_find_pwd"));
        registerButton = (TextView) fragmentView.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_login_register"));
        showPasswordCheck = (CheckBox) findView(fragmentView, "goat_view_pwd_toggle");
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the current text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                attemptLogin();
            }
        });
        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The trimmed account text is handed to the reset flow, so a user who has already
                // typed an account does not need to enter it again.
                ViewNavigator.showResetStepTwo(accountInput.getText().toString().trim());
            }
        });
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleHistoryPopup();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ViewNavigator.showRegisterPage();
            }
        });
        // Prefilling runs after every listener is set, so the fields already hold the last account
        // when the page first appears.
        fillLastAccount();
    }

    /**
     * toggle
     */
    private void toggleHistoryPopup() {
        // With no stored accounts the dropdown click does nothing, and no popup is ever built.
        if (!hasAccountHistory()) {
            return;
        }
        // The popup is built once and then reused, so its adapter keeps the list that queryAll
        // returned the first time it opened.
        if (historyPopup == null) {
            historyPopup = createHistoryPopup();
        }
        if (historyPopup.isShowing()) {
            historyPopup.dismiss();
        } else {
            // Anchored below the account field's parent container and shifted 4 pixels down.
            historyPopup.showAsDropDown((View) accountInput.getParent(), 0, 4);
        }
    }

    /**
     * hasAccountHistory
     *
     * @return boolean
     */
    private boolean hasAccountHistory() {
        return !AccountHistoryDao.getInstance().queryAll().isEmpty();
    }

    /**
     * createHistoryPopup
     *
     * @return PopupWindow
     */
    private PopupWindow createHistoryPopup() {
        ListView listView = (ListView) LayoutInflater.from(GoatSdk.getInstance().getAppContext())
                .inflate(ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_account_history"), null);
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(AccountHistoryDao.getInstance().queryAll());
        // Choosing a row through the adapter's own listener only closes the popup; the fields are
        // filled by the item click listener below.
        adapter.setSelectListener(new AccountHistoryAdapter.SelectListener() {
            @Override
            public void onSelect(AccountHistory record) {
                dismissHistoryPopup();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountHistory record = (AccountHistory) parent.getAdapter().getItem(position);
                if (record != null) {
                    // A tapped record fills both fields, with the stored password decrypted by
                    // TextUtil before it is shown.
                    accountInput.setText(record.getAccount());
                    passwordInput.setText(TextUtil.decrypt(record.getPassword()));
                    dismissHistoryPopup();
                }
            }
        });
        // The popup takes the password field's current width and is as tall as the list needs.
        PopupWindow popupWindow = new PopupWindow(listView, passwordInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.measure(0, 0);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * dismiss dropdown window
     */
    private void dismissHistoryPopup() {
        // Guards against a popup that was never created or is already hidden.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    /**
     * attemptLogin
     */
    private void attemptLogin() {
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();
        //account and password verification
        if (TextUtils.isEmpty(account) || account.length() < 4) {
            // The first failing check shows its tip and stops. An account of 3 characters is
            // rejected here, and 4 characters pass this test.
            loginSubmitButton.showTip("The username must be greater than 4 bits");
            return;
        } else if (!isValidEmail(account)) {
            // The account must also pass isValidEmail before the password is checked.
            loginSubmitButton.showTip("Please input the correct email address");
            return;
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            // The password needs at least 6 characters: "12345" is rejected and "123456" passes.
            loginSubmitButton.showTip("The password must be greater than 6 bits");
            return;
        }
        // Loading is shown before the request, and each callback path below hides it again.
        ViewNavigator.showLoading();
        ApiFacade.sendEvent(account, password, new SessionCallback() {
            @Override
            public void onResponse(int id, JSONObject content) {
                // A reply without errCode reads as -1 and counts as a failure. A reply without
                // message shows "unknown".
                int errCode = content.optInt("errCode", -1);
                String message = content.optString("message", "unknown");
                JSONObject data = content.optJSONObject("data");
                // The user entity is parsed from data even on error replies. Success needs both
                // errCode 0 and a non-null entity.
                GoatUserEntity entity = UserSessionStore.getInstance().parseUserEntity(data);
                if (errCode == 0 && entity != null) {
                    CallbackDispatcher.getInstance().onLoginSuccess(entity);
                    // History is written only after a successful login, using the account and
                    // password exactly as typed.
                    UserSessionStore.getInstance().saveAccountHistory(account, password);
                    dismissDialog();
                } else {
                    loginSubmitButton.showTip(message);
                }
                // Loading is hidden after either branch, so a failed reply leaves the form usable
                // with its tip shown.
                ViewNavigator.hideLoading();
            }

            @Override
            public void onError(int id, String errMsg) {
                ViewNavigator.hideLoading();
                loginSubmitButton.showTip(errMsg);
            }
        });
    }

    /**
     * fillLastAccount
     */
    private void fillLastAccount() {
        // The first record that queryAll returns is treated as the account to prefill, so the
        // DAO's ordering decides which one appears.
        List<AccountHistory> lastAccount = AccountHistoryDao.getInstance().queryAll();
        if (!lastAccount.isEmpty()) {
            accountInput.setText(lastAccount.get(0).getAccount());
            passwordInput.setText(TextUtil.decrypt(lastAccount.get(0).getPassword()));
            // Places the cursor after the prefilled account text.
            accountInput.setSelection(accountInput.getText().length());
        }
    }

    @Override
    protected void onCloseClicked() {
        super.onCloseClicked();
        // Only mode 0 reports a cancellation, as failure code -1 with "login cancel". Other modes
        // close silently.
        if (loginType == 0) {
            CallbackDispatcher.getInstance().onLoginFailure(-1, "login cancel");
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    /**
     * @return the id of the title string of the page, call getStringResId in the ResUtils
     * @see com.velsavik.sdk.util.ResUtils#getStringResId(Context, String)
     */
    @Override
    public int getTitleId() {
        return ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_login_view_title");
    }

    /**
     * @return whether the back button is displayed
     */
    @Override
    public boolean showBack() {

        // The back button is hidden when the navigator has no earlier page. Otherwise the base
        // class decides.
        if (!ViewNavigator.canGoBack()) {
            return false;
        }
        return super.showBack();
    }

    @Override
    protected void onBackClicked() {
        // Back always opens message page 0 instead of returning to the previous page.
        ViewNavigator.showMessagePage(0);
    }

    /**
     * @return Whether the close button is displayed
     */
    @Override
    public boolean showClose() {
        return true;
    }

}

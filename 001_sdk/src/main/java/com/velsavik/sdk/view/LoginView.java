/*
 * Email and password login page shown inside the SDK dialog. initView binds the fields and
 * listeners and prefills the first saved account; the dropdown opens a popup of saved accounts,
 * built on first use, that fills both fields on tap. doLogin validates the input, calls
 * DialogManager.showLoading and then GoatApi.loginWithEmail. A successful reply reports the user
 * through CallbackManager2, saves the credentials to the account history and calls dismissDialog.
 * The mode passed to the constructor decides whether closing the page reports a cancelled login.
 */
package com.velsavik.sdk.view;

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

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.AccountSwitchCallback;
import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDao;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.CredentialUtils;
import com.velsavik.sdk.util.ResUtils;

import java.util.List;

import org.json.JSONObject;

class LoginView extends BaseView {
    private EditText accountEdit;
    private EditText passwordEdit;
    private View findPwdView;
    private View dropdownView;
    private PopupWindow historyPopup;
    private TextView registerView;
    private TipsTextView loginButton;
    /**
     * Supplied by the caller; only the value 0 is checked, in closeAll, where it makes closing the
     * page report a cancelled login.
     */
    private int mode;
    private CheckBox pwdToggle;

    LoginView(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_layout_account_login");
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        accountEdit = (EditText) findView(view, "goat_login_account");
        passwordEdit = (EditText) findView(view, "goat_login_password");
        dropdownView = view.findViewById(ResUtils.getViewId(GoatSdkManager.getInstance().getContext(), "goat_login_dropdown"));
        loginButton = (TipsTextView) view.findViewById(ResUtils.getViewId(GoatSdkManager.getInstance().getContext(),
                "goat_login_login"));
        findPwdView = view.findViewById(ResUtils.getViewId(GoatSdkManager.getInstance().getContext(), "goat_login_find_pwd"));
        registerView = view.findViewById(ResUtils.getViewId(GoatSdkManager.getInstance().getContext(), "goat_login_register"));
        pwdToggle = (CheckBox) findView(view, "goat_view_pwd_toggle");
        // Switches the password between plain and masked text, then puts the cursor back at the
        // end of the text.
        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                passwordEdit.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });

        findPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showResetEmailPage(accountEdit.getText().toString().trim());
            }
        });

        dropdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHistory();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showSimplePage();
            }
        });

        // Runs last, so the fields it fills are already bound.
        fillLastAccount();
    }

    /**
     * Does nothing when there are no saved accounts; otherwise builds the popup once, on first
     * use, and then flips it between shown and dismissed. It is anchored under the account field's
     * parent, offset 4 pixels down.
     */
    private void toggleHistory() {
        if(!hasHistory()) {
            return;
        }

        if(null == historyPopup) {
            historyPopup = createHistoryPopup();
        }

        if(historyPopup.isShowing())    {
            historyPopup.dismiss();
            return;
        }

        View parent = (View) accountEdit.getParent();
        historyPopup.showAsDropDown(parent, 0, 4);
    }

    private boolean hasHistory() {
        List<AccountHistory> historyList = AccountHistoryDao.getInstance().getHistory();
        return !historyList.isEmpty();
    }

    /**
     * Builds the history list popup. Its width is read from the password field's width at the
     * moment of the first tap, after layout; because the popup is cached, later size changes are
     * not picked up. The popup is marked outside-touchable.
     */
    private PopupWindow createHistoryPopup() {
        LayoutInflater inflater = LayoutInflater.from(GoatSdkManager.getInstance().getContext());
        ListView listView = (ListView) inflater.inflate(ResUtils
                .getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_account_history"), null);
        HistoryAdapter historyAdapter = new HistoryAdapter(AccountHistoryDao.getInstance().getHistory());
        // A pick through the adapter's own listener only closes the popup; filling the fields
        // happens in the list's item click handler below.
        historyAdapter.setOnSelectListener(new HistoryAdapter.OnSelectListener() {
            @Override
            public void onSelect(AccountHistory history) {
                dismissHistory();
            }
        });
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AccountHistory history = (AccountHistory) adapterView.getAdapter().getItem(position);
                if(null != history) {
                    accountEdit.setText(history.getAccount());
                    // Stored passwords pass through CredentialUtils.transform before being shown,
                    // the same step fillLastAccount uses.
                    String pwd = CredentialUtils.transform(history.getPwd());
                    passwordEdit.setText(pwd);
                    dismissHistory();
                }
            }
        });
        PopupWindow popupWindow = new PopupWindow(listView, passwordEdit.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.measure(0, 0);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    private void dismissHistory() {
        if(null != historyPopup && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is shown as a tip on the
     * login button: account empty or under 4 characters, then isEmail, then password empty or
     * under 6 characters. Example: account 'ab@c' has 4 characters and passes the length check, so
     * isEmail decides; password '12345' has 5 and is rejected.
     */
    private void doLogin() {
        final String account = accountEdit.getText().toString();
        final String pwd = passwordEdit.getText().toString();
        if(TextUtils.isEmpty(account) || account.length() < 4) {
            loginButton.showTips("The username must be greater than 4 bits");
            return;
        }
        if(!isEmail(account)) {
            loginButton.showTips("Please input the correct email address");
            return;
        }
        if(TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            loginButton.showTips("The password must be greater than 6 bits");
            return;
        }

        DialogManager.showLoading();
        // account and pwd are final, so this callback saves exactly what was sent.
        GoatApi.loginWithEmail(account, pwd, new AccountSwitchCallback() {
            @Override
            public void onResponse(int cmd, JSONObject jsonObject) {
                // Missing fields fall back to errCode -1 and message 'unknown', so a reply without
                // errCode counts as a failure. Success needs both errCode 0 and a user parsed from
                // data; errCode 0 with no usable user shows the message tip instead. hideLoading
                // runs on both branches.
                int err = jsonObject.optInt("errCode", -1);
                String msg = jsonObject.optString("message", "unknown");
                JSONObject data = jsonObject.optJSONObject("data");
                GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(data);
                if(err == 0 && null != user) {
                    //登录结果回调
                    CallbackManager2.getInstance().onLoginSuccess(user);
                    //用户登录成功，保存账号密码
                    UserSessionStore.getInstance().saveAccountHistory(account, pwd);
                    dismissDialog();
                } else {
                    //登录失败 提示错误信息
                    loginButton.showTips(msg);
                }
                DialogManager.hideLoading();
            }

            @Override
            public void onError(int cmd, String msg) {
                DialogManager.hideLoading();
                loginButton.showTips(msg);
            }
        });
    }

    /**
     * Prefills from the entry at index 0 of the history list and puts the cursor after the account
     * text. With no history, the fields stay empty.
     */
    private void fillLastAccount() {
        List<AccountHistory> listHistory = AccountHistoryDao.getInstance().getHistory();
        if(!listHistory.isEmpty()) {
            accountEdit.setText(listHistory.get(0).getAccount());
            String pwd = CredentialUtils.transform(listHistory.get(0).getPwd());
            passwordEdit.setText(pwd);
            accountEdit.setSelection(accountEdit.getText().length());
        }
    }

    /**
     * In mode 0, closing also reports login result -1 with 'login cancel' to CallbackManager2,
     * after the base close has run.
     */
    @Override
    protected void closeAll() {
        super.closeAll();
        if(mode == 0) {
            CallbackManager2.getInstance().onLoginResult(-1, "login cancel");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean showCloseButton() {
        return true;
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringId(GoatSdkManager.getInstance().getContext(), "goat_login_view_title");
    }

    /**
     * Hidden when DialogManager reports no stacked pages; otherwise the BaseView default applies.
     */
    @Override
    public boolean showBackButton() {
        if(!DialogManager.hasStackedPages()) {
            return false;
        }
        return super.showBackButton();
    }

    /**
     * Back goes to layout page 0 through DialogManager rather than popping a page.
     */
    @Override
    protected void onBack() {
        DialogManager.showLayoutPage(0);
    }
}

/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its entrance. Sign-in signs in the account set with setAccount (code "1000" unless the
 * account carries its own) and cancels when none is set; the member center signs in that account,
 * or signs out when none is set. A payment answers unpaid unless test code calls setPaid(true).
 * Events, role logins, FAQ openings and the language are only kept here; unpaid means no order is owned, so the
 * order check finds nothing.
 */
package com.efun.sdk.entrance;

import android.app.Activity;
import android.os.Bundle;

import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.platform.login.comm.utils.EfunLoginHelper;
import com.efun.sdk.entrance.constant.EfunLanguageEnum;
import com.efun.sdk.entrance.entity.EfunCheckPayOrdersEntity;
import com.efun.sdk.entrance.entity.EfunFaqEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunMemberCenterEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunRoleEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;

import java.util.ArrayList;
import java.util.List;

public class EfunSDK {

    /**
     * Code this stand-in gives a cancelled sign-in.
     */
    public static final String CODE_CANCEL = "1001";

    private static EfunSDK instance;
    private static LoginParameters account;
    private static boolean paid;

    private boolean initialized;
    private EfunLanguageEnum language = EfunLanguageEnum.en_US;
    private EfunRoleEntity role;
    private final List<String> trackedEvents = new ArrayList<>();
    private int faqOpened;

    public static synchronized EfunSDK getInstance() {
        if (instance == null) {
            instance = new EfunSDK();
        }
        return instance;
    }

    /**
     * For tests: the account the next sign-in signs in (null: the sign-in is cancelled).
     */
    public static void setAccount(LoginParameters loginAccount) {
        account = loginAccount;
    }

    /**
     * For tests only: whether payments are paid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void initial(Activity activity) {
        initialized = true;
    }

    public void efunLogin(Activity activity, EfunLoginEntity entity) {
        entity.getListener().onFinishLoginProcess(signIn(activity));
    }

    private LoginParameters signIn(Activity activity) {
        LoginParameters result = new LoginParameters();
        if (account == null) {
            result.setCode(CODE_CANCEL);
            result.setMessage("Login cancelled");
            return result;
        }
        result.setCode(account.getCode() == null ? "1000" : account.getCode());
        result.setMessage(account.getMessage() == null ? "Login successful" : account.getMessage());
        result.setSign(account.getSign());
        result.setTimestamp(account.getTimestamp() == 0 ? System.currentTimeMillis() / 1000 : account.getTimestamp());
        result.setUserId(account.getUserId());
        result.setLoginType(account.getLoginType());
        EfunLoginHelper.saveLoginResponse(activity, result);
        return result;
    }

    public void efunLogout(Activity activity, EfunLogoutEntity entity) {
        EfunLoginHelper.saveLoginResponse(activity, null);
        entity.getListener().afterLogout();
    }

    public void efunMemberCenter(Activity activity, EfunMemberCenterEntity entity) {
        if (account != null) {
            entity.getCallback().onProcessFinished(1, signIn(activity));
        } else {
            EfunLoginHelper.saveLoginResponse(activity, null);
            entity.getCallback().onProcessFinished(2, null);
        }
    }

    public void efunPay(Activity activity, EfunPayEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", entity.getProductId());
        bundle.putString("payMoney", entity.getPayMoney());
        if (paid) {
            entity.getCallBack().onPaySuccess(bundle);
        } else {
            entity.getCallBack().onPayFailure(bundle);
        }
    }

    public void checkGooglePayOrderPurchase(Activity activity, EfunCheckPayOrdersEntity entity) {
    }

    public void efunTrackEvent(Activity activity, EfunTrackingEventEntity entity) {
        trackedEvents.add(entity.getEventName());
    }

    public void efunRoleLogin(Activity activity, EfunRoleEntity entity) {
        role = entity;
    }

    public void efunSetLanguage(Activity activity, EfunLanguageEnum languageEnum) {
        language = languageEnum;
    }

    public void efunCustomerServiceFaq(Activity activity, EfunFaqEntity entity) {
        // The FAQ page has nothing to show here and closes at once.
        faqOpened++;
        entity.getCallback().onFinish();
    }

    public List<String> getTrackedEvents() {
        return trackedEvents;
    }

    public EfunLanguageEnum getLanguage() {
        return language;
    }

    public EfunRoleEntity getRole() {
        return role;
    }

    /**
     * How many times the FAQ page was opened.
     */
    public int getFaqOpened() {
        return faqOpened;
    }
}

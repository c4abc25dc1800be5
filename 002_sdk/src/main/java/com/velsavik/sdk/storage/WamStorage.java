/*
 * Static accessors over a key/value file cache for login details, third-party account ids,
 * language, ad attribution and push topic names. Nearly every value goes through the default cache
 * from Cache.getInstance().getFileCache(context), using a key from the private Val table. Reads
 * pass a fallback that is returned when nothing is stored under the key. The two topic-name
 * methods use their own named cache files. Stored login name and password are decrypted on read.
 */
package com.velsavik.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.cipher.EfunCipher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WamStorage {


    /**
     * Key strings shared by every accessor; values already on disk are found only through these
     * exact strings, so changing one leaves earlier data unreachable.
     */
    private static class Val {
        /*
         * 公用的key
         * */
        public static final String EFUN_SDK_LANGUAGE = "EFUN_SDK_LANGUAGE";


        /*
         * 地域
         * */
        public static final String EFUN_GAME_REGION = "EFUN_GAME_REGION";


        /*
         * 登录
         * */
        public static final String EFUN_LOGIN_TIMESTAMP = "EFUN_LOGIN_TIMESTAMP";
        public static final String EFUN_LOGIN_USERNAME = "EFUN_LOGIN_USERNAME";
        public static final String EFUN_LOGIN_PASSWORD = "EFUN_LOGIN_PASSWORD";
        public static final String EFUN_LOGIN_USER_ID = "EFUN_LOGIN_USER_ID";
        public static final String EFUN_GAME_DYNAMIC_VERSION_CONTENT = "EFUN_GAME_DYNAMIC_VERSION_CONTENT";
        public static final String EFUN_APP_PLATFORM_DYNAMIC_VERSION_CONTENT = "EFUN_APP_PLATFORM_DYNAMIC_VERSION_CONTENT";
        public static final String EFUN_LOGIN_SERVER_RETURN_DATA = "EFUN_LOGIN_SERVER_RETURN_DATA";

        /*
         * Facebook登录
         * */
        public static final String EFUN_FB_LOGIN_ID = "EFUN_FB_LOGIN_ID";
        public static final String EFUN_APP_BUSINESS_IDS = "EFUN_APP_BUSINESS_IDS";
        public static final String FB_TOKEN_FOR_BUSINESS = "FB_TOKEN_FOR_BUSINESS";
        // 登录信息
        public static final String EFUN_LOGIN_INFO = "efun_login_info";
        // facebook id
        public static final String FACEBOOK_ID = "fb_id";
        // Facebook nickname
        public static final String FACEBOOK_NICKNAME = "fb_nickname";
        // mac登录次数
        public static final String MAC_LOGIN_COUNT = "mac_login_count";
        // 已经登录成功多少次
        public static final String LOGIN_COUNT = "login_count";

        // 最后一次登录状态
        public static final String LOGIN_STATUS = "login_status";
        // 第三方id
        public static final String THIRD_ID = "third_id";
        // google id
        public static final String GOOGLE_ID = "google_id";
        // google nickname
        public static final String GOOGLE_NICKNAME = "google_nickname";
        // efun user id
        public static final String EFUN_USER_ID = "efun_user_id";
        // mac绑定过的账号
        public static final String MAC_BIND_USERNAME = "mac_bind_username";
        // 记住密码的账号
        public static final String LOGIN_USERNAME = "login_username";
        // 记住密码的密码
        public static final String LOGIN_PASSWORD = "login_password";

        public static final String LAST_USER_NAME = "last_user_name";
        public static final String LAST_EMAIL_NAME = "last_email_name";
        public static final String FACEBOOK_BUSSINESS_IDS = "facebook_bussiness_ids";

        /*
         * 登录采用的方式
         * */
        public static final String LOGIN_TYPE_KEY = "login_type_key";


        public static final String HAS_BIND_MAC = "has_bind_mac";

        //手机号注册验证码倒计时本地存储方式
        public static final String PHONE_REGISTER_LEFT_TIME = "phone_register_left_time";
        public static final String PHONE_REGISTER_CURRENT_TIME = "phone_register_current_time";


        /*
         * 绑定
         * */
        public static final String BING_USER_NAME = "bind_user_name";
        public static final String BING_METHOD = "bind_method";
        public static final String BING_USER_EMAIL = "bind_user_email";


        /*
         * 广告
         * */
        public static final String EFUN_GOOGLE_ADVERTISING_ID = "EFUN_GOOGLE_ADVERTISING_ID";
        public static final String ADS_ADVERTISERS_NAME = "ADS_ADVERTISERS_NAME";

        public static final String ADS_PARTNER_NAME = "ADS_PARTNER_NAME";

        public static final String ADS_EFUN_REFERRER = "ADS_EFUN_REFERRER";
        /*
         * Region
         * */
        public static final String ADS_EFUN_REGION = "ADS_EFUN_REGION";

        public static final String EMAIL_LOGIN = "email";

    }

    /**
     * Source-retention annotation whose string constants are the login type values; nothing of it
     * remains at runtime except the inlined strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
        String MAC = "mac";
        String FACEBOOK = "fb";
        String GOOGLE = "google";
        String USERNAME = "efun";
    }

    /**
     * 最后一次登录方式
     */
    public static String getLastLoginType(Context context) {
        // Falls back to MAC when nothing has been written under LOGIN_TYPE_KEY.
        String defaultVal = LoginType.MAC;
        return Cache.getInstance().getFileCache(context).readString(Val.LOGIN_TYPE_KEY, defaultVal);
    }


    /**
     * Like most getters here, returns an empty string when the key has never been written.
     */
    public static String getFacebookUserId(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.FACEBOOK_ID, defaultVal);
    }

    /**
     * Overwrites any earlier id stored under FACEBOOK_ID.
     */
    public static void setFacebookUserId(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.FACEBOOK_ID, val);
    }

    public static String getGoogleUserId(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.GOOGLE_ID, defaultVal);
    }

    public static void setGoogleUserId(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.GOOGLE_ID, val);
    }

    public static String getLoginName(Context context) {
        String defaultVal = "";
        String val = Cache.getInstance().getFileCache(context).readString(Val.LOGIN_USERNAME, defaultVal);
        // Checked before decrypting so that an absent or empty value returns "" without calling
        // the cipher.
        if (TextUtils.isEmpty((val))) {
            return "";
        }
        // The stored value goes through EfunCipher.decryptEfunData, so the caller always receives
        // the decrypted form.
        return EfunCipher.decryptEfunData(val);
    }

    public static void setLoginName(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.LOGIN_USERNAME, val);
    }

    public static String getLoginPassword(Context context) {
        String defaultVal = "";
        String val = Cache.getInstance().getFileCache(context).readString(Val.LOGIN_PASSWORD, defaultVal);
        // Same empty-check-then-decrypt path as getLoginName, under LOGIN_PASSWORD.
        if (TextUtils.isEmpty((val))) {
            return "";
        }
        return EfunCipher.decryptEfunData(val);
    }

    public static void setLoginPassword(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.LOGIN_PASSWORD, val);
    }

    public static String getLastUserName(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.LAST_USER_NAME, defaultVal);
    }

    public static void setLastUserName(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.LAST_USER_NAME, val);
    }

    public static String getLastEmailName(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.LAST_EMAIL_NAME, defaultVal);
    }

    public static void setLastEmailName(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.LAST_EMAIL_NAME, val);
    }

    /**
     * Getter and setter both use EFUN_APP_BUSINESS_IDS, not FACEBOOK_BUSSINESS_IDS, so the pair
     * reads back what it writes.
     */
    public static String getFacebookBusinessId(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.EFUN_APP_BUSINESS_IDS, defaultVal);
    }

    public static void setFacebookBusinessId(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.EFUN_APP_BUSINESS_IDS, val);
    }

    public static String getFacebookBusinessToken(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.FB_TOKEN_FOR_BUSINESS, defaultVal);
    }

    public static void setFacebookBusinessToken(Context context, String val) {
        Cache.getInstance().getFileCache(context).writeString(Val.FB_TOKEN_FOR_BUSINESS, val);
    }

    public static String getFirebaseTopicName(Context context) {
        // Reads a stored tag from the separate "Efun_Firebase_DB" cache file; the language-based
        // name below is built only when that read is null or empty.
        String tag = Cache.getInstance().getFileCache(context, "Efun_Firebase_DB").readString("version3_hasInit");
        if (TextUtils.isEmpty(tag)) {
            String language = getLanguage(context);
            // Both spellings of this code are mapped to "zh-CN", so a stored "zh_CH" yields
            // "efun_stgl_zh-CN".
            if ("zh_CH".equals(language) || "zh-CH".equals(language)) {
                language = "zh-CN";
            } else {
                // Any other code only has underscores turned into hyphens, e.g. "pt_BR" becomes
                // "efun_stgl_pt-BR"; an empty language gives "efun_stgl_".
                language = language.replace("_", "-");
            }
            tag = String.format("efun_stgl_%s", language);
        }
        return tag;
    }

    public static String getLocalTopicName(Context context) {
        // Kept in its own "local_chach" cache file under "local_key", apart from the default
        // cache; "" when never set.
        String topic = Cache.getInstance().getFileCache(context, "local_chach").readString("local_key", "");
        return topic;
    }

    public static void setLocalTopicName(Context context, String topic) {
        Cache.getInstance().getFileCache(context, "local_chach").writeString("local_key", topic);
    }




    /**
     * Returns "" when no language is stored, which getFirebaseTopicName then turns into a topic
     * with an empty suffix.
     */
    public static String getLanguage(Context context) {
        String language = "";
        return Cache.getInstance().getFileCache(context).readString(Val.EFUN_SDK_LANGUAGE, language);
    }

    public static String getAdvertiser(Context context) {
        String defaultVal = "";
        return Cache.getInstance().getFileCache(context).readString(Val.ADS_ADVERTISERS_NAME, defaultVal);
    }

    public static String getPartner(Context context) {
        // Unlike the other getters, the fallback here is "efun" rather than an empty string.
        String defaultVal = "efun";
        return Cache.getInstance().getFileCache(context).readString(Val.ADS_PARTNER_NAME, defaultVal);
    }
}

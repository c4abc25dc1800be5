/*
 * Keeps the SDK's session and account state in one shared store backed by SharedPrefsHelper. The
 * stored values are user id, name, password, platform open ids, token, login type, alias id, role
 * and server details, server-supplied URLs and one-way flags. Most string values sit in a field
 * that acts as a memory cache: setters write the field and write to prefs only when isSame reports
 * a change, and getters reload from prefs whenever the field is empty. parseUserEntity is the main
 * entry point after a login response: it persists login type, token, id and alias, then notifies
 * AdjustIdReporter and FirebaseTokenHelper. The Adjust id, device UUID and advertising id come
 * from outside libraries instead of prefs, and the advertising id is fetched on a background task.
 */
package com.velsavik.sdk.internal;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.auth.ExternalUuidStore;
import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDao;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.google.FirebaseTokenHelper;
import com.velsavik.sdk.task.TaskRunner;
import com.velsavik.sdk.util.CryptoUtils;
import com.velsavik.sdk.util.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UserSessionStore {

    private final String logPrefix = "gt ";

    public UserSessionStore() {
    }

    /**
     * Holder-class idiom: the JVM initialises InstanceHolder only on the first getInstance call,
     * and class initialisation runs once, so every caller of getInstance shares one instance.
     */
    private static class InstanceHolder {
        private static final UserSessionStore instance = new UserSessionStore();
    }

    public static UserSessionStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Unlike the cached getters below, this reads prefs on every call, with "" when nothing is
     * stored.
     */
    public String getLocalLoginType() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_local_login_type", "");
    }

    public void setLocalLoginType(String loginType) {
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_local_login_type", loginType)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_local_login_type", loginType);
        }
    }

    private String userId;
    /**
     * An empty string counts as "not loaded", so if the stored value is also "" every call goes
     * back to prefs.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_user_id", "");
        }
        return userId;
    }

    /**
     * Clears both layers; the next getUserId finds the field null and reloads, getting the ""
     * default.
     */
    public void clearUserId() {
        userId = null;
        SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).remove("goat_user_id");
    }

    /**
     * The field is updated even when isSame skips the write, so memory and prefs stay in
     * agreement.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_user_id", userId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_user_id", userId);
        }
    }

    private String userName;
    public void setUserName(String userName){
        this.userName = userName;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_user_name", userName)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_user_name", userName);
        }
    }

    public String getUserName(){
        if (TextUtils.isEmpty(userName)) {
            userName = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_user_name", "");
        }
        return userName;
    }

    private String userPassword;
    public void setUserPassword(String password){
        this.userPassword = password;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_user_password", password)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_user_password", password);
        }
    }

    /**
     * Returns the password exactly as stored here, without the CryptoUtils encoding that
     * saveAccountHistory applies.
     */
    public String getUserPassword(){
        if (TextUtils.isEmpty(userPassword)) {
            userPassword = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_user_password", "");
        }
        return userPassword;
    }

    private String fbOpenId;
    public void setFbOpenId(String fbOpenId) {
        this.fbOpenId = fbOpenId;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_fb_open_id", fbOpenId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_fb_open_id", fbOpenId);
        }
    }

    public String getFbOpenId() {
        if (TextUtils.isEmpty(fbOpenId)) {
            fbOpenId = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_fb_open_id", "");
        }
        return fbOpenId;
    }

    private String gpOpenId;
    public void setGpOpenId(String gpOpenId) {
        this.gpOpenId = gpOpenId;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_gp_open_id", gpOpenId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_gp_open_id", gpOpenId);
        }
    }

    public String getGpOpenId() {
        if (TextUtils.isEmpty(gpOpenId)) {
            gpOpenId = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_gp_open_id", "");
        }
        return gpOpenId;
    }

    private int aliasId;
    public void setAliasId(int aliasId) {
        this.aliasId = aliasId;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_alias_id", aliasId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putInt("goat_alias_id",  aliasId);
        }
    }

    /**
     * Zero doubles as "not loaded", so an alias id of 0 is re-read from prefs on every call.
     */
    public int getAliasId() {
        if (aliasId == 0) {
            aliasId = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getInt("goat_alias_id",  0);
        }
        return aliasId;
    }

    private String customServiceUrl;
    /**
     * Falls back to a built-in URL when the stored value is empty. The fallback is kept only in
     * the field and never written to prefs.
     */
    public String getCustomServiceUrl() {
        if (TextUtils.isEmpty(customServiceUrl)) {
            String customServiceUrlStore = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_custom_service_url");
            if (!TextUtils.isEmpty(customServiceUrlStore)) {
                customServiceUrl = customServiceUrlStore;
            } else {
                customServiceUrl = "https://api.sdk-vendor.example/web/cs";
            }
        }
        return customServiceUrl;
    }

    /**
     * Only applyUrls calls this setter. When cs_url is missing it stores "", so the next
     * getCustomServiceUrl call falls back to the built-in default.
     */
    private void setCustomServiceUrl(String customServiceUrl) {
        this.customServiceUrl = customServiceUrl;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_custom_service_url", customServiceUrl)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_custom_service_url", customServiceUrl);
        }
    }

    private String rechargeUrl;
    /**
     * Same pattern as getCustomServiceUrl: stored value if non-empty, otherwise a built-in default
     * held only in memory.
     */
    public String getRechargeUrl() {
        if (TextUtils.isEmpty(rechargeUrl)) {
            String rechargeUrlStore = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_recharge_url");
            if (!TextUtils.isEmpty(rechargeUrlStore)) {
                rechargeUrl = rechargeUrlStore;
            } else {
                rechargeUrl = "https://api.sdk-vendor.example/api/v1/wpay/index";
            }
        }
        return rechargeUrl;
    }

    private void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_recharge_url", rechargeUrl)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_recharge_url", rechargeUrl);
        }
    }

    private String xkUrl;
    /**
     * There is no built-in fallback here, so the result is whatever SharedPrefsHelper's
     * single-argument getString yields for the stored or missing key.
     */
    public String getXkUrl() {
        if (TextUtils.isEmpty(xkUrl)) {
            xkUrl = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_xk_url");
        }
        return xkUrl;
    }

    private void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_xk_url", xkUrl)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_xk_url", xkUrl);
        }
    }

    private String gamesUrl;
    /**
     * Same as getXkUrl: no default, just the cached or stored value.
     */
    public String getGamesUrl() {
        if (TextUtils.isEmpty(gamesUrl)) {
            gamesUrl = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_games_url");
        }
        return gamesUrl;
    }

    private void setGamesUrl(String gamesUrl) {
        this.gamesUrl = gamesUrl;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_games_url", gamesUrl)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_games_url", gamesUrl);
        }
    }

    /**
     * Applies the four server URLs together; null data changes nothing. A key missing from data is
     * written as "", so a missing cs_url or gt_url brings back the built-in defaults, while a
     * missing xk_url or game_url leaves the getters with an empty value.
     */
    public void applyUrls(JSONObject data) {
        if (data != null) {
            setCustomServiceUrl(data.optString("cs_url", ""));
            setRechargeUrl(data.optString("gt_url", ""));
            setXkUrl(data.optString("xk_url", ""));
            setGamesUrl(data.optString("game_url", ""));
        }
    }

    /**
     * Empty or null accounts are skipped. For a non-empty account the password must be non-null
     * because getBytes is called on it. getBytes uses the platform default charset before
     * CryptoUtils.encode.
     */
    public void saveAccountHistory(String account, String password) {
        if (!TextUtils.isEmpty(account)) {
            AccountHistory history = new AccountHistory();
            history.setAccount(account);
            history.setPassword(CryptoUtils.encode(password.getBytes()));
            AccountHistoryDao.getInstance().insert(history);
        }
    }

    /**
     * Returns null when userData is null or has no userId. Login type and token are still saved in
     * the second case, so a response of {"token":"abc"} stores "gt abc" and returns null.
     */
    public GoatUserEntity parseUserEntity(JSONObject userData) {
        if (userData != null) {
            GoatUserEntity user = null;

            String nick = userData.optString("nick", "");
            String username = userData.optString("username", "");
            String id = userData.optString("userId", "");
            String email = userData.optString("email", "");
            String avatar = userData.optString("avatar", "");
            boolean create = userData.optBoolean("create", false);
            boolean reset = userData.optBoolean("reset", false);
            boolean bound = userData.optBoolean("bound", false);
            String token = userData.optString("token", "");
            String userType = userData.optString("userType", "");
            int aliasId = userData.optInt("aliasId", 0);
            String timestamp = userData.optString("timestamp", "");
            String sign = userData.optString("sign", "");

            if (!TextUtils.isEmpty(userType)) {
                // The login type is saved before the id check, so it is updated even when no user
                // entity is produced.
                setUserLoginType(userType);
            }
            if (!TextUtils.isEmpty(token)) {
                // The token is stored with a "gt " prefix, so getUserToken returns the prefixed
                // form ("abc" becomes "gt abc"), not the raw token from the response.
                setUserToken("gt " + token);
            }
            if (!TextUtils.isEmpty(id)) {

                // The entity keeps the raw token, not the prefixed copy held in prefs.
                user = GoatUserEntity.create(nick, username, id, email, avatar, create, reset, bound, token, userType, aliasId);
                user.setData(userData);
                user.setTimestamp(timestamp);
                user.setSign(sign);

                // The id is persisted before the reporters run, so their calls see the same id
                // through getUserId.
                setUserId(id);
                setAliasId(aliasId);
                AdjustIdReporter.reportAdjustId(id);
                FirebaseTokenHelper.uploadFirebaseToken(id);
            }
            return user;
        } else {
            return null;
        }
    }

    /**
     * This assigns the userLoginType field declared just below; field order in the class body does
     * not matter in Java.
     */
    public void setUserLoginType(String loginType) {
        this.userLoginType = loginType;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_user_login_type", loginType)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_user_login_type", loginType);
        }
    }

    private String userLoginType;
    /**
     * Cached like the others: an empty field triggers a reload from the "goat_user_login_type"
     * key.
     */
    public String getUserLoginType() {
        if (TextUtils.isEmpty(userLoginType)) {
            userLoginType = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_user_login_type");
        }
        return userLoginType;
    }

    private String userToken;
    public void setUserToken(String userToken) {
        this.userToken = userToken;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_user_token", userToken)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_user_token", userToken);
        }
    }

    /**
     * Yields the value saved by setUserToken, which in the parseUserEntity path includes the "gt "
     * prefix.
     */
    public String getUserToken() {
        if (TextUtils.isEmpty(userToken)) {
            userToken = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_user_token");
        }
        return userToken;
    }

    /**
     * Setting the field to null makes the next getUserToken reload from prefs, where the key has
     * just been removed.
     */
    public void clearUserToken() {
        userToken = null;
        SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).remove("goat_user_token");
    }

    /**
     * Starts as "" and clear sets it to null. The getter treats both as "not loaded" because
     * TextUtils.isEmpty is true for either.
     */
    private String firebaseInstanceIdUserNew = "";
    public void setFirebaseInstanceIdUserNew(String firebaseInstanceIdUserNew) {
        this.firebaseInstanceIdUserNew = firebaseInstanceIdUserNew;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_firebase_instance_id_user_new", firebaseInstanceIdUserNew)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_firebase_instance_id_user_new", firebaseInstanceIdUserNew);
        }
    }

    /**
     * Reads prefs each time the cached value is empty, so clearing and then getting returns
     * whatever getString gives for a removed key.
     */
    public String getFirebaseInstanceIdUserNew() {
        if (TextUtils.isEmpty(firebaseInstanceIdUserNew)) {
            firebaseInstanceIdUserNew = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_firebase_instance_id_user_new");
        }
        return firebaseInstanceIdUserNew;
    }

    /**
     * Clears memory and prefs together; clearing only the field would let the getter reload the
     * old stored value.
     */
    public void clearFirebaseInstanceIdUserNew() {
        firebaseInstanceIdUserNew = null;
        SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).remove("goat_firebase_instance_id_user_new");
    }

    /**
     * Same cache and clear pattern as firebaseInstanceIdUserNew, kept under its own key.
     */
    private String firebaseInstanceIdUserId = "";
    public void setFirebaseInstanceIdUserId(String firebaseInstanceIdUserId) {
        this.firebaseInstanceIdUserId = firebaseInstanceIdUserId;
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_firebase_instance_id_user_id", firebaseInstanceIdUserId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_firebase_instance_id_user_id", firebaseInstanceIdUserId);
        }
    }

    public String getFirebaseInstanceIdUserId() {
        if (TextUtils.isEmpty(firebaseInstanceIdUserId)) {
            firebaseInstanceIdUserId = SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_firebase_instance_id_user_id");
        }
        return firebaseInstanceIdUserId;
    }

    public void clearFirebaseInstanceIdUserId() {
        firebaseInstanceIdUserId = null;
        SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).remove("goat_firebase_instance_id_user_id");
    }

    /**
     * Copies role and server data from a tracking event. Integer level and server id become
     * strings, for example level 35 becomes "35", because the role setters only take strings.
     */
    public void saveTrackingEvent(GoatTrackingEventEntity event) {
        setRoleId(event.getRoleID());
        setRoleName(event.getRoleName());
        setRoleLevel(event.getRoleLevel() + "");
        setServerId(event.getServerID() + "");
        setServerName(event.getServerName());
    }

    /**
     * Same as saveTrackingEvent but from separate arguments. A null or empty roleId, roleName or
     * serverName leaves the previously saved value in place.
     */
    public void saveRole(String roleId, String roleName, int roleLevel, int serverId, String serverName) {
        setRoleId(roleId);
        setRoleName(roleName);
        setRoleLevel(roleLevel + "");
        setServerId(serverId + "");
        setServerName(serverName);
    }

    /**
     * Role and server setters skip empty input, so these values can be overwritten but never
     * cleared through this class. They have no memory cache, and their getters read prefs on every
     * call.
     */
    public void setRoleId(String roleId) {
        if (!TextUtils.isEmpty(roleId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_role_id", roleId);
        }
    }

    public String getRoleId() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_role_id", "");
    }

    public void setRoleName(String roleName) {
        if (!TextUtils.isEmpty(roleName)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_role_name", roleName);
        }
    }

    public String getRoleName() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_role_name", "");
    }

    /**
     * Receives the level already converted to text; a level of 0 arrives as "0", which is
     * non-empty and is stored.
     */
    public void setRoleLevel(String roleLevel) {
        if (!TextUtils.isEmpty(roleLevel)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_role_level", roleLevel);
        }
    }

    public String getRoleLevel() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_role_level", "");
    }

    /**
     * The server id arrives as text from an int, so any int, including 0 or a negative number, is
     * stored.
     */
    public void setServerId(String serverId) {
        if (!TextUtils.isEmpty(serverId)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_server_id", serverId);
        }
    }

    public String getServerId() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_server_id", "");
    }

    public void setServerName(String serverName) {
        if (!TextUtils.isEmpty(serverName)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putString("goat_server_name", serverName);
        }
    }

    public String getServerName() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getString("goat_server_name", "");
    }

    private String adjustId;
    /**
     * Asks Adjust.getAdid() again until it returns a non-empty id. Null from Adjust is turned into
     * "", so callers never receive null. The id is not persisted.
     */
    public String getAdjustId() {
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = Adjust.getAdid();
        }
        if (TextUtils.isEmpty(adjustId)) adjustId = "";
        return adjustId;
    }

    public boolean hasAdjustIdFlag() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getBoolean("goat_adjust_id", false);
    }

    /**
     * Reads the flag that markAdjustIdNew sets; false until then.
     */
    public boolean hasAdjustIdNewFlag() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getBoolean("goat_adjust_id_new", false);
    }

    /**
     * The flag only ever moves from false to true here; nothing in this class resets it.
     */
    public void markAdjustIdNew() {
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_adjust_id_new", true)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putBoolean("goat_adjust_id_new", true);
        }
    }

    private String deviceUuid;
    /**
     * Only when the channel id equals "10002" is ExternalUuidStore consulted, and it is consulted
     * on every call, replacing any cached value whenever it returns a non-empty id.
     */
    public String getDeviceUuid() {
        if ("10002".equals(EnvironmentConfig.getInstance().getChannelId())) {
            final String partnerUuid = ExternalUuidStore.getDeviceUuid(GoatSdk.getInstance().getAppContext());
            Logger.info("partnerUUID: " + partnerUuid);
            if (!TextUtils.isEmpty(partnerUuid)) {
                deviceUuid = partnerUuid;
            }
        }
        // Fallback for any channel, or when the external store returns nothing. The
        // DeviceIdManager id is cached, so later calls on other channels return it without asking
        // again.
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = DeviceIdManager.getInstance().getDeviceId().toString();
            Logger.info("sdkUUID: " + deviceUuid);
        }
        return deviceUuid;
    }

    /**
     * volatile so that a value written by the background task is visible to later calls on other
     * threads.
     */
    private volatile String advertisingId;
    /**
     * Guards against more than one fetch being in flight; set back to false when a fetch ends,
     * whether it succeeds or fails.
     */
    private final AtomicBoolean advertisingIdFetching = new AtomicBoolean(false);
    // The id is fetched in the background, one fetch at a time; until that finishes an empty
    // string is returned.
    public String getAdvertisingId() {
        if (TextUtils.isEmpty(advertisingId)) {
            // Only the caller that flips the flag from false to true submits a task. Concurrent
            // callers skip the submit and still get "".
            if (advertisingIdFetching.compareAndSet(false, true)) {
                TaskRunner.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoatSdk.getInstance().getAppContext());
                            // A null Info or empty id leaves advertisingId unset, so a later call
                            // starts a fresh fetch.
                            if (advertisingIdInfo != null && !TextUtils.isEmpty(advertisingIdInfo.getId()))
                                setAdvertisingId(advertisingIdInfo.getId());
                        } finally {
                            // Reset in finally so an exception from getAdvertisingIdInfo does not
                            // block future fetches.
                            advertisingIdFetching.set(false);
                        }
                        return null;
                    }
                });
            }

            // The caller that starts the fetch gets "" too, not the result of that fetch.
            return "";
        } else {
            return advertisingId;
        }
    }

    /**
     * Writes memory only and does not persist the value, so each process fetches the advertising
     * id again on first use.
     */
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * One-way flag read from prefs on each call; false until markFirstPay has run.
     */
    public boolean hasFirstPay() {
        return SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).getBoolean("goat_first_pay", false);
    }

    /**
     * Writes true only when isSame reports a difference, so repeated calls after the first write
     * nothing.
     */
    public void markFirstPay() {
        if (!SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).isSame("goat_first_pay", true)) {
            SharedPrefsHelper.getInstance(GoatSdk.getInstance().getAppContext()).putBoolean("goat_first_pay", true);
        }
    }
}

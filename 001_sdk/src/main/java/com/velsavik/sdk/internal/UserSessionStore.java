/*
 * Keeps the signed-in user's session data in a lazily created singleton, with most values held in
 * a field and mirrored to GoatPreferences. Setters write the field first and then persist it with
 * commitString or commitInt, falling back to putString2 or putInt2 when the commit returns false.
 * Getters return the field when it is non-empty and otherwise reload it from preferences, so
 * values saved by an earlier process come back on first read. parseUserEntity is the login path:
 * it stores the login type, the prefixed token, the user id and the alias id through those
 * setters, then passes the id to UserIdSync and FirebaseTokenHelper. Role and server values skip
 * the fields and go straight to preferences, while the Adjust id and the advertising id come from
 * their SDKs.
 */
package com.velsavik.sdk.internal;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.impl.AccountHistoryDao;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.executor.Task;
import com.velsavik.sdk.google.FirebaseTokenHelper;
import com.velsavik.sdk.storage.UuidStorage;
import com.velsavik.sdk.util.CryptoUtils;
import com.velsavik.sdk.util.GoatLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UserSessionStore
{
    /**
     * Class initialisation of the holder runs once, on the first getInstance call, so all callers
     * share one store.
     */
    private static class InstanceHolder
    {
        private static final UserSessionStore instance = new UserSessionStore();
    }

    public static UserSessionStore getInstance()
    {
        return InstanceHolder.instance;
    }

    //region localLogin
    public String getLocalLoginType()
    {
        // Reads preferences on every call without caching and returns an empty string when nothing
        // is stored.
        String _return = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_local_login_type", "");
        return _return;
    }

    public void setLocalLoginType(String userType)
    {
        // When commitString reports failure, the value is written again through putString2, the
        // same two-step write used by the other setters.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_local_login_type", userType))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_local_login_type", userType);
    }
    //endregion

    // region userId
    //用户凭证ID
    private String userId;

    public String getUserId()
    {
        // Any empty value, including an empty string set on purpose, makes the next call read
        // preferences again.
        if (TextUtils.isEmpty(userId))
            userId = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_user_id", "");

        return userId;
    }

    public void clearUserId()
    {
        // The field is cleared before removeStringList runs on the same key, so the next getUserId
        // goes back to preferences and returns whatever remains there, or an empty string.
        userId = null;
        GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).removeStringList("goat_user_id");
    }

    public void setUserId(String userId)
    {
        this.userId = userId;

        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_user_id", userId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_user_id", userId);
    }

    public void setUserName(String userName) {
        // Writes under goat_user_name, the key that getUserName reloads from when its field is
        // empty.
        this.userName = userName;

        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_user_name", userName))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_user_name", userName);
    }
    // endregion userId

    // region userName
    private String userName;

    public String getUserName()
    {
        // Falls back to the stored value, or an empty string, when the field is null or empty.
        if (TextUtils.isEmpty(userName))
            userName = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_user_name", "");

        return userName;
    }
    // endregion userName

    // region userPassword
    private String userPassword;

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;

        // Persisted under goat_user_password, the key getUserPassword reloads from when its field
        // is empty.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_user_password", userPassword))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_user_password", userPassword);
    }

    public String getUserPassword() {
        if (TextUtils.isEmpty(userPassword))
            userPassword = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_user_password", "");

        return userPassword;
    }
    // endregion userPassword

    // region fbOpenId
    private String fbOpenId;

    public void setFbOpenId(String fbOpenId) {
        this.fbOpenId = fbOpenId;

        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_fb_open_id", fbOpenId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_fb_open_id", fbOpenId);
    }

    public String getFbOpenId() {
        if (TextUtils.isEmpty(fbOpenId))
            fbOpenId = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_fb_open_id", "");

        return fbOpenId;
    }
    // endregion fbOpenId

    // region gpOpenId
    private String gpOpenId;

    public void setGpOpenId(String gpOpenId) {
        this.gpOpenId = gpOpenId;

        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_gp_open_id", gpOpenId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_gp_open_id", gpOpenId);
    }

    public String getGpOpenId() {
        if (TextUtils.isEmpty(gpOpenId))
            gpOpenId = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_gp_open_id", "");

        return gpOpenId;
    }
    // endregion gpOpenId

    // region aliasId
    private int aliasId;

    public void setAliasId(int aliasId) {
        this.aliasId = aliasId;

        // Integers use commitInt with putInt2 as the fallback, matching the string setters.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitInt("goat_alias_id", aliasId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putInt2("goat_alias_id", aliasId);
    }

    public int getAliasId() {
        // 0 counts as unset, so a stored or real alias of 0 leads to a preferences read on every
        // call.
        if (aliasId == 0)
            aliasId = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getIntOrDefault("goat_alias_id", 0);

        return aliasId;
    }
    // endregion alias

    // region server url
    private String customServiceUrl;
    private String rechargeUrl;
    private String xkUrl;

    public String getCustomServiceUrl()
    {
        // Checks the field, then the stored value, then a built-in default. For example,
        // applyServerUrls with no cs_url stores "", so this getter finds an empty field and an
        // empty stored value and returns the default.
        if (TextUtils.isEmpty(customServiceUrl)) {
            String nCustomServiceUrl = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_custom_service_url");
            if (!TextUtils.isEmpty(nCustomServiceUrl))
                customServiceUrl = nCustomServiceUrl;
            else
                customServiceUrl = "https://api.sdk-vendor.example/web/cs";
        }

        return customServiceUrl;
    }

    private void setCustomServiceUrl(String url) {
        this.customServiceUrl = url;
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_custom_service_url", url))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_custom_service_url", url);
    }

    public String getRechargeUrl()
    {
        // Follows the same order as getCustomServiceUrl, with the gt_url value from
        // applyServerUrls as its stored source.
        if (TextUtils.isEmpty(rechargeUrl))  {
            String nRechargeUrl = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_recharge_url");
            if (!TextUtils.isEmpty(nRechargeUrl))
                rechargeUrl = nRechargeUrl;
            else
                rechargeUrl = "https://api.sdk-vendor.example/api/v1/wpay/index";
        }

        return rechargeUrl;
    }

    private void setRechargeUrl(String url) {
        this.rechargeUrl = url;
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_recharge_url", url))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_recharge_url", url);
    }

    public String getXkUrl() {
        // Unlike the other two URLs there is no built-in fallback, so the result is whatever
        // getString gives for goat_xk_url.
        if (TextUtils.isEmpty(xkUrl)) {
            xkUrl = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_xk_url");
        }

        return xkUrl;
    }

    private void setXkUrl(String url) {
        this.xkUrl = url;
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_xk_url", url))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_xk_url", url);
    }

    public void applyServerUrls(final JSONObject data) {
        // Each missing key becomes "" and overwrites the earlier value, which brings back the
        // built-in defaults for the first two URLs. A null data object changes nothing.
        if (data != null) {
            setCustomServiceUrl(data.optString("cs_url", ""));
            setRechargeUrl(data.optString("gt_url", ""));
            setXkUrl(data.optString("xk_url", ""));
        }
    }
    // endregion

    // region DB store History Account data
    public void saveAccountHistory(String account, String pwd) {
        // Nothing is saved for an empty account. For any other account, pwd must be non-null
        // because its bytes are encoded with CryptoUtils.encode before the row is inserted.
        if (!TextUtils.isEmpty(account)) {
            AccountHistory history = new AccountHistory();
            history.setAccount(account);
            history.setPwd(CryptoUtils.encode(pwd.getBytes()));
            AccountHistoryDao.getInstance().insert(history);
        }
    }
    // endregion

    //region userEntity
    public GoatUserEntity parseUserEntity(JSONObject result) {
        // A null result returns null. Missing JSON fields fall back to empty strings, false or 0.
        if (result != null) {
            String nick = result.optString("nick", "");
            String username = result.optString("username", "");
            String userId = result.optString("userId", "");
            String email = result.optString("email", "");
            String avatar = result.optString("avatar", "");
            boolean isNew = result.optBoolean("create", false);
            boolean reset = result.optBoolean("reset", false);
            boolean bound = result.optBoolean("bound", false);
            String token = result.optString("token", "");
            String type = result.optString("userType", "");
            int aliasId = result.optInt("aliasId", 0);
            String timestamp = result.optString("timestamp", "");
            String sign = result.optString("sign", "");

            // The login type and token are saved before the userId check, so a reply without
            // userId still updates both values even though the method returns null.
            if (!TextUtils.isEmpty(type))
                setUserLoginType(type);
            if (!TextUtils.isEmpty(token)) {
                // The stored token gets the "gt " prefix, so a server token "abc" is saved as "gt
                // abc", while the entity keeps the plain "abc".
                String nToken = tokenPrefix + token;
                setUserToken(nToken);
            }

            GoatUserEntity entity = null;
            // The entity, the persisted user id and alias id, and the sync and token-upload calls
            // all depend on a non-empty userId.
            if (!TextUtils.isEmpty(userId)) {
                entity = GoatUserEntity.create(nick, username, userId, email, avatar, isNew, reset, bound, token, type, aliasId);
                entity.setData(result);
                entity.setTimestamp(timestamp);
                entity.setSign(sign);
                setUserId(userId);
                setAliasId(aliasId);
                UserIdSync.sync(userId);
                FirebaseTokenHelper.uploadToken(userId);
            }
            return entity;
        }

        return null;
    }
    //endregion

    //region userLoginType
    private String userLoginType;

    public void setUserLoginType(String type) {
        this.userLoginType = type;
        // Saved under goat_user_login_type, which getUserLoginType reloads through getString
        // rather than getStringOrDefault.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_user_login_type", type))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_user_login_type", type);
    }

    public String getUserLoginType() {
        if (TextUtils.isEmpty(userLoginType))
            userLoginType = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_user_login_type");

        return userLoginType;
    }
    //endregion

    //region userToken
    private String userToken;

    /**
     * Keeps its trailing space, so getUserToken returns a value such as "gt abc".
     */
    private final String tokenPrefix = "gt ";

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_user_token", userToken))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_user_token", userToken);
    }

    public String getUserToken() {
        // Returns the prefixed form that parseUserEntity stored.
        if (TextUtils.isEmpty(userToken))
            userToken = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_user_token");

        return userToken;
    }

    public void clearUserToken()
    {
        // Clears the field first, so the next getUserToken reads preferences after
        // removeStringList has run on the key.
        userToken = null;
        GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).removeStringList("goat_user_token");
    }
    //endregion

    //region firebase instance id to user
    private String firebaseInstanceIdUser = "";

    public void setFirebaseInstanceIdUser(String firebaseInstanceIdUser)
    {
        // Persisted under the goat_firebase_instance_id_user_new key, which the matching getter
        // reloads from.
        this.firebaseInstanceIdUser = firebaseInstanceIdUser;
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_firebase_instance_id_user_new", firebaseInstanceIdUser))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_firebase_instance_id_user_new", firebaseInstanceIdUser);
    }

    public String getFirebaseInstanceIdUser()
    {
        // The field starts as "", and clearing sets it to null. TextUtils.isEmpty is true for
        // both, so either state leads to a preferences read.
        if (TextUtils.isEmpty(firebaseInstanceIdUser))
            firebaseInstanceIdUser = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_firebase_instance_id_user_new");

        return firebaseInstanceIdUser;
    }

    public void clearFirebaseInstanceIdUser()
    {
        firebaseInstanceIdUser = null;
        GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).removeStringList("goat_firebase_instance_id_user_new");
    }
    //endregion

    //region firebase instance id to userId
    private String firebaseInstanceIdUserId = "";

    public void setFirebaseInstanceIdUserId(String firebaseInstanceIdUserId) {
        this.firebaseInstanceIdUserId = firebaseInstanceIdUserId;
        // Persisted under goat_firebase_instance_id_user_id, separate from the key used by
        // setFirebaseInstanceIdUser.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitString("goat_firebase_instance_id_user_id", firebaseInstanceIdUserId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_firebase_instance_id_user_id", firebaseInstanceIdUserId);
    }

    public String getFirebaseInstanceIdUserId() {
        // Both "" and null count as unset here, so a cleared value is reloaded from preferences.
        if (TextUtils.isEmpty(firebaseInstanceIdUserId))
            firebaseInstanceIdUserId = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getString("goat_firebase_instance_id_user_id");

        return firebaseInstanceIdUserId;
    }

    public void clearFirebaseInstanceIdUserId() {
        firebaseInstanceIdUserId = null;
        GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).removeStringList("goat_firebase_instance_id_user_id");
    }
    //endregion

    //region role, server
    public void saveRoleInfo(GoatTrackingEventEntity event) {
        // Numbers are turned into text by concatenation, so level 12 is stored as "12". Each
        // setter skips empty input, so a null role name keeps the previously stored name.
        setRoleId(event.getRoleID());
        setRoleName(event.getRoleName());
        setRoleLevel(event.getRoleLevel() + "");
        setServerId(event.getServerID() + "");
        setServerName(event.getServerName());
    }

    public void saveRoleInfo(String roleId, String roleName, int roleLevel, int severId, String severName) {
        setRoleId(roleId);
        setRoleName(roleName);
        // Numeric values are never empty once turned into text, so a level or server id of 0 is
        // stored as "0".
        setRoleLevel(roleLevel + "");
        setServerId(severId + "");
        setServerName(severName);
    }

    public void setRoleId(String roleId)
    {
        // Writes only through putString2 with no commit attempt and no field. An empty roleId
        // leaves the old value.
        if (!TextUtils.isEmpty(roleId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_role_id", roleId);
    }

    public String getRoleId()
    {
        // Read straight from preferences on every call, with "" when nothing is stored.
        return GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_role_id", "");
    }

    public void setRoleName(String roleName)
    {
        if (!TextUtils.isEmpty(roleName))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_role_name", roleName);
    }

    public String getRoleName()
    {
        return GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_role_name", "");
    }

    public void setRoleLevel(String roleLevel)
    {
        if (!TextUtils.isEmpty(roleLevel))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_role_level", roleLevel);
    }

    public String getRoleLevel()
    {
        return GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_role_level", "");
    }

    public void setServerId(String serverId) {
        // Like the other role setters, an empty value is ignored instead of clearing the stored
        // one.
        if (!TextUtils.isEmpty(serverId))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_server_id", serverId);
    }

    public String getServerId()
    {
        return GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_server_id", "");
    }

    public void setServerName(String serverName)
    {
        if (!TextUtils.isEmpty(serverName))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putString2("goat_server_name", serverName);
    }

    public String getServerName()
    {
        return GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getStringOrDefault("goat_server_name", "");
    }
    //endregion

    //region AdjustId
    private String adjustId;
    public String getAdjustId() {
        // Adjust.getAdid can return null or empty before the SDK has an id. That case becomes "",
        // which stays empty and makes Adjust ask again on the next call.
        if (TextUtils.isEmpty(adjustId))
            adjustId = Adjust.getAdid();
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = "";
        }

        return adjustId;
    }

    public boolean hasAdjustId() {
        // Reads only a stored flag, default false, and does not look at the actual Adjust id.
        boolean has = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getBoolean("goat_adjust_id", false);
        return has;
    }

    public void markAdjustId() {
        // Sets the flag to true. No method here ever sets it back to false.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitBoolean("goat_adjust_id", true))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putBoolean2("goat_adjust_id", true);
    }

    public boolean hasAdjustIdNew() {
        // Uses its own key, so it is independent of hasAdjustId and markAdjustId.
        boolean has = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getBoolean("goat_adjust_id_new", false);
        return has;
    }

    public void markAdjustIdNew() {
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitBoolean("goat_adjust_id_new", true))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putBoolean2("goat_adjust_id_new", true);
    }
    //endregion

    //region DeviceUuid
    private String deviceUuid;
    public String getDeviceUuid() {
        // For the one game id matching this literal, UuidStorage is asked on every call and a
        // non-empty answer replaces the cached id.
        if ("10002".equals(GameConfig.getInstance().getGameId())) {
            String efunUUID = UuidStorage.getUuid(GoatSdkManager.getInstance().getContext());
            GoatLog.info("efunUUID: " + efunUUID);
            if (!TextUtils.isEmpty(efunUUID))
                deviceUuid = efunUUID;
        }

        // Otherwise the UUID from ServiceInitializer is converted to a string once and cached in
        // the field for later calls.
        if (TextUtils.isEmpty(deviceUuid)) {
            String goatUUID = ServiceInitializer.getInstance().getUuid().toString();
            GoatLog.info("goatUUID: " + goatUUID);

            deviceUuid = goatUUID;
        }

        return deviceUuid;
    }
    //endregion

    //region advertisingId
    private volatile String advertisingId;
    /**
     * compareAndSet from false to true lets at most one background lookup run at a time. A
     * repeated call during a lookup just returns "".
     */
    private final AtomicBoolean advertisingIdFetching = new AtomicBoolean(false);
    public String getAdvertisingId()
    {
        // While no id is cached, the method returns "" and may start a lookup. For example, the
        // first call returns "" and a later call returns the id that the task stored.
        if (TextUtils.isEmpty(advertisingId))
        {
            // fetched in the background; the value is available on a later call
            if (advertisingIdFetching.compareAndSet(false, true))
            {
                Task.execute(new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        try
                        {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoatSdkManager.getInstance().getContext());
                            if(null != adInfo)
                            {
                                // An empty id from the advertising client is not stored, so the
                                // next call starts a new lookup.
                                if(!TextUtils.isEmpty(adInfo.getId()))
                                    setAdvertisingId(adInfo.getId());
                            }
                        } finally
                        {
                            // Resetting the flag in finally means a failed lookup still allows a
                            // later call to try again.
                            advertisingIdFetching.set(false);
                        }
                        return null;
                    }
                });
            }

            return "";
        }

        return advertisingId;
    }

    public void setAdvertisingId(String adid)
    {
        // advertisingId is volatile, so a value written by the background task is seen by calls on
        // other threads.
        advertisingId = adid;
    }
    //endregion

    //region Purchase is firstSuccess
    public boolean isFirstPay() {
        // Reads a stored flag, default false, and false means no successful first payment has been
        // marked yet.
        boolean has = GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).getBoolean("goat_first_pay", false);
        return has;
    }

    public void markFirstPay() {
        // Sets the flag to true. This class has no method that resets it.
        if (!GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).commitBoolean("goat_first_pay", true))
            GoatPreferences.getInstance(GoatSdkManager.getInstance().getContext()).putBoolean2("goat_first_pay", true);
    }
    //endregion Purchase is firstSuccess
}

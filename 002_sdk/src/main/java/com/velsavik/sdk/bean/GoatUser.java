/*
 * Holds a user account's data: ids, names, avatar, email, token, sign, flags for adult,
 * authentication, binding, creation and reset, a bind list and an EfunUser object. Gson fills five
 * fields through SerializedName keys and the rest through its field naming policy, which by
 * default uses the Java names. Only getToken transforms a value; every other accessor stores or
 * returns the field as is.
 */
package com.velsavik.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GoatUser {
    /**
     * aliasId is an int that is 0 when absent, while userId, unionId and openId are Strings.
     */
    protected int aliasId;
    protected String avatar;
    /**
     * getBindList returns this same array, so a caller that changes its elements changes this
     * object's list. It is null when the key is absent.
     */
    @SerializedName("bind_list")
    protected String[] bindList;
    protected boolean bound;
    protected boolean create;
    /**
     * efunId and efunUser are filled separately, and nothing here keeps them in agreement.
     */
    @SerializedName("efun_user_id")
    protected String efunId;
    protected EfunUser efunUser;
    protected String email;
    protected String info;
    /**
     * The field is named isAdult, but the setter is setAdult and the getter isAdult(). Gson reads
     * the is_adult key directly into the field and bypasses both.
     */
    @SerializedName("is_adult")
    protected boolean isAdult;
    @SerializedName("is_authentication")
    protected boolean isAuthentication;
    protected String nick;
    protected String openId;
    protected String partnerPlatform;
    @SerializedName("reg_time")
    protected String regTime;
    protected boolean reset;
    protected String sign;
    /**
     * Kept as a String here, unlike the long timestamp in GoatCfg.
     */
    protected String timestamp;
    /**
     * Holds the raw token. Gson reads and writes this field directly, so serialized output carries
     * no prefix even though getToken adds one.
     */
    protected String token;
    protected String unionId;
    protected String userId;
    protected String userType;
    protected String username;

    public GoatUser() {
    }

    public int getAliasId() {
        return this.aliasId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String[] getBindList() {
        return this.bindList;
    }

    public String getEfunId() {
        return this.efunId;
    }

    public EfunUser getEfunUser() {
        return this.efunUser;
    }

    public String getEmail() {
        return this.email;
    }

    public String getInfo() {
        return this.info;
    }

    public String getNick() {
        return this.nick;
    }

    public String getOpenId() {
        return this.openId;
    }

    public String getPartnerPlatform() {
        return this.partnerPlatform;
    }

    public String getRegTime() {
        return this.regTime;
    }

    public String getSign() {
        return this.sign;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    // Non-empty tokens are returned with the "gt " scheme prefix.
    public String getToken() {
        // TextUtils.isEmpty is true for both null and "", so those come back unchanged rather than
        // as "gt " or "gt null".
        if (TextUtils.isEmpty(this.token)) {
            return this.token;
        }
        // Example: token "abc" yields "gt abc". Passing that result to setToken stores it with the
        // prefix, so a later getToken returns "gt gt abc".
        StringBuilder builder = new StringBuilder();
        builder.append("gt ");
        builder.append(this.token);
        return builder.toString();
    }

    public String getUnionId() {
        return this.unionId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserType() {
        return this.userType;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isAdult() {
        return this.isAdult;
    }

    public boolean isAuthentication() {
        return this.isAuthentication;
    }

    public boolean isBound() {
        return this.bound;
    }

    public boolean isCreate() {
        return this.create;
    }

    public boolean isReset() {
        return this.reset;
    }

    public void setAdult(boolean isAdult) {
        this.isAdult = isAdult;
    }

    public void setAliasId(int aliasId) {
        this.aliasId = aliasId;
    }

    public void setAuthentication(boolean isAuthentication) {
        this.isAuthentication = isAuthentication;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindList(String[] bindList) {
        this.bindList = bindList;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setEfunId(String efunId) {
        this.efunId = efunId;
    }

    public void setEfunUser(EfunUser efunUser) {
        this.efunUser = efunUser;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPartnerPlatform(String partnerPlatform) {
        this.partnerPlatform = partnerPlatform;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Mutable holder of a game role's profile: ids and names for role, server and party, levels,
 * gender, balance, creation time, an extension string and an entry type. Setters store values as
 * given and getters return them, with no validation or derived state.
 */
package com.velsavik.sdk.bean;

public class GoatRole {
    /**
     * These are compile-time constants, so code compiled against them holds the numbers
     * themselves, and changing one needs its callers recompiled. The class never reads them, and
     * nothing ties goatEnterType to this set.
     */
    public static final int TYPE_CREATE_ROLE = 10002;
    public static final int TYPE_ENTER_GAME = 10003;
    public static final int TYPE_LEVEL_UP = 10004;
    public static final int TYPE_SELECT_SERVER = 10001;
    /**
     * Separate from the TYPE_CREATE_ROLE constant: setting goatEnterType to that value does not
     * change this flag, and setting the flag does not change goatEnterType.
     */
    protected boolean create;
    /**
     * Kept as a String while the levels are int, so the balance is never parsed here.
     */
    protected String goatBalance;
    /**
     * A long that is 0 when unset; this class fixes no unit for it.
     */
    protected long goatCreateTime;
    protected int goatEnterType;
    protected String goatExt;
    protected int goatGender;
    protected String goatPartyId;
    protected String goatPartyName;
    protected String goatRoleId;
    /**
     * An int with no bounds check, so a zero or negative level is stored as given; goatVipLevel
     * works the same way.
     */
    protected int goatRoleLevel;
    protected String goatRoleName;
    protected String goatServerId;
    protected String goatServerName;
    protected int goatVipLevel;

    public GoatRole() {
    }

    public String getGoatBalance() {
        return this.goatBalance;
    }

    public long getGoatCreateTime() {
        return this.goatCreateTime;
    }

    public int getGoatEnterType() {
        return this.goatEnterType;
    }

    public String getGoatExt() {
        return this.goatExt;
    }

    public int getGoatGender() {
        return this.goatGender;
    }

    public String getGoatPartyId() {
        return this.goatPartyId;
    }

    public String getGoatPartyName() {
        return this.goatPartyName;
    }

    public String getGoatRoleId() {
        return this.goatRoleId;
    }

    public int getGoatRoleLevel() {
        return this.goatRoleLevel;
    }

    public String getGoatRoleName() {
        return this.goatRoleName;
    }

    public String getGoatServerId() {
        return this.goatServerId;
    }

    public String getGoatServerName() {
        return this.goatServerName;
    }

    public int getGoatVipLevel() {
        return this.goatVipLevel;
    }

    public boolean isCreate() {
        return this.create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setGoatBalance(String goatBalance) {
        this.goatBalance = goatBalance;
    }

    public void setGoatCreateTime(long goatCreateTime) {
        this.goatCreateTime = goatCreateTime;
    }

    public void setGoatEnterType(int goatEnterType) {
        this.goatEnterType = goatEnterType;
    }

    public void setGoatExt(String goatExt) {
        this.goatExt = goatExt;
    }

    public void setGoatGender(int goatGender) {
        this.goatGender = goatGender;
    }

    public void setGoatPartyId(String goatPartyId) {
        this.goatPartyId = goatPartyId;
    }

    public void setGoatPartyName(String goatPartyName) {
        this.goatPartyName = goatPartyName;
    }

    public void setGoatRoleId(String goatRoleId) {
        this.goatRoleId = goatRoleId;
    }

    public void setGoatRoleLevel(int goatRoleLevel) {
        this.goatRoleLevel = goatRoleLevel;
    }

    public void setGoatRoleName(String goatRoleName) {
        this.goatRoleName = goatRoleName;
    }

    public void setGoatServerId(String goatServerId) {
        this.goatServerId = goatServerId;
    }

    public void setGoatServerName(String goatServerName) {
        this.goatServerName = goatServerName;
    }

    public void setGoatVipLevel(int goatVipLevel) {
        this.goatVipLevel = goatVipLevel;
    }
}

/*
 * Holds configuration values read from JSON through Gson, whose SerializedName annotations tie
 * each field to a snake_case key. Fields are set by Gson or the setters and read back through
 * getters, with no checks or derived values.
 */
package com.velsavik.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class GoatCfg {
    @SerializedName("cs_url")
    private String csUrl;
    @SerializedName("game_url")
    private String gameUrl;
    @SerializedName("gt_url")
    private String gtUrl;
    @SerializedName("privacy_agreement_url")
    private String privacyAgreementUrl;
    /**
     * The JSON key is service_agreement_url, while the Java field and its accessors use
     * teamOfServiceUrl; the field can be renamed freely, but the annotation's key must keep
     * matching the incoming JSON.
     */
    @SerializedName("service_agreement_url")
    private String teamOfServiceUrl;
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * Gson builds instances through the no-arg constructor, so when upload_track_event is absent
     * this stays false.
     */
    @SerializedName("upload_track_event")
    private boolean tracking = false;
    @SerializedName("xk_url")
    private String xkUrl;
    /**
     * Public with no accessors; it keeps its initial value "o" unless the JSON carries a payload
     * key or code assigns it directly.
     */
    @SerializedName("payload")
    public String payload = "o";

    public GoatCfg() {
    }

    public String getCsUrl() {
        return this.csUrl;
    }

    public String getGameUrl() {
        return this.gameUrl;
    }

    public String getGtUrl() {
        return this.gtUrl;
    }

    public String getPrivacyAgreementUrl() {
        return this.privacyAgreementUrl;
    }

    public String getTeamOfServiceUrl() {
        return this.teamOfServiceUrl;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getXkUrl() {
        return this.xkUrl;
    }

    public boolean isTracking() {
        return this.tracking;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }
}

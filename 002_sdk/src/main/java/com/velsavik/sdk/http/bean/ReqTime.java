/*
 * Plain data holder for a set of URLs and a timestamp. Each field carries a SerializedName annotation whose
 * snake_case key differs from the field name, so searching the code by key and by field name gives
 * different results.
 */
package com.velsavik.sdk.http.bean;

import com.google.gson.annotations.SerializedName;

public class ReqTime {

    @SerializedName("game_url")
    private String gameUrl;
    @SerializedName("gt_url")
    private String gtUrl;
    @SerializedName("xk_url")
    private String xkUrl;
    @SerializedName("cs_url")
    private String csUrl;
    /**
     * Primitive long, so it reads 0 rather than null when never set.
     */
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * The key here is service_agreement_url, while the field and its accessors are named
     * teamOfServiceUrl. Use the key string when tracing where this value comes from.
     */
    @SerializedName("service_agreement_url")
    private String teamOfServiceUrl;
    @SerializedName("privacy_agreement_url")
    private String privacyAgreementUrl;

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }

    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }
}

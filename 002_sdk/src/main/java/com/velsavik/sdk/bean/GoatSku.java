/*
 * Describes one purchasable product: id, type, title, description, icon, displayed price strings
 * and long amount fields for the normal, original and introductory price, plus subscription and
 * trial periods. Each field is set independently through its setter and read back unchanged, and
 * toString joins them into one line. Nothing keeps the text prices and the long amounts in step,
 * so whoever fills an instance must set both.
 */
package com.velsavik.sdk.bean;

public class GoatSku {
    protected String description;
    /**
     * freeTrialPeriod, introductoryPricePeriod and subscriptionPeriod are kept as raw Strings and
     * never parsed here, so their format is whatever the caller supplies.
     */
    protected String freeTrialPeriod;
    protected String iconUrl;
    protected String introductoryPrice;
    /**
     * Held as a long, unlike the String introductoryPrice, so a caller filling both must keep them
     * consistent itself. A value of 0 cannot be told apart from unset.
     */
    protected long introductoryPriceAmountMicros;
    protected int introductoryPriceCycles;
    protected String introductoryPricePeriod;
    /**
     * A further price string beside price and originalPrice, and the only field that toString
     * leaves out.
     */
    protected String localPrice;
    /**
     * Stored as one String; nothing here parses it or checks that it agrees with the other fields.
     */
    protected String originalJson;
    protected String originalPrice;
    protected long originalPriceAmountMicros;
    protected String price;
    /**
     * Pairs with price and priceCurrencyCode, but the three are set by separate calls, so an
     * instance can hold a mismatched set.
     */
    protected long priceAmountMicros;
    protected String priceCurrencyCode;
    protected String sku;
    protected String subscriptionPeriod;
    protected String title;
    protected String type;

    public GoatSku() {
    }

    public String getDescription() {
        return this.description;
    }

    public String getFreeTrialPeriod() {
        return this.freeTrialPeriod;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getIntroductoryPrice() {
        return this.introductoryPrice;
    }

    public long getIntroductoryPriceAmountMicros() {
        return this.introductoryPriceAmountMicros;
    }

    public int getIntroductoryPriceCycles() {
        return this.introductoryPriceCycles;
    }

    public String getIntroductoryPricePeriod() {
        return this.introductoryPricePeriod;
    }

    public String getLocalPrice() {
        return this.localPrice;
    }

    public String getOriginalJson() {
        return this.originalJson;
    }

    public String getOriginalPrice() {
        return this.originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return this.originalPriceAmountMicros;
    }

    public String getPrice() {
        return this.price;
    }

    public long getPriceAmountMicros() {
        return this.priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public String getSku() {
        return this.sku;
    }

    public String getSubscriptionPeriod() {
        return this.subscriptionPeriod;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIntroductoryPrice(String introductoryPrice) {
        this.introductoryPrice = introductoryPrice;
    }

    public void setIntroductoryPriceAmountMicros(long introductoryPriceAmountMicros) {
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
    }

    public void setIntroductoryPriceCycles(int introductoryPriceCycles) {
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    public void setIntroductoryPricePeriod(String introductoryPricePeriod) {
        this.introductoryPricePeriod = introductoryPricePeriod;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds the text by plain concatenation, so a null String shows as the word null inside
     * quotes, e.g. sku='null', and unset long or int fields show 0. The field order differs from
     * the declarations (introductoryPriceAmountMicros comes before introductoryPrice, type before
     * title). originalJson is printed whole, so the output can be long.
     */
    public String toString() {
        return "GoatSku{description='" + this.description + "', freeTrialPeriod='" + this.freeTrialPeriod + "', introductoryPriceAmountMicros=" + this.introductoryPriceAmountMicros + ", introductoryPrice='" + this.introductoryPrice + "', iconUrl='" + this.iconUrl + "', introductoryPriceCycles=" + this.introductoryPriceCycles + ", introductoryPricePeriod='" + this.introductoryPricePeriod + "', originalJson='" + this.originalJson + "', originalPrice='" + this.originalPrice + "', originalPriceAmountMicros=" + this.originalPriceAmountMicros + ", price='" + this.price + "', priceAmountMicros=" + this.priceAmountMicros + ", priceCurrencyCode='" + this.priceCurrencyCode + "', sku='" + this.sku + "', subscriptionPeriod='" + this.subscriptionPeriod + "', type='" + this.type + "', title='" + this.title + "'}";
    }
}

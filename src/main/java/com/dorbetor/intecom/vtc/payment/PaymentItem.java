/*
 * Holds the description and pricing of one purchasable package as a plain mutable bean: each field
 * is written by its setter and read back by its getter with no checks or conversions, so nulls and
 * negative numbers are kept as given. It implements Serializable so an instance can be written
 * with Java serialization, for example into a Bundle or Intent extra.
 */
package com.dorbetor.intecom.vtc.payment;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes older serialized copies unreadable.
 */
public class PaymentItem implements Serializable {
    /**
     * String fields stay null and int fields stay 0 until their setter is called, so readers must
     * handle an item that was only partly filled.
     */
    private String key;
    private String name;
    private String description;
    private String content;
    private String promotionalText;
    private int promotion;
    private String imageUrl;
    /**
     * Prices and totals for several currencies sit side by side as separate ints; nothing here
     * keeps them consistent with one another or with currency and moneyScale.
     */
    private int priceUsd;
    private int totalGold;
    private int priceVnd;
    private int priceGold;
    private int priceVcoin;
    private int totalVcoin;
    private String currency;
    private int moneyScale;
    /**
     * Stored and returned verbatim; no lookup or matching happens in this class.
     */
    private String mappingKeyGoogle;
    private int packageType;
    private int  packagePaymentType;

    /**
     * Setters take the value as is; a null or empty string replaces the earlier value.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPromotionalText(String promotionalText) {
        this.promotionalText = promotionalText;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPriceUsd(int priceUsd) {
        this.priceUsd = priceUsd;
    }

    public void setTotalGold(int totalGold) {
        this.totalGold = totalGold;
    }

    public void setPriceVnd(int priceVnd) {
        this.priceVnd = priceVnd;
    }

    public void setPriceGold(int priceGold) {
        this.priceGold = priceGold;
    }

    public void setPriceVcoin(int priceVcoin) {
        this.priceVcoin = priceVcoin;
    }

    public void setTotalVcoin(int totalVcoin) {
        this.totalVcoin = totalVcoin;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMoneyScale(int moneyScale) {
        this.moneyScale = moneyScale;
    }

    public void setMappingKeyGoogle(String mappingKeyGoogle) {
        this.mappingKeyGoogle = mappingKeyGoogle;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setPackagePaymentType(int packagePaymentType) {
        this.packagePaymentType = packagePaymentType;
    }

    public String getContent() {
        return content;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public String getMappingKeyGoogle() {
        return mappingKeyGoogle;
    }

    public int getMoneyScale() {
        return moneyScale;
    }

    public String getName() {
        return name;
    }

    public int getPackagePaymentType() {
        return packagePaymentType;
    }

    public int getPackageType() {
        return packageType;
    }

    public int getPriceGold() {
        return priceGold;
    }

    public int getPriceUsd() {
        return priceUsd;
    }

    public int getPriceVcoin() {
        return priceVcoin;
    }

    public int getPriceVnd() {
        return priceVnd;
    }

    public int getPromotion() {
        return promotion;
    }

    public String getPromotionalText() {
        return promotionalText;
    }

    public int getTotalGold() {
        return totalGold;
    }

    public int getTotalVcoin() {
        return totalVcoin;
    }
}

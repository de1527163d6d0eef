/*
 * Describes one purchasable VIP plan with its name, keys, prices, state text, selection marker and
 * status. Every field is a plain getter and setter pair except getAccName, which falls back to
 * productName when accName is empty. Prices and day counts are kept as Strings, so this class does
 * no arithmetic or parsing on them.
 */
package com.melrivel.wallpager.loginAndVip.model;

import android.text.TextUtils;

public class VipGoodsModel {
    /**
     * Fixed labels for four plan lengths; no method in this class reads them.
     */
    public final static String MONTH_VIP = "月度会员";//月会员
    public final static String QUARTER_VIP = "季度会员";//季会员
    public final static String YEAR_VIP = "年度会员";//年会员
    public final static String FOREVER_VIP = "永久会员";//永久会员

    /**
     * An int that is 0 until setIsSelect runs; nothing in this class changes it on its own.
     */
    private int isSelect;

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    private String accName;
    private String key;
    private String accNum;
    private String productName;
    private String productKey;
    /**
     * Both prices are text as received, with no parsing, so the original and sale price are never
     * compared here.
     */
    private String productOriginalPrice;
    private String productPrice;
    private String productState;
    private String paperWork;
    private String appName;
    /**
     * An int status that defaults to 0, separate from the String productState below.
     */
    private int status;
    /**
     * The day count is a String, not a number.
     */
    private String cardDayNum;

    public String getAccName() {
        // TextUtils.isEmpty is true for both null and "", so a missing or blank accName yields
        // productName instead. For example, accName "" and productName "Gold" returns "Gold". If
        // productName is null too, null is returned.
        if(TextUtils.isEmpty(accName)){
            return productName;
        }
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAccNum() {
        return accNum;
    }

    public void setAccNum(String accNum) {
        this.accNum = accNum;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public void setPaperWork(String paperWork) {
        this.paperWork = paperWork;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public String getCardDayNum() {
        return cardDayNum;
    }

    public void setCardDayNum(String cardDayNum) {
        this.cardDayNum = cardDayNum;
    }
}

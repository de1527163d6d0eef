/*
 * Holds a VIP plan response: a code and message, three integer switches (isWechatAppPay,
 * isAliAppPay, isOpen) that start at 0, and the list of VipGoodsModel plans in obj. It has only
 * plain accessors, and getObj returns the stored list itself rather than a copy.
 */
package com.melrivel.wallpager.loginAndVip.model;

import java.util.List;

public class VipConfigModel {

    private String msg;
    private int code;
    /**
     * Like isAliAppPay and isOpen below, this is 0 unless a setter changes it.
     */
    private int isWechatAppPay = 0;

    public int getIsWechatAppPay() {
        return isWechatAppPay;
    }

    public void setIsWechatAppPay(int isWechatAppPay) {
        this.isWechatAppPay = isWechatAppPay;
    }

    public int getIsAliAppPay() {
        return isAliAppPay;
    }

    public void setIsAliAppPay(int isAliAppPay) {
        this.isAliAppPay = isAliAppPay;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Declaring these fields below their accessors changes nothing: the accessors are methods, and
     * both fields still begin at 0 before any setter runs.
     */
    private int isAliAppPay = 0;
    private int isOpen = 0;


    private List<VipGoodsModel> obj;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }

    public void setObj(List<VipGoodsModel> obj) {
        this.obj = obj;
    }


}

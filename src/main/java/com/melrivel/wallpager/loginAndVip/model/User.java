/*
 * Holds one user account record as plain fields with getters and setters and no logic. Nearly
 * every field is a String, including the verification markers, dates and VIP counts, so no setter
 * parses, checks or converts anything. Only isVip is an int and openVipFaild a boolean. Each
 * getter returns exactly what its setter last stored, or the Java default when it was never set.
 */
package com.melrivel.wallpager.loginAndVip.model;

public class User {

    /**
     * Defaults to false until setOpenVipFaild is called; it stays apart from the String fields and
     * is read through isOpenVipFaild.
     */
    private boolean openVipFaild;

    private String id;
    private String username;
    private String appid;
    private String nickName;
    private String mobilePhoneNumber;
    private String email;
    /**
     * Both verification fields are Strings, not booleans, so a caller must compare the text
     * itself.
     */
    private String emailVerified;
    private String mobilePhoneNumberVerified;
    private String loginType;
    private String isOldUser;
    /**
     * The only int among the account fields; it reads 0 until setIsVip runs, and getIsVip returns
     * the raw number with no mapping to true or false.
     */
    private int isVip;
    private String vipType;
    /**
     * vipTimes, vipDay and vipDeadline are kept as text, so day counts and deadlines have to be
     * parsed by whoever reads them.
     */
    private String vipTimes;
    private String vipDay;
    private String vipDeadline;
    private String fromType;
    private String orderNo;
    private String remark;
    /**
     * Both dates are stored as plain text with no format check.
     */
    private String createDate;
    private String updateDate;
    private String state;
    /**
     * Stored and returned unchanged, with no processing in this class.
     */
    private String password;

    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getId() {
        return id;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    /**
     * Named getIsVip rather than isVip because the field is an int; only the boolean openVipFaild
     * uses an is-prefixed getter.
     */
    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipTimes() {
        return vipTimes;
    }

    public String getVipType() {
        return vipType;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipTimes(String vipTimes) {
        this.vipTimes = vipTimes;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    /**
     * JavaBean-style boolean getter. It returns false for any user that never had
     * setOpenVipFaild(true) called.
     */
    public boolean isOpenVipFaild() {
        return openVipFaild;
    }
}

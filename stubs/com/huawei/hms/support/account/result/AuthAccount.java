// Stand-in for the Huawei HMS signed-in account (com.huawei.hms.support.account.result.AuthAccount); never produced here.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String displayName;
    private String openId;

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }
}

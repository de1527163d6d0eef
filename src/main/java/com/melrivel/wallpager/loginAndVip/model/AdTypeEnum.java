/*
 * Lists three ad types, each holding its numeric code (1001 to 1003) in adType.
 */
package com.melrivel.wallpager.loginAndVip.model;

public enum AdTypeEnum {

    AD_TYPE_BANNER1(1001),AD_TYPE_BANNER2(1002),AD_TYPE_DRAW_FEED(1003);

    public int adType;

    AdTypeEnum(int adType) {
        this.adType = adType;
    }
}

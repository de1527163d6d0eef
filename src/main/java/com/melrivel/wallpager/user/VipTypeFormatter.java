/*
 * Maps the backend's VIP type code to a display label taken from the VipGoodsModel constants.
 */
package com.melrivel.wallpager.user;

import com.melrivel.wallpager.loginAndVip.model.VipGoodsModel;

/**
 * 会员类型的显示名称
 */
public class VipTypeFormatter {

    /**
     * "0" 为永久会员，其余为对应时长的会员
     */
    public static String format(String vipType) {
        // Null, and any code other than "0" to "3", falls back to the generic label.
        if (vipType == null) {
            return "会员";
        }
        switch (vipType) {
            case "0":
                return VipGoodsModel.FOREVER_VIP;
            case "1":
                return VipGoodsModel.MONTH_VIP;
            case "2":
                return VipGoodsModel.QUARTER_VIP;
            case "3":
                return VipGoodsModel.YEAR_VIP;
            default:
                return "会员";
        }
    }
}

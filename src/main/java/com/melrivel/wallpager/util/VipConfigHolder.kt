/*
 * Holds one process-wide, nullable VIP configuration that any code may read or replace.
 */
package com.melrivel.wallpager.util

import com.melrivel.wallpager.loginAndVip.model.VipConfigModel

/**
 * Description : 提供VIP相关参数变量的全局单例
 */
object VipConfigHolder {

    @JvmStatic
    var vipConfig: VipConfigModel? = null
}

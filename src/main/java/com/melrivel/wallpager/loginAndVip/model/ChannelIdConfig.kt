/*
 * Maps the build's channel string resource to a numeric channel id.
 */
package com.melrivel.wallpager.loginAndVip.model

import com.melrivel.wallpager.App
import com.bz.ziti.diy.R

//华为--8   vivo--9    小米--11    oppo--12    应用宝--13     豌豆荚--14   360--15    百度--16   魅族--17

object ChannelIdConfig {

    private val values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17
    )


    @JvmStatic
    fun getValue(): Int? {
        // Yields null when the channel string matches none of the nine keys.
        return values[App.getContext().getString(R.string.channel)]
    }
}

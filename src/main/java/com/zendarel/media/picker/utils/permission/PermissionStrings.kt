/*
 * Maps each permission name to a Chinese label, falls back to "必要权限" for unknown names, and drops
 * repeats in first-seen order.
 */
package com.zendarel.media.picker.utils.permission

import android.Manifest

/**
 * 把权限名转换成给用户看的中文名称，例如“存储权限、电话权限”
 */
object PermissionStrings {

    private val names = linkedMapOf(
        Manifest.permission.MANAGE_EXTERNAL_STORAGE to "存储权限",
        Manifest.permission.READ_PHONE_STATE to "电话权限",
        Manifest.permission.CALL_PHONE to "电话权限",
        Manifest.permission.USE_SIP to "电话权限",
        Manifest.permission.READ_PHONE_NUMBERS to "电话权限",
        Manifest.permission.ANSWER_PHONE_CALLS to "电话权限",
        Manifest.permission.ADD_VOICEMAIL to "电话权限",
        Manifest.permission.READ_CALL_LOG to "通话记录权限",
        Manifest.permission.WRITE_CALL_LOG to "通话记录权限",
        Manifest.permission.READ_CONTACTS to "通讯录权限"
    )

    fun getPermissionString(permissions: List<String>): String {
        // Example: [READ_PHONE_STATE, CALL_PHONE, CAMERA] maps to 电话权限, 电话权限, 必要权限, and distinct()
        // leaves "电话权限、必要权限". An empty list gives "".
        val list = permissions.map { names[it] ?: "必要权限" }.distinct()
        return list.joinToString("、")
    }
}

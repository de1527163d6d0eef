/*
 * getFirstPath returns "" instead of null when the paths list is empty.
 */
package com.zendarel.media.picker.result

/**
 * 媒体选择结果：isPicker 表示是否选择了媒体，paths 为选中文件的本地路径
 */
class MediaPickerResult(val isPicker: Boolean, val paths: List<String> = emptyList()) {

    fun getFirstPath(): String = paths.firstOrNull() ?: ""
}

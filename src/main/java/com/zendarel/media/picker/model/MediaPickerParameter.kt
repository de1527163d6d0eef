/*
 * Carries a media pick's MIME filter, which matches any type until audio() narrows it, plus its
 * request code; each setter returns this object so calls chain.
 */
package com.zendarel.media.picker.model

/**
 * 媒体选择参数：要选的媒体类型（mimeType）和请求码
 */
class MediaPickerParameter {
    var mimeType: String = "*/*"
    var requestCode: Int = 0

    /**
     * 选择音频
     */
    fun audio(): MediaPickerParameter {
        mimeType = "audio/*"
        return this
    }

    fun requestCode(requestCode: Int): MediaPickerParameter {
        this.requestCode = requestCode
        return this
    }
}

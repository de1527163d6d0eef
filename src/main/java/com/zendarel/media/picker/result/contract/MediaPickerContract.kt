/*
 * Opens the system picker for the parameter's MIME type and turns the chosen URI into a local path
 * that plain file APIs can open. createIntent must run before parseResult, because it stores the
 * context that the copy needs; without it every result counts as a failed pick. A non-OK result, a
 * missing URI or a copy error each yield MediaPickerResult(false).
 */
package com.zendarel.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContract
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult
import java.io.File

/**
 * 通过系统选择器（ACTION_GET_CONTENT）选择媒体文件。
 * 选中的内容复制到应用目录下，结果中给出本地文件路径（MediaPlayer 等可直接使用）。
 */
class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    /**
     * Only createIntent sets this, so a new contract instance that receives a result without
     * having built the intent reports a failed pick.
     */
    private var appContext: Context? = null

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent {
        appContext = context.applicationContext
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input.mimeType)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val uri = intent?.data
        val context = appContext
        if (resultCode != Activity.RESULT_OK || uri == null || context == null) return MediaPickerResult(false)
        val path = copyToLocal(context, uri) ?: return MediaPickerResult(false)
        return MediaPickerResult(true, listOf(path))
    }

    /**
     * file:// 直接返回路径，content:// 复制到 files/media_picker/ 下
     */
    private fun copyToLocal(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return try {
            // This name is used when the provider gives no display name. For example, a last
            // segment of "primary:Music/a.mp3" yields "a.mp3".
            var name = uri.lastPathSegment?.substringAfterLast('/') ?: "media"
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
            }
            val dir = File(context.filesDir, "media_picker")
            dir.mkdirs()
            // Copies with the same name overwrite each other, so picking two different files both
            // called a.mp3 leaves only the newer content.
            val file = File(dir, name)
            // A null stream returns null without an exception, and parseResult reports that as a
            // failed pick.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

/*
 * Applies Tab2Fragment's query results on the UI thread. The strip and keyword lists are replaced,
 * and the album list is rebuilt through refreshAdapter without animation.
 */
package com.melrivel.wallpager.fragment

import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.SeacherModel

class UiUpdateRunnable(
    private val fragment: Tab2Fragment,
    private val data: List<Bizhizj>,
    private val searchWords: List<SeacherModel>,
    private val listAlbum: List<Bizhizj>
) : Runnable {
    override fun run() {
        // 在UI线程上更新UI
        fragment.madapter.setList(data)
        fragment.searchAdapter.setList(searchWords)
        fragment.refreshAdapter(listAlbum, false)
    }
}

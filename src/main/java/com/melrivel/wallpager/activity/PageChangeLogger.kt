/*
 * Writes each page-scroll callback from a banner to the Android log with the position and pixel
 * offset; page selection and scroll-state changes are ignored.
 */
package com.melrivel.wallpager.activity

import android.util.Log
import com.youth.banner.listener.OnPageChangeListener

class PageChangeLogger : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            Log.i("8989", "$position--PageScrolled: $position----$positionOffsetPixels")
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

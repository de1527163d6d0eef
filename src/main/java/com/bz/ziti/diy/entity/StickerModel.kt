/*
 * Builds the sticker list by resolving resource ids by name at runtime, pairing each numbered
 * mipmap sticker with the raw sticker of the same number.
 */
package com.bz.ziti.diy.entity

import com.melrivel.wallpager.App

class StickerModel(val icon: Int, val iconBig: Int) {

    companion object {

        fun load(): ArrayList<StickerModel> {
            val list = ArrayList<StickerModel>()
            // Names use two-digit padding, so i = 7 looks up "ic_sticker07"; getIdentifier returns
            // 0 for a missing name instead of failing.
            for (i in 1..47) {

                val resId = App.getContext().resources
                    .getIdentifier(
                        String.format("ic_sticker%02d", i),
                        "mipmap",
                        App.getContext().packageName
                    )

                val resIdBig = App.getContext().resources
                    .getIdentifier(
                        String.format("ic_sticker_big%02d", i),
                        "raw",
                        App.getContext().packageName
                    )

                list.add(StickerModel(resId, resIdBig))
            }
            return list
        }

    }

}

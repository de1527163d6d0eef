/*
 * A record of a collected item, holding a type, a path and a cover string, that LitePal can store
 * and that can pass between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in the same order. Equality and hashing look only at cover.
 */
package com.melrivel.wallpager.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

@SuppressLint("ParcelCreator")
class CollectionModel() : LitePalSupport(), Parcelable {
    var id = 0L
    var type = ""
    var path = ""
    var cover = ""
    /**
     * Reads id, type, path, cover in the order writeToParcel writes them. A null string becomes
     * "".
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        type = parcel.readString() ?: ""
        path = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
    }


    /**
     * The copy keeps type, path and cover, but its id stays at the default 0.
     */
    fun copyNoId(): CollectionModel {
        val collectionModel = CollectionModel()
        collectionModel.type = type
        collectionModel.path = path
        collectionModel.cover = cover
        return collectionModel
    }


    /**
     * Two models with the same cover are equal even when their id, type or path differ. A subclass
     * instance is never equal, since javaClass must match exactly.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        return if (obj?.javaClass != CollectionModel::class.java) {
            false
        } else cover == (obj as CollectionModel).cover

    }

    /**
     * Built from cover alone, so equal models always hash alike.
     */
    override fun hashCode(): Int {
        return cover.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(type)
        parcel.writeString(path)
        parcel.writeString(cover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CollectionModel> {
        override fun createFromParcel(parcel: Parcel): CollectionModel {
            return CollectionModel(parcel)
        }

        override fun newArray(size: Int): Array<CollectionModel?> {
            return arrayOfNulls(size)
        }
    }
}

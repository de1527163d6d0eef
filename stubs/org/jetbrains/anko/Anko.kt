// Stands for Anko's org.jetbrains.anko commons (Kotlin/anko 0.10.x): Context.startActivity<T>(pairs), Context.toast
// and the TextView.textColor property.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Readable here, whereas Anko's getter is deprecated at error level and throws if reached.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

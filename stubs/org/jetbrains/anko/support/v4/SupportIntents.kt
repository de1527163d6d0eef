// Stands for Anko's org.jetbrains.anko.support.v4 (Kotlin/anko 0.10.x, anko-support-v4-commons), for androidx
// Fragments: Fragment.startActivity<T>(pairs) from the fragment's activity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

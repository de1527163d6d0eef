/*
 * Tests the incoming-call path: PhoneCallService is built and bound through the InCallService
 * interface as telecom binds it, calls are pushed into it as ParcelableCall snapshots, and the
 * CallShowActivity it starts is followed through AppRunner. A proxy IInCallAdapter records every
 * request the app sends back in the telecom list, so assertions compare strings such as "holdCall
 * c1". A security manager installed before each test turns System.exit into an ExitBlocked throw,
 * exits() turns that throw into a Boolean, and the earlier manager is put back after each test.
 * The last test calls PhoneNumberHelper's carrier and place lookups directly.
 */
package com.melrivel.wallpager

import android.Manifest
import android.net.Uri
import android.telecom.Call
import android.content.Intent
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.CallShowActivity
import com.melrivel.wallpager.call.PhoneCallManager
import com.melrivel.wallpager.call.PhoneCallService
import com.melrivel.wallpager.call.PhoneNumberHelper
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.view.CustomVideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.security.Permission
import java.util.Locale

/** The call-show screen, fed by the InCallService, and the number rules it shows. */
@RunWith(RobolectricTestRunner::class)
class CallShowTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /** What the app asked telecom to do, as "answerCall <id>". */
    private val telecom = mutableListOf<String>()

    /**
     * A private type lets exits() tell a blocked exit from any other SecurityException.
     */
    private class ExitBlocked : SecurityException()

    /**
     * The manager in place before the test, put back by allowExit.
     */
    private var securityManager: SecurityManager? = null

    /** The call screen ends the process with System.exit; here that throws ExitBlocked instead. */
    @Before
    fun blockExit() {
        securityManager = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Every permission check passes, so only exit is blocked rather than the access
            // controller's policy applying to everything the test does.
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            // Thrown from inside System.exit, so the caller stops where it exited and the
            // exception travels up through the click or binder call.
            override fun checkExit(status: Int) = throw ExitBlocked()
        })
    }

    @After
    fun allowExit() = System.setSecurityManager(securityManager)

    /** True when [block] ends the app. */
    private fun exits(block: () -> Unit): Boolean = try {
        block()
        false
    } catch (e: Throwable) {
        // Walks the cause chain because the throw may arrive wrapped in another exception; any
        // failure without ExitBlocked in its chain is rethrown as a real failure.
        if (generateSequence(e) { it.cause }.none { it is ExitBlocked }) throw e
        true
    }

    /** The app's InCallService, bound by telecom, which hands it an adapter that records what the app asks. */
    private fun inCallService(): IInCallService {
        // create runs onCreate as the system would before binding.
        val service = Robolectric.buildService(PhoneCallService::class.java).create().get()
        // onBind with the InCallService action gives the binder telecom talks to; asInterface
        // exposes the same calls telecom makes.
        val binder = IInCallService.Stub.asInterface(service.onBind(Intent(InCallService.SERVICE_INTERFACE)))
        // The proxy answers Object methods with fixed values and records every other call as its
        // name and first argument, so a call to answerCall whose first argument is a1 becomes
        // "answerCall a1"; it returns null.
        binder.setInCallAdapter(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, args ->
            when (m.name) {
                "hashCode" -> 0
                "equals" -> false
                "toString" -> "telecom"
                else -> { telecom += "${m.name} ${args?.firstOrNull()}"; null }
            }
        } as IInCallAdapter)
        // The binder hands the adapter over through the main looper, so idling applies it before
        // any call arrives.
        AppRunner.idle()
        return binder
    }

    /** Telecom tells the service of call [id] from [number], new or in a new [state]. */
    private fun telecom(service: IInCallService, id: String, number: String, state: Int, new: Boolean = false) {
        // Each push is a fresh snapshot; the service matches it to earlier ones only by id, and
        // the number becomes a tel: URI handle.
        val call = ParcelableCall.ParcelableCallBuilder().setId(id).setState(state)
            .setHandle(Uri.fromParts("tel", number, null))
            .setChildCallIds(emptyList()).setConferenceableCallIds(emptyList()).setCannedSmsResponses(emptyList())
            .createParcelableCall()
        // new decides whether the service sees a new call or a change to the call with this id;
        // the idle then runs what the binder posted.
        if (new) service.addCall(call) else service.updateCall(call)
        AppRunner.idle()
    }

    @Test
    fun incomingCallShowsTheCallerAndAnswerActsOnIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val show = File(app.filesDir, "show.mp4").apply { writeBytes(ByteArray(16)) }
        // The screen's video comes from showPath in the myShow prefs; the 16 bytes only make the
        // file exist.
        SharedPrefs("myShow").putString2("showPath", show.path)
        val telecomSide = inCallService()
        telecom(telecomSide, "a1", "13800138000", Call.STATE_RINGING, new = true)
        // Opens the screen the service started for the ringing call.
        val screen = AppRunner.follow<CallShowActivity>()
        AppRunner.idle(300)
        assertEquals(show.path, shadowOf(screen.findViewById<CustomVideoView>(R.id.video_view)).videoPath)
        assertEquals("13800138000", screen.findViewById<TextView>(R.id.tv_name).text.toString())
        // Outside a Chinese locale the address joins the English carrier name and the place with a
        // space.
        assertEquals("China Mobile 北京市", screen.findViewById<TextView>(R.id.tv_address).text.toString())

        // Answering ends the process, so the click returns only through exits; the adapter has
        // recorded the answer before that.
        assertTrue(exits { screen.findViewById<TextView>(R.id.qtv_preview2).performClick() })
        assertEquals(listOf("answerCall a1"), telecom)
        assertTrue(screen.isFinishing)
        // telecom ends the call (the screen, were it still there, closes again)
        assertTrue(exits { telecom(telecomSide, "a1", "13800138000", Call.STATE_DISCONNECTED) })
        AppRunner.idle()
        // After the disconnected update the manager no longer tracks a1.
        assertNull(PhoneCallManager.getInstance().findCall("a1"))
    }

    @Test
    fun callStateChanges() {
        val telecomSide = inCallService()
        telecom(telecomSide, "c1", "13012345678", Call.STATE_RINGING, new = true)
        val screen = AppRunner.follow<CallShowActivity>()
        // a second call puts the first on hold and is shown with the first as its waiting call
        telecom(telecomSide, "c2", "18912345678", Call.STATE_RINGING, new = true)
        // Only the hold request for c1 is recorded; the second call is not answered.
        assertEquals(listOf("holdCall c1"), telecom)
        // The screen for c2 is started with the held call's id; nextStarted consumes that intent,
        // so the screen is never opened.
        assertEquals("c1", AppRunner.nextStarted()!!.getStringExtra("extra_sub_call_id"))
        // hang up acts on the screen's call
        assertTrue(exits { screen.findViewById<TextView>(R.id.qtv_preview1).performClick() })
        // last() because the list also holds the earlier holdCall c1.
        assertEquals("disconnectCall c1", telecom.last())
        // any state but ringing closes the screen watching that call, and an ended call is no longer tracked
        assertTrue(exits { telecom(telecomSide, "c1", "13012345678", Call.STATE_DISCONNECTED) })
        AppRunner.idle()
        assertNull(PhoneCallManager.getInstance().findCall("c1"))
        // No opened screen watches c2, so its disconnect needs no exits.
        telecom(telecomSide, "c2", "18912345678", Call.STATE_DISCONNECTED)
        assertNull(PhoneCallManager.getInstance().findCall("c2"))
    }

    @Test
    fun anEndedCallLetsGoOfItsScreen() {
        val telecomSide = inCallService()
        telecom(telecomSide, "r1", "13012345678", Call.STATE_RINGING, new = true)
        AppRunner.follow<CallShowActivity>()
        assertTrue(exits { telecom(telecomSide, "r1", "13012345678", Call.STATE_DISCONNECTED) })
        // a later call under the same id, with no screen of its own yet, does not reach the closed screen
        telecom(telecomSide, "r1", "13012345678", Call.STATE_RINGING, new = true)
        // Only a closed screen could exit on this update, since the new r1 intent was never
        // opened; assertFalse shows the update does not reach it.
        assertFalse(exits { telecom(telecomSide, "r1", "13012345678", Call.STATE_ACTIVE) })
    }

    @Test
    fun numberCarrierAndPlace() {
        // In the default locale carriers are named in English, an unknown prefix gives an empty
        // string, and a number with no carrier still gets a place.
        assertEquals("China Mobile", PhoneNumberHelper.getCarrierName("13800138000"))
        assertEquals("", PhoneNumberHelper.getCarrierName("02088888888"))
        assertEquals("江苏省常州市", PhoneNumberHelper.getLocation("18912345678"))
        assertEquals("广东省广州市", PhoneNumberHelper.getLocation("02088888888"))
        // Locale is JVM-wide, so finally restores it even when an assertion fails, keeping later
        // tests on the earlier default.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.CHINA)
        try {
            // in China the carriers are named in Chinese, and anything else is unknown
            assertEquals("中国联通", PhoneNumberHelper.getCarrierName("13012345678"))
            assertEquals("中国电信", PhoneNumberHelper.getCarrierName("18912345678"))
            assertEquals("未知", PhoneNumberHelper.getCarrierName("02088888888"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}

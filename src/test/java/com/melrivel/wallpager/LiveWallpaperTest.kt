/*
 * Checks that the video wallpaper engine opens the file stored through setWallpaper and that its
 * visibility drives the media player. The test writes a small file, stores its path, captures
 * every player the shadow factory creates, and then drives the engine in the order the system
 * would: create, surface created, visible, then hidden.
 */
package com.melrivel.wallpager

import android.media.MediaPlayer
import androidx.test.core.app.ApplicationProvider
import com.dingmouren.videowallpaper.VideoWallpaper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The live-wallpaper engine plays the stored video. */
@RunWith(RobolectricTestRunner::class)
class LiveWallpaperTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun engineStartsOnTheStoredVideo() {
        val video = File(app.filesDir, "live.mp4").apply { writeBytes(ByteArray(16)) }
        // the detail screen stores the video (WallpaperActionsTest: and opens the preview); the system runs the engine
        VideoWallpaper().setWallpaper(app, video.path)
        val players = mutableListOf<MediaPlayer>()
        // The listener must be in place before the engine is built. That way players.single() sees
        // exactly the one player the engine made, and none or a second one fails the test.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Every data source gets media info with a 1000 ms duration, so the shadow player has
        // something to report for whatever path the engine sets.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val engine = Robolectric.buildService(VideoWallpaper::class.java).create().get().onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        // Runs the work the engine posted in reaction to the surface before the player is
        // inspected.
        AppRunner.idle()
        val player = shadowOf(players.single())
        assertEquals(DataSource.toDataSource(video.path), player.dataSource)
        engine.onVisibilityChanged(true)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        engine.onVisibilityChanged(false)
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
    }
}

/*
 * Drives MakeActivity under Robolectric with native graphics, so bitmaps hold real pixels and
 * tests can compare colours. Each test opens the editor with a type, waits for its picture, and
 * works the RecyclerView of the panel fragment on show. That list is measured and laid out by hand
 * so its rows exist to tap. An in-memory ContentProvider under MediaStore's authority serves the
 * image table the picker lists. Saves are read back from the result intent, the image folder and
 * the media scanner's shadow.
 */
package com.melrivel.wallpager

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.MakeActivity
import com.bz.ziti.diy.activity.PicturePickerActivity
import com.bz.ziti.diy.activity.wallpaper.PreviewActivity
import com.bz.ziti.diy.fragment.BackgroundFragment
import com.bz.ziti.diy.fragment.FilterFragment
import com.bz.ziti.diy.fragment.StickerFragment
import com.bz.ziti.diy.fragment.TemplateFragment
import com.bz.ziti.diy.util.PictureUtils
import com.bz.ziti.diy.view.sticker.StickerView
import com.chad.library.adapter.base.BaseQuickAdapter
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The make editor (MakeActivity as the diy shell's 图标 tab opens it, types 0-4), its panels, picker, preview and save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MakeEditorTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val grey = Color.rgb(200, 200, 200) // ic_main1_default

    @Before
    fun setUp() {
        AppRunner.startBackend()
        // Cleared so a picture held from an earlier test is not reused.
        PictureUtils.picture = null
    }

    @After
    fun tearDown() = BackendServer.stop()

    /**
     * Opens the editor with the given type and waits until iv_make1 shows a bitmap; every test
     * relies on this wait.
     */
    private fun make(type: Int): MakeActivity =
        AppRunner.open<MakeActivity>(Intent(app, MakeActivity::class.java).putExtra("type", type)).also { AppRunner.waitFor("the picture") { picture(it) != null } }

    /** What the picture shows (null while it loads). */
    private fun picture(make: MakeActivity) = (make.findViewById<ImageView>(R.id.iv_make1).drawable as BitmapDrawable?)?.bitmap

    /**
     * Samples the centre pixel; for a 60 by 90 picture that is (30, 45).
     */
    private fun middle(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    /**
     * Calls the activity's onBtnClick handler directly with the view, instead of clicking the
     * view.
     */
    private fun click(make: MakeActivity, id: Int) = make.onBtnClick(make.findViewById(id))

    /** The panel on show. */
    private fun panelView(make: MakeActivity, cls: Class<out Fragment>) =
        make.supportFragmentManager.fragments.single { cls.isInstance(it) && it.isVisible }.requireView()

    /** The list of the panel on show, laid out. */
    private fun panel(make: MakeActivity, cls: Class<out Fragment>) = layOut(panelView(make, cls).findViewById(R.id.rv_make_panel))

    private fun layOut(list: RecyclerView) = list.apply {
        // RecyclerView creates view holders only after layout; without it,
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun tap(list: RecyclerView, position: Int) {
        // The position must be among the laid-out rows, otherwise the !! fails.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppRunner.idle(300)
    }

    private fun closePanel(make: MakeActivity, cls: Class<out Fragment>) =
        panelView(make, cls).findViewById<View>(R.id.tv_make_panel_close).performClick()

    private fun decode(path: String) = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /**
     * Lists app.imagePath. listFiles returns null for a missing folder, and the !! then fails.
     */
    private fun saved() = File(app.imagePath).listFiles()!!.toList()

    @Test
    fun backgroundPanelOpensATypesTemplatesWhichSetThePicturesBackground() {
        val make = make(1)
        // Type 1 opens with the template area shown and the operation bar hidden, and closing the
        // template panel swaps them back.
        assertEquals(View.GONE, make.findViewById<View>(R.id.ll_make_op).visibility)
        assertEquals(View.VISIBLE, make.findViewById<View>(R.id.fl_make_model).visibility)
        val types = panel(make, BackgroundFragment::class.java)
        // Each type row is a TextView holding the type's name.
        assertEquals(listOf("简约", "清新"), (0..1).map { (types.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() })
        tap(types, 1)

        val templates = panel(make, TemplateFragment::class.java)
        // The adapter's data are asset paths of the chosen type's templates.
        assertEquals(listOf("make/fresh/1.png", "make/fresh/2.png"), (templates.adapter as BaseQuickAdapter<*, *>).data)
        tap(templates, 1)
        // The centre colour of the shown picture confirms the second template was applied.
        AppRunner.waitFor("the template picture") { picture(make)?.let { middle(it) } == Color.rgb(170, 200, 250) }
        closePanel(make, TemplateFragment::class.java)
        assertEquals(View.GONE, make.findViewById<View>(R.id.fl_make_model).visibility)
        assertEquals(View.VISIBLE, make.findViewById<View>(R.id.ll_make_op).visibility)
    }

    @Test
    fun filterPanelLaysAnOverlayOnThePictureAndTheFirstTakesItOff() {
        val make = make(2)
        val overlay = make.findViewById<ImageView>(R.id.iv_make2)
        val filters = panel(make, FilterFragment::class.java)
        // There are four filters: position 2 shows ic_make_filter2 on the overlay, and position 0
        // hides the overlay again.
        assertEquals(4, filters.adapter!!.itemCount)
        tap(filters, 2)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertTrue((overlay.drawable as BitmapDrawable).bitmap.sameAs(BitmapFactory.decodeResource(app.resources, R.mipmap.ic_make_filter2)))
        tap(filters, 0)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun stickerPanelAddsStickersThatCanBeDragged() {
        val make = make(4)
        val canvas = make.findViewById<StickerView>(R.id.sticker_view)
        // isNoneSticker is true while no sticker is placed.
        assertTrue(canvas.isNoneSticker)
        val stickers = panel(make, StickerFragment::class.java)
        assertEquals(47, stickers.adapter!!.itemCount)
        // Position n shows raw ic_sticker_big with n plus one in two digits, so position 0 is
        // ic_sticker_big01 and position 5 is ic_sticker_big06.
        fun colour(n: Int) = middle(BitmapFactory.decodeResource(app.resources, app.resources.getIdentifier("ic_sticker_big%02d".format(n), "raw", app.packageName)))
        tap(stickers, 0)
        assertFalse(canvas.isNoneSticker)
        // the first is dragged to the left edge, the second comes in the middle
        val x = canvas.width / 2f
        val y = canvas.height / 2f
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x - 110, MotionEvent.ACTION_UP to x - 110)) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, y, 0))
        }
        // The second sticker lands in the centre, which the first no longer covers.
        tap(stickers, 5)
        val drawn = canvas.createBitmap()
        // Pixels of the composed bitmap tell which sticker is where: the dragged one at x - 110
        // and the new one at the centre.
        assertEquals(colour(1), drawn.getPixel((x - 110).toInt(), y.toInt()))
        assertEquals(colour(6), drawn.getPixel(x.toInt(), y.toInt()))
    }

    /** The device's pictures: MediaStore's image table, in memory. */
    class Pictures : ContentProvider() {
        /**
         * create(null) opens a database with no file, holding one table with the two columns
         * addPicture writes.
         */
        private val db = SQLiteDatabase.create(null).apply { execSQL("create table images (_data text, date_added integer)") }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            db.query("images", projection, selection, args, null, null, sort)
        /**
         * Returns the uri with the new row id appended.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("images", null, values))
        override fun getType(uri: Uri): String? = null
        /**
         * Updates and deletes change nothing and report zero rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** A solid picture file added to MediaStore at [time]. */
    private fun addPicture(name: String, colour: Int, time: Long): String {
        val file = File(app.cacheDir, name)
        // A 60 by 90 picture of one colour, written as PNG.
        FileOutputStream(file).use { Bitmap.createBitmap(IntArray(60 * 90) { colour }, 60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the file's path and the given date_added with the provider.
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DATA, file.path); put(MediaStore.Images.Media.DATE_ADDED, time) })
        return file.path
    }

    @Test
    fun pickerListsTheDevicesPicturesAndATapShowsOneWhileCancelChangesNothing() {
        // Installs Pictures under MediaStore's authority, so queries on EXTERNAL_CONTENT_URI reach
        // it.
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        val older = addPicture("older.png", Color.RED, 1000)
        val newer = addPicture("newer.png", Color.BLUE, 2000)
        val make = make(3)
        // Opened with type 3, the editor starts the picker for a result.
        var pick = shadowOf(make).nextStartedActivityForResult
        var picker = AppRunner.open<PicturePickerActivity>(pick.intent)
        // The picker asks for permission, and granting it loads the list.
        AppRunner.answerPermission(picker, true)
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_picture_picker)
        AppRunner.waitFor("the two pictures") { grid.adapter!!.itemCount == 2 }
        // Pictures are listed newest first by date_added, so 2000 comes before 1000.
        assertEquals(listOf(newer, older), (grid.adapter as BaseQuickAdapter<*, *>).data)
        tap(layOut(grid), 0)
        assertTrue(picker.isFinishing)
        assertEquals(newer, shadowOf(picker).resultIntent.getStringExtra("picturePath"))
        // The picker's result is delivered to the editor by hand.
        shadowOf(make).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppRunner.waitFor("the picked picture") { picture(make)?.let { middle(it) } == Color.BLUE }

        // cancel: no result, the picture stays
        click(make, R.id.btn_make_picture)
        pick = shadowOf(make).nextStartedActivityForResult
        picker = AppRunner.open(pick.intent)
        picker.findViewById<View>(R.id.tv_picker_cancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertNull(shadowOf(picker).resultIntent)
        shadowOf(make).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        // Allows time for any reload; the centre must still be blue.
        AppRunner.idle(500)
        assertEquals(Color.BLUE, middle(picture(make)!!))
    }

    @Test
    fun previewShowsThePictureWithItsStickers() {
        val make = make(4)
        tap(panel(make, StickerFragment::class.java), 0)
        val sticker = middle(BitmapFactory.decodeResource(app.resources, R.raw.ic_sticker_big01))
        click(make, R.id.btn_make_preview)
        val preview = AppRunner.follow<PreviewActivity>()
        val shown = preview.findViewById<ImageView>(R.id.main_wallpaper_preview_iv)
        AppRunner.waitFor("the preview") { shown.drawable is BitmapDrawable }
        val bitmap = (shown.drawable as BitmapDrawable).bitmap
        // The centre shows the sticker and the corner (2, 2) shows the grey picture, so the
        // preview is the picture with its stickers on it.
        assertEquals(sticker, middle(bitmap))
        assertEquals(grey, bitmap.getPixel(2, 2))
        assertFalse(preview.isFinishing)
    }

    @Test
    fun saveAsksThePermissionWritesTheComposedPictureAndReturnsItsPath() {
        val make = make(2)
        // Filter 1 lays its overlay over the picture before saving.
        tap(panel(make, FilterFragment::class.java), 1)
        closePanel(make, FilterFragment::class.java)
        click(make, R.id.btn_make_save)
        // Save asks for the storage permission, and the grant lets the write go on.
        AppRunner.answerPermission(make, true)
        AppRunner.waitFor("the save") { make.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(make).resultCode)
        val path = shadowOf(make).resultIntent.getStringExtra("savePath")!!
        // Exactly one file is written: the one whose path comes back in savePath.
        assertEquals(listOf(File(path)), saved())
        // the picture under the red overlay
        val pixel = middle(decode(path))
        // With the overlay over grey, the centre's red must exceed green by more than 40 and green
        // must be below 200. Plain grey at 200, 200, 200 fails both checks.
        assertTrue(Color.red(pixel) > Color.green(pixel) + 40 && Color.green(pixel) < 200)
        // The saved path was handed to the media scanner.
        assertTrue(path in ShadowMediaScannerConnection.getSavedPaths())
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveWithNothingChangedWritesThePictureAsItIs() {
        // Granting the permission in advance lets the save go on without a request to answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val make = make(0)
        // Type 0 has no template area.
        assertEquals(View.GONE, make.findViewById<View>(R.id.fl_make_model).visibility)
        click(make, R.id.btn_make_save)
        AppRunner.waitFor("the save") { make.isFinishing }
        val file = decode(shadowOf(make).resultIntent.getStringExtra("savePath")!!)
        // The file equals the shown bitmap converted to ARGB_8888, so nothing was composed on top.
        assertTrue(file.sameAs(picture(make)!!.copy(Bitmap.Config.ARGB_8888, false)))
        assertEquals(grey, middle(file))
    }

    @Test
    fun deniedPermissionShowsTheFailureAndNeitherListsNorSaves() {
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        addPicture("one.png", Color.RED, 1000)
        val picker = AppRunner.open<PicturePickerActivity>(Intent(app, PicturePickerActivity::class.java))
        // Denying the picker's permission shows the failure tip and leaves the list empty, even
        // though a picture was added.
        AppRunner.answerPermission(picker, false)
        assertEquals("访问相册失败", ShadowToast.getTextOfLatestToast())
        assertEquals(0, picker.findViewById<RecyclerView>(R.id.recycler_picture_picker).adapter!!.itemCount)

        // Reset so the next check can only see a toast from the save.
        ShadowToast.reset()
        val make = make(0)
        click(make, R.id.btn_make_save)
        AppRunner.answerPermission(make, false)
        assertEquals("访问相册失败", ShadowToast.getTextOfLatestToast())
        assertFalse(make.isFinishing)
        // Nothing was written, and the editor stays open.
        assertEquals(listOf<File>(), saved())
    }
}

/*
 * Calls the activity's method channel and records every answer in replies, in order, so each test
 * can check exactly the reply it expects. pickImage delivers pickMedia for images, checks that an
 * image picker was started for a result, and feeds the given result code and data back to the
 * activity. PhotoProvider serves a file from filesDir through a content URI, so a picked image has
 * real bytes. A picked image comes back as the path of a png copy in cacheDir with the same bytes,
 * a cancel as success with null, and an unknown method as notImplemented.
 */
package me.circle24.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaPickerPluginTest {
    /**
     * Built and resumed once per test, because JUnit creates a new instance for each test method.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Each entry is the kind of answer and its value; for an error, only its code is kept.
     */
    private val replies = mutableListOf<Pair<String, Any?>>()
    private val reply = object : MethodChannel.Result {
        override fun success(result: Any?) { replies += "success" to result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error" to errorCode }
        override fun notImplemented() { replies += "notImplemented" to null }
    }

    /** Delivers pickMedia for images through the activity's channel and answers the picker. */
    private fun pickImage(resultCode: Int, data: Intent?) {
        activity.channel.deliver(MethodCall("pickMedia", mapOf("file_type" to "image")), reply)
        // pickMedia must have started exactly this picker; receiveResult then answers that same
        // request.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, resultCode, data)
    }

    @Test
    fun pickedImageIsCopiedToTheCache() {
        // 10 000 bytes cycling through every byte value, so any byte that is truncated or altered
        // in the copy shows in the array comparison.
        val bytes = ByteArray(10_000) { it.toByte() }
        File(activity.filesDir, "photo").writeBytes(bytes)
        // Registers the provider under AUTHORITY, so the content URI below resolves to it.
        Robolectric.buildContentProvider(PhotoProvider::class.java).create(PhotoProvider.AUTHORITY)

        pickImage(Activity.RESULT_OK, Intent().setData(Uri.parse("content://${PhotoProvider.AUTHORITY}/photo")))

        assertEquals("success", replies.single().first)
        val copy = File(replies.single().second as String)
        assertEquals(activity.cacheDir, copy.parentFile)
        // The copy's extension matches the image/png type that PhotoProvider reports.
        assertEquals("png", copy.extension)
        assertArrayEquals(bytes, copy.readBytes())
    }

    @Test
    fun cancelledPickAnswersNull() {
        pickImage(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("success" to null), replies)
    }

    @Test
    fun otherMethodIsNotImplemented() {
        activity.channel.deliver(MethodCall("pickFile"), reply)
        assertEquals(listOf("notImplemented" to null), replies)
    }

    /** Serves the files of the app's files folder as PNG images. */
    class PhotoProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        /**
         * Opens filesDir/<last path segment> read-only; a URI without a path segment throws on the
         * !!.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * query and insert return null, and update and delete report 0 rows changed.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

        companion object {
            const val AUTHORITY = "me.circle24.app.test.photos"
        }
    }
}

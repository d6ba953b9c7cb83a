/*
 * Answers Flutter "pickMedia" calls by opening the Android photo picker, copying the chosen item
 * into a temporary file in the app cache, and replying with that file's path, or null. pickMedia
 * stores the caller's result in pendingResult, and the picker callback onMediaPicked later answers
 * it, so a call must precede each pick. getFileExtension and copyStream support copyToTempFile,
 * which performs the copy.
 */
package me.circle24.app

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference

class MediaPickerPlugin(private val activity: WeakReference<Activity?>) : MethodChannel.MethodCallHandler {
    /**
     * Set by pickMedia and answered by onMediaPicked; a callback before any pickMedia call throws,
     * and a second call replaces the earlier result.
     */
    private lateinit var pendingResult: MethodChannel.Result
    /**
     * Registered at construction, which requires the referenced activity to be a live
     * ComponentActivity; registration has to happen before that activity is started.
     */
    private val pickerLauncher =
        (activity.get() as ComponentActivity).registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            onMediaPicked(uri)
        }

    @Throws(IOException::class)
    private fun copyStream(`is`: InputStream, os: OutputStream) {
        // Copies in 4 KiB chunks until read returns -1; the caller closes both streams.
        val buffer = ByteArray(4 * 1024)
        var read: Int
        while (`is`.read(buffer).also { read = it } != -1) {
            os.write(buffer, 0, read)
        }
        os.flush()
    }

    private fun getFileExtension(context: Context, uri: Uri): String {
        var extension: String? = null
        try {
            // A null scheme falls through to the path branch.
            if (uri.scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                val mime = MimeTypeMap.getSingleton()
                extension = mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
            }
        } catch (e: Exception) {
        }
        // Failures and unknown types fall back to jpg: image/png gives ".png", while a missing
        // mime type gives ".jpg".
        return "." + if (extension.isNullOrEmpty()) "jpg" else extension
    }

    private fun copyToTempFile(context: Context, uri: Uri): String? {
        var success = false
        var file: File? = null
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            val extension = getFileExtension(context, uri)
            `is` = context.contentResolver.openInputStream(uri)
            // createTempFile puts a random part between the prefix and the extension, so repeated
            // picks get distinct files; deleteOnExit removes the file when the JVM exits normally.
            file = File.createTempFile("acme_meallog", extension, context.cacheDir)
            file.deleteOnExit()
            os = FileOutputStream(file)
            if (`is` != null) {
                copyStream(`is`, os)
                // success is set only after a full copy, so a failed open or copy returns null.
                success = true
            }
        } catch (ignored: IOException) {
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                `is`?.close()
            } catch (ignored: IOException) {
            }
            try {
                os?.close()
            } catch (ignored: IOException) {
            }
        }
        return if (success && file != null) {
            file.path
        } else null
    }

    private fun pickMedia(methodCall: MethodCall, result: MethodChannel.Result) {
        pendingResult = result
        var type = methodCall.argument<String>("file_type")
        // A missing file_type defaults to image; values other than the three listed launch no
        // picker.
        if (type == null) type = "image"
        when (type) {
            "image" -> pickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            "video" -> pickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
            "media" -> pickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
        }
    }

    /**
     * A cancelled pick gives a null uri and a null reply; otherwise the reply is the temp file
     * path, or null if copying failed.
     */
    private fun onMediaPicked(uri: Uri?) {
        if (uri != null) {
            val context = activity.get()!!.applicationContext
            pendingResult.success(copyToTempFile(context, uri))
        } else {
            pendingResult.success(null)
        }
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // Only pickMedia is handled; every other method gets notImplemented.
        when (methodCall.method) {
            "pickMedia" -> pickMedia(methodCall, result)
            else -> result.notImplemented()
        }
    }
}

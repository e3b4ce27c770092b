/*
 * Turns Android content, file and document URIs into File objects, either by reading the
 * provider's "_data" path column or by copying the bytes into app storage, and publishes recorded
 * video files to the shared video collection. uriToFile is the entry point: document URIs go
 * through authority-specific lookup, and other URIs are copied to the cache dir on Android Q and
 * later or to the files dir before Q. storeVideo also branches on API level, copying into the
 * public Movies folder before Q and streaming into a new MediaStore row from Q on. The copy
 * helpers share copyStream, which flushes but leaves closing to its callers.
 */
package com.valtelin.sdk.media

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.valtelin.sdk.core.webveiew.SDKWebChromeClient
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Internal entry points that only forward to the private implementations below.
 */
internal fun documentUriToFile(context: Context, uri: Uri): File? = resolveDocumentUri(context, uri)

internal fun copyUriToFilesDir(context: Context, uri: Uri): File? = copyToFilesDir(context, uri)

internal fun copyUriToCacheDir(context: Context, uri: Uri): File? = copyToCacheDir(context, uri)

/**
 * Converts a URI to a File object.
 *
 * @param uri The URI to be converted.
 * @return The file associated with the URI or null if no file is found.
 */
internal fun schemeUriToFile(context: Context, uri: Uri): File? = resolveSchemeUri(context, uri)

private fun resolveDocumentUri(context: Context, uri: Uri): File? {
	return when (uri.authority) {
		"com.android.externalstorage.documents" -> {
			// An id such as "primary:DCIM/a.jpg" splits into type "primary" and the relative path,
			// giving the external storage root plus "/DCIM/a.jpg"; any other volume type gives
			// null.
			val documentId = DocumentsContract.getDocumentId(uri)
			val split = documentId.split(":").toTypedArray()
			val type = split[0]
			if ("primary".equals(type, ignoreCase = true)) {
				File(Environment.getExternalStorageDirectory().toString() + "/" + split[1])
			} else {
				null
			}
		}
		"com.android.providers.downloads.documents" -> {
			// A non-numeric downloads id has no row to look up and gives null.
			val documentId = DocumentsContract.getDocumentId(uri)
			val filePath = queryDataColumn(
				context,
				ContentUris.withAppendedId(
					Uri.parse("content://downloads/public_downloads"),
					documentId.toLongOrNull() ?: return null
				),
				null,
				null
			)
			filePath?.let { File(filePath) }
		}
		"com.android.providers.media.documents" -> {
			val docId = DocumentsContract.getDocumentId(uri)
			val split = docId.split(":").toTypedArray()
			// An id such as "image:17" selects the Images collection and is then looked up with
			// _id = 17; any other prefix leaves mediaUri null and the result null.
			val mediaUri = when (split[0]) {
				"image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				"video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				"audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
				else -> null
			}
			val filePath = mediaUri?.let { queryDataColumn(context, it, "_id=?", arrayOf(split[1])) }
			filePath?.let { File(filePath) }
		}
		else -> null
	}
}

private fun resolveSchemeUri(context: Context, uri: Uri): File? {
	// Content URIs rely on the provider exposing a "_data" path, file URIs use their path
	// directly, and any other scheme gives null.
	return when (uri.scheme) {
		"content" -> {
			val filePath = queryDataColumn(context, uri, null, null)
			filePath?.let { File(filePath) }
		}
		"file" -> {
			uri.path?.let { File(it) }
		}
		else -> null
	}
}

/**
 * Copies the URI's bytes into filesDir under the provider's display name, overwriting a file of
 * the same name; any exception is printed and turns into null.
 */
private fun copyToFilesDir(context: Context, uri: Uri): File? {
	try {
		val returnCursor = context.contentResolver.query(uri, null, null, null, null)
		val nameIndex = returnCursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME)
		returnCursor?.moveToFirst()
		val name = nameIndex?.let { returnCursor?.getString(it) } ?: return null
		// Only the last path segment of the provider's name is used
		val destFile = File(context.filesDir, File(name).name)
		val inputStream = context.contentResolver.openInputStream(uri)
		val outputStream = FileOutputStream(destFile)
		var read = 0
		val bufferSize = 1024 * 1024
		var buffers = ByteArray(bufferSize)
		// Each pass stores the count returned by read and writes that many bytes from the 1 MiB
		// buffer; the loop ends when read returns -1.
		while (inputStream?.read(buffers).also { if (it != null) { read = it} } != -1) {
			outputStream.write(buffers, 0, read)
		}
		returnCursor?.close()
		inputStream?.close()
		outputStream.close()
		return destFile
	} catch (e: Exception) {
		e.printStackTrace()
	}
	return null
}

/**
 * Content URIs are copied into the cache dir under a generated name, file URIs are returned
 * without copying, and any other scheme gives null.
 */
private fun copyToCacheDir(context: Context, uri: Uri): File? {
	var file: File? = null
	val scheme: String? = uri.scheme
	if (ContentResolver.SCHEME_CONTENT == scheme) {
		val contentResolver = context.contentResolver
		// Random File Name
		var fileName = ("" + System.currentTimeMillis() + Random.nextInt(0, 9999) + "." +
				MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)))
		val inputStream = contentResolver.openInputStream(uri) ?: return null
		val cache = context.cacheDir.absolutePath
		val filePath = "$cache/$fileName"
		file = File(filePath)
		val outputStream = FileOutputStream(file)
		// android.os.FileUtils.copy exists from API 29, which matches the Q-and-later branch of
		// uriToFile that calls this function.
		FileUtils.copy(inputStream, outputStream)
		outputStream.close()
		inputStream.close()
	} else if (ContentResolver.SCHEME_FILE == scheme) {
		file = File(requireNotNull(uri.path))
	}
	return file
}

/**
 * Inserts the current milliseconds before the last dot, so "clip.mp4" at time 1234 becomes
 * "clip_1234.mp4", and "a.b.mp4" becomes "a.b_1234.mp4".
 */
private fun timestampedName(file: File): String = buildString {
	append(file.name.substring(0, file.name.lastIndexOf(".")))
	append("_")
	append(System.currentTimeMillis())
	append(file.name.substring(file.name.lastIndexOf(".")))
}

/**
 * The content type is guessed from the file name's extension alone; an unknown extension gives
 * false.
 */
internal fun isVideoFile(file: File): Boolean = URLConnection.getFileNameMap().run {
	getContentTypeFor(file.name)?.startsWith("video") ?: false
}

/**
 * FileProvider only accepts an authority matching a provider declared for this package with the
 * ".fileprovider" suffix.
 */
internal fun fileToUri(file: File, activity: Activity): Uri =
    FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

internal fun generateVideoPath(context: Context): String {
    // Prefers the app-specific external files dir and falls back to internal storage when it is
    // unavailable.
    val dir: File =
        context.getExternalFilesDir(null)
            ?: context.getFilesDir()
    val videoDir = File(dir.absolutePath + File.separator + "video")
    if (!videoDir.exists()) {
        videoDir.mkdirs()
    }
	val dateSeconds = System.currentTimeMillis() / 1000
	val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
	// Dividing by 1000 and appending "000" drops the millisecond part, so 1234567 ms becomes
	// 1234000 before formatting.
	val date = dateFormat.format(Date((dateSeconds.toString() + "000").toLong()))
	val videoName = "Video_%s.mp4".format(date)
    return "$videoDir/$videoName"
}

/**
 * Runs on the IO dispatcher because provider queries and byte copies block.
 */
internal suspend fun uriToFile(uri: Uri, context: Context): File? = withContext(Dispatchers.IO) {
	when {
		DocumentsContract.isDocumentUri(context, uri) -> {
			documentUriToFile(context, uri)
		}
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
			copyUriToCacheDir(context, uri)
		}
		else -> {
			copyUriToFilesDir(context, uri)
		}
	}
}

internal fun storeVideo(file: File, context: Context, mime: String): Uri? {
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
		// Check for the external storage permission
		if (!SDKWebChromeClient.hasExternalStoragePermission(context.applicationContext)) return null
		// Save the file to the Movies directory
		val publicDest = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), file.name)
		if (copyFile(file, publicDest)) {
			val values = ContentValues()
			values.put(MediaStore.MediaColumns.DATA, publicDest.absolutePath)
			values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
			val uri = context.contentResolver
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
			val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
			intent.data = uri
			context.sendBroadcast(intent)
			return Uri.fromFile(publicDest)
		}
	} else {
		val values = ContentValues()
		// From Q the display name gets a timestamp, so repeated saves of the same file get
		// distinct names.
		values.put(MediaStore.Video.Media.DISPLAY_NAME, timestampedName(file))
		values.put(MediaStore.Video.Media.MIME_TYPE, mime)
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
		val contentResolver = context.contentResolver
		val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
		if (uri != null) {
			try {
				val outputStream = contentResolver.openOutputStream(uri)
				return if (copyFileToStream(file, outputStream)) {
					uri
				} else null
			} catch (e: FileNotFoundException) {
				e.printStackTrace()
			}
		}
	}
	return null
}

/**
 * Reads the "_data" column of the first matching row; no cursor or no row gives null, and query
 * exceptions reach the caller after the finally block closes the cursor.
 */
private fun queryDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
	val column = "_data"
	val projection = arrayOf(column)
	var filePath: String? = null
	var cursor: Cursor? = null
	try {
		cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
		if (cursor == null || !cursor.moveToFirst()) return null
		val columnIndex = cursor.getColumnIndexOrThrow(column)
		filePath = cursor.getString(columnIndex)
	} finally {
		cursor?.close()
	}
	return filePath
}

/**
 * Creates missing parent folders for both files, then returns true once copyStream finishes; on
 * IOException both streams are closed and false is returned.
 */
internal fun copyFile(input: File, output: File): Boolean {
	ensureParentExists(input)
	ensureParentExists(output)
	var `in`: FileInputStream? = null
	var out: FileOutputStream? = null
	try {
		`in` = FileInputStream(input)
		out = FileOutputStream(output)
		copyStream(`in`, out)
		return true
	} catch (e: IOException) {
		e.printStackTrace()
		closeQuietly(`in`)
		closeQuietly(out)
		return false
	}
}

/**
 * Takes ownership of os: it is closed after a successful copy and also on IOException.
 */
internal fun copyFileToStream(input: File, os: OutputStream?): Boolean {
	ensureParentExists(input)
	var `in`: FileInputStream? = null
	try {
		`in` = FileInputStream(input)
		copyStream(`in`, os)
		`in`.close()
		os?.close()
		return true
	} catch (e: IOException) {
		e.printStackTrace()
		closeQuietly(`in`)
		closeQuietly(os)
		return false
	}
}

/**
 * Copies in 1 KiB chunks and flushes at the end without closing either stream; a null os throws at
 * the first write or, for empty input, at the flush.
 */
@Throws(IOException::class)
internal fun copyStream(inputStream: InputStream, os: OutputStream?) {
	val data = ByteArray(1024)
	var read: Int
	while (inputStream.read(data).also { read = it } != -1) {
		os!!.write(data, 0, read)
	}
	os!!.flush()
}

/**
 * Null is ignored and an IOException from close is printed instead of thrown.
 */
private fun closeQuietly(closeable: Closeable?) {
	if (closeable != null) {
		try {
			closeable.close()
		} catch (e: IOException) {
			e.printStackTrace()
		}
	}
}

/**
 * mkdirs creates every missing level of the parent path.
 */
private fun ensureParentExists(file: File) {
	val parent = file.parentFile
	if (parent != null && !parent.exists()) {
		parent.mkdirs()
	}
}

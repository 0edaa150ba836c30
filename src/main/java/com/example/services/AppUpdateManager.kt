/*
 * The steps run in order. checkForUpdates asks the API about a release newer than the installed
 * version code. downloadApk streams that release's APK to a cache file and reports progress, and
 * installApk opens the installer on it. On Android 8 and up, check canInstallPackages first; when
 * it is false, requestInstallPermission sends the user to the settings page. The check and the
 * download return Result, so failures come back as values, not exceptions.
 */
package com.example.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.example.data.remote.AppUpdateDto
import com.example.data.remote.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Asks the central for a newer release, downloads its APK into the app's cache and hands it to
 * the package installer through the FileProvider.
 */
object AppUpdateManager {
    /**
     * This is the number of bytes per megabyte used for progress; for example, 5,242,880 bytes
     * gives 5.0.
     */
    private const val MB = 1024f * 1024f
    private val client = OkHttpClient()

    /**
     * (updateAvailable, update) for the installed version code; a failed call is a failed Result.
     */
    suspend fun checkForUpdates(context: Context): Result<Pair<Boolean, AppUpdateDto?>> = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val response = RetrofitClient.apiService.getLatestUpdate(PackageInfoCompat.getLongVersionCode(info).toInt())
        val body = response.body()
        // A 2xx reply still fails when its body is missing or reports success false. The error
        // message is the body's own message, or otherwise text such as "HTTP 500".
        if (!response.isSuccessful || body == null || !body.success) {
            throw IOException(body?.message ?: "HTTP ${response.code()}")
        }
        Pair(body.updateAvailable, body.data)
    }

    /**
     * Streams update.downloadUrl into cache/updates, calling onProgress(fraction, downloaded MB,
     * total MB) as it goes; without a Content-Length the fraction stays 0.
     */
    suspend fun downloadApk(
        context: Context,
        update: AppUpdateDto,
        onProgress: (Float, Float, Float) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            // A missing fileName gives update-<versionCode>.apk, and an existing file with that
            // name is overwritten.
            val file = File(dir, update.fileName ?: "update-${update.versionCode}.apk")
            client.newCall(Request.Builder().url(update.downloadUrl).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("Resposta vazia")
                val total = body.contentLength()
                var downloaded = 0L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloaded += read
                            // For example, 4 MB of an 8 MB body gives 0.5. contentLength is -1
                            // when the length is unknown, and coerceAtLeast turns that into a
                            // total of 0 MB. onProgress runs on the IO thread after every chunk.
                            val fraction = if (total > 0) downloaded.toFloat() / total else 0f
                            onProgress(fraction, downloaded / MB, total.coerceAtLeast(0) / MB)
                        }
                    }
                }
            }
            file
        }
    }

    /**
     * Below Android 8 there is no per-app install permission, so this returns true.
     */
    fun canInstallPackages(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    fun installApk(context: Context, file: File) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the cache file. NEW_TASK allows the start
            // from a non-Activity context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun requestInstallPermission(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

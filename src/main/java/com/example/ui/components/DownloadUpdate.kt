/*
 * Turns an available update into an install attempt. It reuses a file already held in
 * downloadedFile, or downloads the APK while copying progress into Compose states. It then opens
 * the installer, or asks for install permission when the app may not install packages.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.data.remote.AppUpdateDto
import com.example.services.AppUpdateManager
import java.io.File

/**
 * Downloads the update APK, mirroring progress into the given states, unless downloadedFile already
 * holds it; then installs it or asks for install permission first; failures end up in errorMessage.
 */
internal suspend fun downloadUpdate(
    context: Context,
    update: AppUpdateDto,
    downloadProgress: MutableFloatState,
    downloadedMb: MutableFloatState,
    totalMb: MutableFloatState,
    isDownloading: MutableState<Boolean>,
    downloadedFile: MutableState<File?>,
    errorMessage: MutableState<String?>
) {
    // A non-null downloadedFile skips the network, so a later call after the permission request
    // reuses the stored file. The callback writes progress and the downloaded and total megabytes
    // straight into the UI states.
    val result = downloadedFile.value?.let { Result.success(it) } ?: AppUpdateManager.downloadApk(context, update) { progress, dMb, tMb ->
        downloadProgress.floatValue = progress
        downloadedMb.floatValue = dMb
        totalMb.floatValue = tMb
    }
    // This is cleared before the result is inspected, so the downloading flag drops on success and
    // failure alike.
    isDownloading.value = false
    if (result.isSuccess) {
        val file = result.getOrThrow()
        downloadedFile.value = file
        if (AppUpdateManager.canInstallPackages(context)) {
            AppUpdateManager.installApk(context, file)
        } else {
            Toast.makeText(context, "Permita a instalação de aplicativos para prosseguir", Toast.LENGTH_LONG).show()
            AppUpdateManager.requestInstallPermission(context)
        }
    }
    // Only a failed result carries an exception, so errorMessage is set only when the download
    // failed.
    result.exceptionOrNull()?.let {
        errorMessage.value = "Erro no download: ${it.message}"
    }
}

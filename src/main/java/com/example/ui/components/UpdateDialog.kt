/*
 * Offers an app update: it shows the version, changelog and size, then hands the download to
 * downloadUpdate in a coroutine tied to this composition. The dialog owns six state holders:
 * progress fraction, downloaded and total megabytes, the downloading flag, the resulting file and
 * the error text. It passes all of them to downloadUpdate, so whatever that helper writes there is
 * what the dialog draws.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.data.remote.AppUpdateDto
import kotlinx.coroutines.launch
import java.io.File

@Composable
fun UpdateDialog(update: AppUpdateDto, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // This scope is cancelled when the dialog leaves composition, so dismissing the dialog also
    // cancels a running download coroutine.
    val scope = rememberCoroutineScope()
    val downloadProgress = remember { mutableFloatStateOf(0f) }
    val downloadedMb = remember { mutableFloatStateOf(0f) }
    val totalMb = remember { mutableFloatStateOf(0f) }
    val isDownloading = remember { mutableStateOf(false) }
    val downloadedFile = remember { mutableStateOf<File?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nova versão v${update.versionName}") },
        text = {
            Column {
                if (update.changelog.isNotBlank()) Text(update.changelog)
                update.fileSizeFormatted?.let { Text("Tamanho: $it", style = MaterialTheme.typography.bodySmall) }
                // The bar stays visible after a download finishes, as long as downloadedFile is
                // set, so the last progress remains on screen.
                if (isDownloading.value || downloadedFile.value != null) {
                    LinearProgressIndicator(progress = { downloadProgress.floatValue }, modifier = Modifier.fillMaxWidth())
                    // Values print with one decimal in the default locale. For example, 3.5 of 12
                    // reads 3.5 MB de 12.0 MB, or uses commas where the locale does.
                    Text("%.1f MB de %.1f MB".format(downloadedMb.floatValue, totalMb.floatValue))
                }
                errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !isDownloading.value, onClick = {
                isDownloading.value = true
                errorMessage.value = null
                scope.launch {
                    // isDownloading is set to true before launch, which disables the button on the
                    // next frame. errorMessage is cleared so a retry starts without old text.
                    downloadUpdate(context, update, downloadProgress, downloadedMb, totalMb, isDownloading, downloadedFile, errorMessage)
                }
            }) { Text(if (downloadedFile.value != null) "Instalar" else "Baixar e instalar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Depois") } }
    )
}

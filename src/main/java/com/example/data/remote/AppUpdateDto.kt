/*
 * Describes one offered release. Only downloadUrl has no default, so it must always be supplied.
 * Both version codes default to 1, and the file size is held both as raw bytes and as preformatted
 * text.
 */
package com.example.data.remote

data class AppUpdateDto(
    val id: String? = null,
    val versionName: String = "1.0.0",
    val versionCode: Int = 1,
    val minSupportedVersionCode: Int = 1,
    val changelog: String = "",
    val downloadUrl: String,
    val fileName: String? = null,
    val fileSizeBytes: Long? = null,
    val fileSizeFormatted: String? = null,
    val isMandatory: Boolean = false,
    val releasedAt: String? = null
)

/*
 * Body for marking a notification read; userId may be null.
 */
package com.example.data.remote

data class MarkReadRequest(
    val userId: String? = null
)

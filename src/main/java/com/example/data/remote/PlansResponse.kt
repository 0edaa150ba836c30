/*
 * Reply listing the plans; data defaults to an empty list.
 */
package com.example.data.remote

data class PlansResponse(
    val success: Boolean,
    val data: List<PlanDto> = emptyList()
)

package com.example.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Holds the API client for the current server. It starts on SessionManager's default URL; each
 * SessionManager repoints it at the saved one through updateBaseUrl.
 */
object RetrofitClient {
    // KotlinJsonAdapterFactory lets an absent JSON field take its Kotlin default.
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Volatile
    var apiService: GuardiaoApiService = create("https://api.example/")
        private set

    fun updateBaseUrl(url: String) {
        apiService = create(url)
    }

    private fun create(url: String): GuardiaoApiService = Retrofit.Builder()
        // Retrofit needs a base URL that ends in a slash.
        .baseUrl(if (url.endsWith("/")) url else "$url/")
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(GuardiaoApiService::class.java)
}

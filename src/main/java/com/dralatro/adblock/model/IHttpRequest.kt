/*
 * Retrofit service with one GET to adw/inform that sends package, name and sn as query parameters
 * and returns the raw body.
 */
package com.dralatro.adblock.model

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IHttpRequest {

    @GET("adw/inform")
    fun reportAppList(@Query("package") packageName: String,
                      @Query("name") name: String,
                      @Query("sn") sn: String): Call<ResponseBody>

}

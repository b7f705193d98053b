/*
 * Declares the Retrofit calls. Each image feature has a free and a pro endpoint that takes its own
 * request type, and there is an upscale endpoint; all of these return the raw response, so callers
 * read the image bytes themselves. The chat call returns a parsed response and takes its
 * Authorization header on each call.
 */
package com.sparklingapps.app.network

import app.image.request.ImageToImageFree
import app.image.request.ImageToImagePro
import app.image.request.InPaintFree
import app.image.request.InPaintPro
import app.image.request.TextToImageFree
import app.image.request.TextToImagePro
import app.image.request.UpScale
import model.ChatCompletionRequest
import model.ChatCompletionResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The image server's endpoints, each answering with the image's bytes, and the chat endpoint.
 */
interface ApiService {
    /**
     * These paths have no leading slash, so they resolve under the base URL's path rather than
     * replacing it.
     */
    @POST("img2img/free")
    suspend fun sendImageToImageFreeRequest(@Body request: ImageToImageFree): Response<ResponseBody>

    @POST("img2img/pro")
    suspend fun sendImageToImageProRequest(@Body request: ImageToImagePro): Response<ResponseBody>

    @POST("text2img/free")
    suspend fun sendTextToImageFreeRequest(@Body request: TextToImageFree): Response<ResponseBody>

    @POST("text2img/pro")
    suspend fun sendTextToImageProRequest(@Body request: TextToImagePro): Response<ResponseBody>

    @POST("inpaint/free")
    suspend fun sendInPaintFreeRequest(@Body request: InPaintFree): Response<ResponseBody>

    @POST("inpaint/pro")
    suspend fun sendInPaintProRequest(@Body request: InPaintPro): Response<ResponseBody>

    @POST("upscale")
    suspend fun sendUpScaleRequest(@Body request: UpScale): Response<ResponseBody>

    /**
     * The header value is sent exactly as passed, so the caller supplies any scheme prefix.
     */
    @POST("v1/chat/completions")
    suspend fun sendChatCompletion(
        @Header("Authorization") apiKey: String,
        @Body request: ChatCompletionRequest?
    ): Response<ChatCompletionResponse>
}

/*
 * Sends a chat completion, turns the first reply into an image prompt, and starts text-to-image or
 * image-to-image generation through the view model. The shared userInput ref is overwritten, so
 * the caller sees the new prompt. A thrown failure cancels the view model's API job and reports
 * the error.
 */
package app.ui.home

import android.util.Log
import com.sparklingapps.app.network.ApiService
import app.dialog.ProgressDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import model.ChatCompletionRequest
import model.ChatCompletionResponse
import model.Choice
import model.GenerationType
import retrofit2.Response

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class SendChatGptLambda(
    private val apiService: ApiService?,
    private val apiKey: Ref.ObjectRef<String>,
    private val request: ChatCompletionRequest?,
    private val userInput: Ref.ObjectRef<String>,
    private val type: GenerationType,
    private val viewModel: HomeViewModel,
    private val progressDialog: ProgressDialog?,
    private val currentLocalSDLinks: Collection<String>
) { suspend operator fun invoke() {
    try {
        val response: Response<ChatCompletionResponse>? =
            apiService?.sendChatCompletion( apiKey.element,request )
        if (response != null && response.isSuccessful()) {
            // get(0) throws on an empty choices list, and the catch block handles that as a
            // failure.
            val choice: Choice? = response.body()?.choices?.get(0)
            // Strip the prompt marker if the reply carries one, otherwise use the reply as is
            val stableDiffusionPrompt = choice?.message?.content?.takeIf { it.contains("Stable diffusion prompt:",true) }?.replace("Stable diffusion prompt:","", true)
                ?:  choice?.message?.content ?: userInput.element
            // The marker match ignores case, and replace keeps the surrounding spaces, so "Stable
            // diffusion prompt: a red fox" is stored as " a red fox". With no content, the old
            // input stays.
            userInput.element = stableDiffusionPrompt
            // Any other generation type only stores the prompt.
            when (type) {
                GenerationType.TEXT_TO_IMAGE -> viewModel.sendTextToImage(userInput.element, progressDialog,currentLocalSDLinks)
                GenerationType.IMAGE_TO_IMAGE -> viewModel.sendImageToImage(progressDialog,currentLocalSDLinks)
                else -> {}
            }
        } else {
            // An unsuccessful or missing response is only logged: no job is cancelled and no error
            // step runs.
            Log.e(
                HomeViewModel.tag,
                "Error sending request: ${response?.code()} ${response?.message()}"
            )
        }
    } catch (e: Exception) {
        // Cancels the enclosing API job so no further work runs after a failure.
        // The error and dismiss steps below still run, as NonCancellable.
        viewModel.apiCallJob?.cancel()
        withContext(NonCancellable + Dispatchers.Main) { SendErrorLambda(progressDialog, e).invoke() }
    } finally {
        // This runs after success, failure or cancellation, and NonCancellable still lets the
        // dialog close in a cancelled coroutine.
        withContext(NonCancellable + Dispatchers.Main) { DismissDialogLambda(progressDialog).invoke() }
    }
}
}

/*
 * Clears the home view model's text-to-image image by passing it null.
 */
package app.ui.home

class ClearGeneratedImageOnSendError(private val viewModel: HomeViewModel) {
    suspend operator fun invoke() {
        viewModel.onTextToImageImageChanged(null)
    }
}

/*
 * Clears the image-to-image input by passing null to the view model.
 */
package app.ui.home

suspend fun sketchFailureCoroutine(
    viewModel: HomeViewModel
) {
    viewModel.onImageToImageImageChanged(null)
}

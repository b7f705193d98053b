/*
 * Clears the image-to-image input when a sketch response is missing or unsuccessful.
 */
package app.ui.home

suspend fun resetSketchImageFallbackCoroutine(
    viewModel: HomeViewModel
) {
    viewModel.onImageToImageImageChanged(null)
}

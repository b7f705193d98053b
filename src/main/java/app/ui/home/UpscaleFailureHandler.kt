package app.ui.home

/**
 * Called when the upscale request fails, leaving no upscaled image.
 */
fun HomeViewModel.handleUpscaleFailure() {
    // Clear the upscaled image
    onUpScaleImageChanged(null)
}

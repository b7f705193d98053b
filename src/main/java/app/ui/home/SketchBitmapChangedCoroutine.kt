/*
 * Passes a decoded sketch bitmap, possibly null, to the view model as the input image.
 */
package app.ui.home

import android.graphics.Bitmap

suspend fun sketchBitmapChangedCoroutine(
    viewModel: HomeViewModel,
    image: Bitmap?
) {
    viewModel.onImageToImageImageChanged(image)
}

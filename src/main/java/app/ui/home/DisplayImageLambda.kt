/*
 * Hands a bitmap, possibly null, to the view model as the image-to-image picture.
 */
package app.ui.home

import android.graphics.Bitmap

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class DisplayImageLambda(
    private val viewModel: HomeViewModel,
    private val image: Bitmap?
) { suspend operator fun invoke() { viewModel.onImageToImageImageChanged(image) } }

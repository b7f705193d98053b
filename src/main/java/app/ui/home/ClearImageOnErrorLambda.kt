/*
 * Resets the image-to-image picture to null when decoding the returned image throws.
 */
package app.ui.home

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class ClearImageOnErrorLambda(private val viewModel: HomeViewModel) {

    suspend operator fun invoke() { viewModel.onImageToImageImageChanged(null) }
}

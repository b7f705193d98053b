/*
 * Resets the image-to-image picture to null when an image response is unsuccessful or missing.
 */
package app.ui.home

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
 class ClearImageOnEmptyLambda(private val viewModel: HomeViewModel) {

     suspend operator fun invoke() { viewModel.onImageToImageImageChanged(null) }
}

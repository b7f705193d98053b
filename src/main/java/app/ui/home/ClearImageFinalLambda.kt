/*
 * Clears the view model's image-to-image picture by passing null to its setter.
 */
package app.ui.home

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class ClearImageFinalLambda(private val viewModel: HomeViewModel) {

    suspend fun invoke() {
        viewModel.onImageToImageImageChanged(null)
    }
}

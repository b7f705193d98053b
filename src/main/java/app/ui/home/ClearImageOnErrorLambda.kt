package app.ui.home

import android.graphics.Bitmap

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class ClearImageOnErrorLambda(private val viewModel: HomeViewModel) {

    /**
     * Sets the image to null after a decoding exception.
     */
    suspend operator fun invoke() { viewModel.onImageToImageImageChanged(null as Bitmap?) }
}

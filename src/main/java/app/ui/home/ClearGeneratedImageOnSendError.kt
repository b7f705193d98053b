package app.ui.home

class ClearGeneratedImageOnSendError(private val viewModel: ImageGenerationViewModel) {
    suspend operator fun invoke() {
        // This switches no dispatcher, so the caller chooses the thread it runs on.
        viewModel.onTextToImageImageChanged(null)
    }
}

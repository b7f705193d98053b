/*
 * Closes the progress dialog, if there is one, and logs the exception's message under the view
 * model's tag, returning the Int from Log.e.
 */
package app.ui.home

import android.util.Log
import app.dialog.ProgressDialog

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class SendErrorLambda(private val progressDialog: ProgressDialog?, private val e: Exception) {

    suspend operator fun invoke(): Int {
        progressDialog?.dismiss()
        return Log.e(
            HomeViewModel.tag,
            "Error sending request: ${e.message}"
        )
    }
}

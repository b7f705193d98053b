/*
 * Closes the given progress dialog, and does nothing when no dialog was passed.
 */
package app.ui.home

import app.dialog.ProgressDialog

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class DismissDialogLambda(private val progressDialog: ProgressDialog?) {
    suspend operator fun invoke() {
        progressDialog?.dismiss()
    }
}

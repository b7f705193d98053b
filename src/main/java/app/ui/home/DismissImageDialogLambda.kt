/*
 * Closes the progress dialog if there is one; invoke is not an operator, so it must be called by
 * name.
 */
package app.ui.home

import app.dialog.ProgressDialog

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class DismissImageDialogLambda(private val progressDialog: ProgressDialog?) {
    suspend fun invoke() { progressDialog?.dismiss() }
}

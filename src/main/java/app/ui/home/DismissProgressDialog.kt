/*
 * Dismisses an optional progress dialog through a callable class or a HomeViewModel extension; a
 * null dialog does nothing.
 */
package app.ui.home

import app.dialog.ProgressDialog

class DismissProgressDialog(private val progressDialog: ProgressDialog?) {
    suspend operator fun invoke(): Unit? {
        return progressDialog?.dismiss()
    }
}

fun HomeViewModel.dismissProgressDialog(progressDialog: ProgressDialog?) {
    progressDialog?.dismiss()
}

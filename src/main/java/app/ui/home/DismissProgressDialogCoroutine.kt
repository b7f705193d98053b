/*
 * Dismisses the given progress dialog, or does nothing when it is null.
 */
package app.ui.home

import app.dialog.ProgressDialog

suspend fun dismissProgressDialogCoroutine(progressDialog: ProgressDialog?) {
    progressDialog?.run {
        dismiss()
    }
}

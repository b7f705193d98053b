package app.ui.home

import app.ui.dialog.ProgressDialog

/**
 * A null dialog makes this a no-op.
 */
fun dismissProgressDialog(progressDialog: ProgressDialog?) {
    progressDialog?.dismiss()
}

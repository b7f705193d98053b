/*
 * A spinner dialog, made only through newInstance and tied to one HomeViewModel, which dismisses
 * it when its work ends.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import app.ui.home.HomeViewModel

/**
 * A cancelable dialog with a spinning progress bar. Cancelling it (back) tells the view model
 * through cancelDialog, which stops the running request.
 */
class ProgressDialog private constructor(context: Context, vm: HomeViewModel) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        // This fires only on cancel, so a dismiss() after a finished request leaves cancelDialog
        // untouched.
        setOnCancelListener { vm.cancelDialog.value = true }
    }

    companion object {
        fun newInstance(context: Context, vm: HomeViewModel) = ProgressDialog(context, vm)
    }
}

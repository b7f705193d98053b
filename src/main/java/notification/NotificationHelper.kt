/*
 * Turns a push message or launch-intent extras into a styled dialog. sendNotification and
 * showNotification gather the fields, filling in defaults, and pass them to loadImageIfNecessary.
 * That method either starts a Glide bitmap load or goes straight to buildNotificationDialog with
 * no bitmap. buildNotificationDialog picks a button setup by type, fills the header and text, and
 * hands the dialog to showNotificationDialog. The "firebasemessage" extra on the activity's intent
 * works as shared state: the image listeners show a dialog only while it is present, and
 * showNotificationDialog removes it before showing.
 */
package notification

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.sparklingapps.app.widgets.AspectRatioLayout
import com.sparklingapps.sketchai.R

import app.prefs.PrefsManager.INSTANCE as PrefsManager

import n2.b_2

import com.google.firebase.messaging.RemoteMessage

object NotificationHelper {

    /**
     * With a non-empty banner URL, a bitmap request for it is built with HeaderImageLoadListener
     * attached. With an empty URL, the header image is hidden and the dialog is shown directly.
     */
    @SuppressLint("CheckResult")
    private fun displayNotificationDialog(
        activity: Activity, dialog: l2.g_2, appBannerUrl: String, headerImage: ImageView
    ) {
        // TextUtils.isEmpty is true for null and "", so a URL of only spaces counts as non-empty
        // here, unlike the trimmed check in loadImageIfNecessary.
        if (!TextUtils.isEmpty(appBannerUrl)) {
            Glide.with(activity).asBitmap().load(appBannerUrl)
                .listener(HeaderImageLoadListener(headerImage, activity, dialog))
        } else {
            headerImage.visibility = View.GONE
            showNotificationDialog(activity, dialog)
        }
    }

    /**
     * Chooses between loading the banner first and building the dialog at once. Every text field
     * is passed through unchanged to whichever path runs.
     */
    fun loadImageIfNecessary(activity: Activity?, appBannerUrl: String?, appTitle: String?, appDescription: String?, appPackageName: String?, appWebLinkUrl: String?, appBtnText: String?, type: String?) {
        // trim { it <= ' ' } strips spaces and control characters from both ends. For example, "
        // " trims to "" and takes the else branch, which builds a dialog with no header image.
        if (!TextUtils.isEmpty(appBannerUrl) && appBannerUrl?.trim { it <= ' ' }?.isNotEmpty() == true) {
            // With a null activity no request is made. In the else branch, a null activity reaches
            // buildNotificationDialog, whose activity?.runOnUiThread then does nothing.
            if (activity != null) {
                // Both listener callbacks return false, so on success Glide still delivers the
                // bitmap to NotificationBannerTarget, which builds the dialog with it. On failure,
                // only FallbackImageLoadListener reacts.
                Glide.with(activity).asBitmap().load(appBannerUrl)
                    .listener(FallbackImageLoadListener(activity, appTitle, appDescription, appPackageName, appWebLinkUrl, appBtnText, type))
                    .into(NotificationBannerTarget(activity, appTitle, appDescription, appPackageName, appWebLinkUrl, appBtnText, type))
            }
        } else {
            // A null bitmap makes buildNotificationDialog hide the header area.
            buildNotificationDialog(activity, null, appTitle, appDescription, appPackageName, appWebLinkUrl, appBtnText, type)
        }
    }

    /**
     * Merges the notification payload with the data map, and data keys win. For example, a
     * notification title "Hi" with data "title"="Sale" gives appTitle "Sale". Keys that are absent
     * leave "" or the notification's text.
     */
    fun sendNotification(activity: Activity?, remoteMessage: RemoteMessage) {
        val notification = remoteMessage.notification
        var notificationTitle = ""
        var notificationDescription = ""
        if (notification != null) {
            // A null title or body becomes the text "null", because Kotlin's toString on null
            // returns that string.
            notificationTitle = notification.title.toString()
            notificationDescription = notification.body.toString()
        }

        val dataMap = remoteMessage.data

        var type = ""
        if (dataMap.containsKey("type")) {
            type = dataMap.getOrDefault("type", null).toString()
        }

        var appBannerUrl = ""
        if (dataMap.containsKey("bannerUrl")) {
            appBannerUrl = dataMap.getOrDefault("bannerUrl", null).toString()
        }

        var appTitle = notificationTitle
        if (dataMap.containsKey("title")) {
            appTitle = dataMap["title"].toString()
        }
        var appDescription = notificationDescription
        if (dataMap.containsKey("firebasemessage")) {
            appDescription = dataMap["firebasemessage"].toString()
        }
        var appPackageName = ""
        if (dataMap.containsKey("packageName")) {
            appPackageName = dataMap.getOrDefault("packageName", null).toString()
        }
        var appWebLinkUrl = ""
        if (dataMap.containsKey("link")) {
            appWebLinkUrl = dataMap.getOrDefault("link", null).toString()
        }

        // Left empty, so buildNotificationDialog falls back to the default text for the type, such
        // as "GET NOW" for "googleplay".
        var button = ""

        loadImageIfNecessary(activity, appBannerUrl, appTitle, appDescription, appPackageName, appWebLinkUrl, button, type)
    }

    /**
     * Used for the header image of an already built dialog. Both outcomes set the image's
     * visibility, then show the dialog while the launch intent still has the marker extra.
     */
    private class HeaderImageLoadListener(
        private val headerImageView: ImageView,
        private val activity: Activity,
        private val notificationDialog: l2.g_2
    ) :
        RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            headerImageView.visibility = View.GONE
            // showNotificationDialog removes "firebasemessage", so once one dialog has been shown,
            // any later callback finds no marker and shows nothing more.
            if (activity.intent.extras != null && activity.intent.extras?.containsKey("firebasemessage") == true) {
                showNotificationDialog(activity, notificationDialog)
            }
            // Returning false lets Glide go on and notify the request's target as usual.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            headerImageView.visibility = View.VISIBLE
            headerImageView.setImageBitmap(resource)
            if (activity.intent.extras != null && activity.intent.extras?.containsKey("firebasemessage") == true) {
                showNotificationDialog(activity, notificationDialog)
            }
            return false
        }
    }

    /**
     * Covers only the failure path of the banner load; on success the target builds the dialog. On
     * failure, a dialog without a header is built, but only if the activity's intent carries
     * "firebasemessage". So when that extra is absent, a failed banner load shows no dialog.
     */
    private class FallbackImageLoadListener(
        private val activity: Activity,
        private val appTitle: String?,
        private val appDescription: String?,
        private val appPackageName: String?,
        private val appWebLinkUrl: String?,
        private val appBtnText: String?,
        private val type: String?
    ) :
        RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            if (activity.intent.extras != null && activity.intent.extras?.containsKey("firebasemessage") == true) {
                buildNotificationDialog(activity, null, appTitle, appDescription, appPackageName, appWebLinkUrl, appBtnText, type)
            }
            return false
        }

        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Nothing is done here, so NotificationBannerTarget receives the bitmap.
            return false
        }
    }

    /**
     * Receives the decoded banner and builds the dialog with it. Unlike the listeners, it does not
     * check the intent's marker extra.
     */
    private class NotificationBannerTarget(
        private val activity: Activity,
        private val appTitle: String?,
        private val appDescription: String?,
        private val appPackageName: String?,
        private val appWebLinkUrl: String?,
        private val appBtnText: String?,
        private val type: String?
    ) :
        CustomTarget<Bitmap>() {

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            buildNotificationDialog(activity, resource, appTitle, appDescription, appPackageName, appWebLinkUrl, appBtnText, type)
        }

        /**
         * No cleanup is done. The bitmap stays referenced by the dialog's ImageView.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    /**
     * Tries the market: scheme first. If no activity handles it, ActivityNotFoundException leads
     * to the web listing URL. A null package name puts "null" in the id.
     */
    private fun openPlayStore(activity: Activity, appPackageName: String?) {
        val uri = Uri.parse("market://details?id=$appPackageName")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NEW_DOCUMENT with MULTIPLE_TASK opens the store in its own task, and NO_HISTORY keeps it
        // off the back stack once the user leaves it.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            activity.startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            // This second startActivity is outside the try, so an exception from it reaches the
            // caller, which is the click lambda.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    /**
     * Any exception while parsing or launching is swallowed, so the click then only dismisses the
     * dialog.
     */
    private fun openUrl(activity: Activity, url: String?) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // BROWSABLE limits matching to activities that accept links. Clearing component and
            // selector leaves only implicit resolution by action, category and data.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            activity.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * A null dialog is ignored. The marker is removed before show(), so later marker checks
     * against the activity's intent fail.
     */
    internal fun showNotificationDialog(activity: Activity, dialog: l2.g_2?) {
        dialog?.let {
            val extras = activity.intent.extras
            if (extras != null && extras.containsKey("firebasemessage")) {
                activity.intent.removeExtra("firebasemessage")
            }
            dialog.show()
        }
    }

    /**
     * Work is posted to the UI thread because callers such as sendNotification may run off it.
     * Type matching ignores case, for example "WebLink" matches "weblink". An unknown type gives
     * no builder, so no dialog is shown.
     */
    fun buildNotificationDialog(activity: Activity?, bitmap: Bitmap?, appTitle: String?, appDescription: String?, appPackageName: String?, appWebLinkUrl: String?, appBtnText: String?, type: String?) {
        activity?.runOnUiThread {
            val builder: l2.g_2.a_2? = when {
                // Kotlin's String?.equals(other, ignoreCase) returns false when the receiver is
                // null, so a null type falls through to else.
                type.equals("googleplay", true) -> {
                    // btnText is never null after this, so the let block below always runs.
                    val btnText = if (TextUtils.isEmpty(appBtnText)) "GET NOW" else appBtnText
                    btnText?.let {
                        l2.g_2.a_2(activity).apply {
                            a()
                            z = Color.WHITE
                            m = b_2.b(activity, activity.resources.getColor(R.color.md_material_blue_800))
                            B = true
                            j = btnText
                            // This lambda dismisses the dialog it receives, opens the store
                            // listing, then clears the six notification fields stored in
                            // PrefsManager.
                            q = { dialog, _ ->
                                dialog.dismiss()
                                openPlayStore(activity, appPackageName)

                                PrefsManager.bannerUrl = ""
                                PrefsManager.notificationTitle = ""
                                PrefsManager.description = ""
                                PrefsManager.packageName = ""
                                PrefsManager.webLinkUrl = ""
                                PrefsManager.notificationType = ""
                            }
                            // This one-argument lambda clears the same PrefsManager fields without
                            // opening anything.
                            x = { _ ->
                                PrefsManager.bannerUrl = ""
                                PrefsManager.notificationTitle = ""
                                PrefsManager.description = ""
                                PrefsManager.packageName = ""
                                PrefsManager.webLinkUrl = ""
                                PrefsManager.notificationType = ""
                            }
                        }
                    }
                }
                type.equals("weblink", true) -> {
                    val btnText = if (TextUtils.isEmpty(appBtnText)) "VISIT NOW" else appBtnText
                    btnText?.let {
                        l2.g_2.a_2(activity).apply {
                            a()
                            z = Color.WHITE
                            m = b_2.b(activity, activity.resources.getColor(R.color.md_material_blue_800))
                            B = true
                            j = btnText
                            q = { dialog, _ ->
                                dialog.dismiss()
                                openUrl(activity, appWebLinkUrl)
                            }
                        }
                    }
                }
                // As in the weblink branch, the button opens appWebLinkUrl, and openUrl swallows
                // any failure from that.
                type.equals("message", true) -> {
                    val btnText = if (TextUtils.isEmpty(appBtnText)) "DISMISS" else appBtnText
                    btnText?.let {
                        l2.g_2.a_2(activity).apply {
                            a()
                            z = Color.WHITE
                            m = b_2.b(activity, activity.resources.getColor(R.color.md_material_blue_800))
                            B = true
                            j = btnText
                            q = { dialog, _ ->
                                dialog.dismiss()
                                openUrl(activity, appWebLinkUrl)
                            }
                        }
                    }
                }
                // Same settings as googleplay, but a() is called after the colour setters and the
                // click lambda clears no PrefsManager fields.
                type.equals("rateapp", true) -> {
                    val btnText = if (TextUtils.isEmpty(appBtnText)) "RATE NOW" else appBtnText
                    btnText?.let {
                        l2.g_2.a_2(activity).apply {
                            z = Color.WHITE
                            m = b_2.b(activity, activity.resources.getColor(R.color.md_material_blue_800))
                            B = true
                            a()
                            j = btnText
                            q = { dialog, _ ->
                                dialog.dismiss()
                                openPlayStore(activity, appPackageName)
                            }
                        }
                    }
                }
                else -> null
            }
            val dialog: l2.g_2? = if (builder != null) l2.g_2(builder) else null
            dialog?.let {
                // The padding of this view and of its ViewGroup parent is set to zero, so the
                // content sits flush against the dialog's edges.
                val view = dialog.c.k
                view?.let {
                    it.setPadding(0, 0, 0, 0)
                    val parent = it.parent
                    if (parent is ViewGroup) {
                        parent.setPadding(0, 0, 0, 0)
                    }
                }
                val header = dialog.findViewById<AspectRatioLayout>(R.id.md_styled_header_color)
                val headerImage = dialog.findViewById<ImageView>(R.id.md_styled_header)
                // Without a bitmap the header layout is hidden, leaving only the title and
                // description.
                bitmap?.let {
                    header.visibility = View.VISIBLE
                    headerImage.setImageBitmap(it)
                } ?: run {
                    header.visibility = View.GONE
                }

                val content = dialog.findViewById<TextView>(R.id.md_styled_dialog_title)
                val textView = dialog.findViewById<TextView>(R.id.md_styled_dialog_description)
                // Both text views get the R.color.black_85 colour.
                val white = activity.resources.getColor(R.color.black_85)
                content.text = appTitle
                textView.text = appDescription
                content.setTextColor(white)
                textView.setTextColor(white)
                showNotificationDialog(activity, dialog)
            }
        }
    }

    /**
     * getIdentifier returns 0 when nothing matches. The lookup tries the mipmap "ic_launcher",
     * then the drawable one, then the platform default icon. For example, a mipmap id of 0 with a
     * drawable id above 0 returns the drawable.
     */
    fun getIconRes(context: Context): Int {
        val resources = context.resources
        var resId = resources.getIdentifier("ic_launcher", "mipmap", context.packageName)
        val iconRes2 = resources.getIdentifier("ic_launcher", "drawable", context.packageName)
        if (resId <= 0) {
            resId = if (iconRes2 > 0) {
                iconRes2
            } else {
                android.R.drawable.sym_def_app_icon
            }
        }
        return resId
    }

    /**
     * Acts only when the extras carry "firebasemessage", and keys that are missing become "".
     * Unlike sendNotification, the button text is read here from the "button" extra.
     */
    fun showNotification(mActivity: Activity, extras: Bundle?) {
        extras?.let {
            if (extras.containsKey("firebasemessage")) {
                val type = if (extras.containsKey("type")) extras.getString("type") else ""
                val appBannerUrl = if (extras.containsKey("bannerUrl")) extras.getString("bannerUrl") else ""
                val appTitle = if (extras.containsKey("title")) extras.getString("title") else ""
                val appDescription = if (extras.containsKey("firebasemessage")) extras.getString("firebasemessage") else ""
                val appPackageName = if (extras.containsKey("packageName")) extras.getString("packageName") else ""
                val appWebLinkUrl = if (extras.containsKey("link")) extras.getString("link") else ""
                val button = if (extras.containsKey("button")) extras.getString("button") else ""

                loadImageIfNecessary(mActivity, appBannerUrl, appTitle, appDescription, appPackageName, appWebLinkUrl, button, type)
            }
        }
    }
}

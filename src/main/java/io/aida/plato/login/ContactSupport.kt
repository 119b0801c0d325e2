/*
 * Collects the organisation's support e-mail, phone and web page into parallel lists of labels and
 * intents, skipping blank ones. It then opens the single channel directly, or lets the user choose
 * among several in a dialog. The other three entry points are plain aliases of openSupport.
 */
package io.aida.plato.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.util.StringUtils

// Offers the organisation's support channels (e-mail, phone, web page) from the login screens.
object ContactSupport {

    fun openSupport(context: Context, level: OrganisationLevel) {
        val config = level.createHandler(context).organisation.appConfig
        val localiser = LocalizedStrings(context, level)
        // labels and intents stay index-aligned, so the position chosen in the dialog picks the
        // matching intent.
        val labels = ArrayList<String>()
        val intents = ArrayList<Intent>()
        if (StringUtils.isNotBlank(config.supportEmail)) {
            labels.add(config.supportEmail)
            intents.add(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.supportEmail)))
        }
        if (StringUtils.isNotBlank(config.supportPhone)) {
            labels.add(config.supportPhone)
            intents.add(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + config.supportPhone)))
        }
        if (StringUtils.isNotBlank(config.supportLink)) {
            labels.add(config.supportLink)
            intents.add(Intent(Intent.ACTION_VIEW, Uri.parse(config.supportLink)))
        }
        when {
            // With no channel nothing happens. For example, a phone number alone dials at once,
            // while an e-mail plus a phone number shows a two-item dialog.
            intents.isEmpty() -> return
            intents.size == 1 -> context.startActivity(intents[0])
            else -> AlertDialog.Builder(context)
                .setTitle(localiser.getString("login.labels.contact_support"))
                .setItems(labels.toTypedArray()) { _, which -> context.startActivity(intents[which]) }
                .create()
                .show()
        }
    }

    fun showSupport(context: Context, level: OrganisationLevel) = openSupport(context, level)

    fun show(context: Context, level: OrganisationLevel) = openSupport(context, level)

    fun openContactSupport(context: Context, level: OrganisationLevel) = openSupport(context, level)
}

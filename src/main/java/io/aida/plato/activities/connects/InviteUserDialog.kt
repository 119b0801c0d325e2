/*
 * Shows a dialog with name, email and phone fields and sends an invite through UserAuthService.
 * onCreate restores the organisation level from the level argument. It also builds the localiser
 * and theme styler that onViewCreated uses for every label, hint and color. Submit checks the
 * fields and disables itself for the request. It then closes on success, or re-enables with an
 * error toast on failure.
 */
package io.aida.plato.activities.connects

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper

/** Asks for the name, email and phone of a person and invites them to the organisation. */
class InviteUserDialog : DialogFragment() {

    private lateinit var level: OrganisationLevel
    private lateinit var localiser: LocalizedStrings
    private lateinit var themer: ThemeStyler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the arguments bundle and its level entry are required. A missing bundle throws from
        // !!, and a missing level throws the RuntimeException.
        val levelJson = arguments!!.getString("level") ?: throw RuntimeException("Level should not be null")
        level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(levelJson))
        // activity!! means the dialog must already be attached when onCreate runs.
        localiser = LocalizedStrings(activity!!, level)
        themer = ThemeStyler(activity!!, level)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.invite_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.title)
        val name = view.findViewById<EditText>(R.id.name)
        val email = view.findViewById<EditText>(R.id.email)
        val phone = view.findViewById<EditText>(R.id.phone)
        val submit = view.findViewById<Button>(R.id.submit)
        val cancel = view.findViewById<Button>(R.id.cancel)

        // All visible text comes from localised keys, so the layout's own strings are replaced.
        title.text = localiser.getString("connect.labels.invite_user")
        name.hint = localiser.getString("connect.labels.name")
        email.hint = localiser.getString("connect.labels.email")
        phone.hint = localiser.getString("connect.labels.phone")
        submit.text = localiser.getString("connect.labels.invite")
        cancel.text = localiser.getString("global.labels.cancel")
        themer.applyCardStyle(view, listOf(title, name, email, phone), listOf())
        themer.applyAccentButtonStyle(listOf(submit))

        cancel.setOnClickListener { dismiss() }
        submit.setOnClickListener {
            // Values are trimmed first, so a field holding only spaces counts as blank.
            val nameText = name.text.toString().trim()
            val emailText = email.text.toString().trim()
            val phoneText = phone.text.toString().trim()
            // The name is required, plus at least one of email or phone. Name "Ann" with phone
            // "555" and no email passes, while an empty name fails whatever else is filled.
            if (StringUtils.isBlank(nameText) || (StringUtils.isBlank(emailText) && StringUtils.isBlank(phoneText))) {
                ToastUtil.showAlertToast(activity, localiser.getString("connect.message.invite_validation"))
                return@setOnClickListener
            }
            // Stays disabled until the request answers, so a second tap cannot send the invite
            // twice.
            submit.isEnabled = false
            UserAuthService(activity!!, level).inviteUser(nameText, emailText, phoneText, object : ResultCallback2<Boolean> {
                // Neither the int nor the Boolean is read; any call to onResult counts as success.
                override fun onResult(i: Int, t: Boolean) {
                    ToastUtil.showLongToast(activity, localiser.getString("connect.message.invite_success"))
                    dismiss()
                }

                // onStatus is handled as failure: the button comes back so the user can retry.
                override fun onStatus(i: Int) {
                    submit.isEnabled = true
                    ToastUtil.showToast(activity, localiser.getString("connect.message.invite_error"))
                }
            })
        }
    }
}

/*
 * Binds each contact of an ItemList4 to a user_card row. A row shows the full name, an avatar
 * loaded from the photo URL with the first name, and a designation, company and temperature label,
 * each hidden when it has no text. Each view holder remembers the contact bound to it, and a tap
 * on the row opens AddContactModalActivity with that contact and the feature id. The separator
 * under the last row is hidden. Theme styling is applied once per holder, when it is created.
 */
package io.aida.plato.activities.my_contacts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.CategorizedItem
import io.aida.plato.models.ItemList4
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/** The scanned contacts: avatar, name, designation, company and temperature; a tap opens the contact. */
class ContactsAdapter(private val context: FragmentActivity, private val contacts: ItemList4, private val level: OrganisationLevel,
                      private val featureId: String?, private val localiser: LocalizedStrings)
    : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * One styler, built from the adapter's context and level, is shared by every holder.
     */
    private val styler = ThemeStyler(context, level)
    private val avatarLoader = AvatarImageLoader()

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(inflater.inflate(R.layout.user_card, parent, false))
    }

    /**
     * Maps the contact's category to a localized label; any value other than the three categories
     * gives an empty string.
     */
    private fun temperature(category: Int): String {
        return when (category) {
            CategorizedItem.getCategoryA() -> localiser.getString("my_contacts.labels.hot")
            CategorizedItem.getCategoryB() -> localiser.getString("my_contacts.labels.warm")
            CategorizedItem.getCategoryC() -> localiser.getString("my_contacts.labels.cold")
            else -> ""
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        val user = contact.user
        // Stored on the holder so its click listener, which is set once in init, opens the contact
        // bound now, not the first one the holder showed.
        holder.contact = contact
        holder.nameView.text = user.fullName
        avatarLoader.loadImage(holder.avatarView, user.photoUrl, user.firstName)
        bindOptional(holder.designationView, user.designation)
        bindOptional(holder.companyView, user.company)
        // An unknown category yields an empty string, which bindOptional turns into a hidden
        // status view.
        bindOptional(holder.statusView, temperature(contact.category))
        // With three contacts, positions 0 and 1 show the separator, and position 2, the last,
        // hides it.
        holder.separatorView.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    private fun bindOptional(view: TextView, text: String?) {
        // Visibility is set in both branches because holders are reused, and a view hidden for one
        // contact must show again for the next.
        if (StringUtils.hasText(text)) {
            view.visibility = View.VISIBLE
            view.text = text
        } else {
            view.visibility = View.GONE
        }
    }

    inner class ContactViewHolder(view: View) : BaseViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)
        val separatorView: View = view.findViewById(R.id.seperator)
        val statusView: TextView = view.findViewById(R.id.status)
        val avatarView: AvatarView = view.findViewById(R.id.image)
        val designationView: TextView = view.findViewById(R.id.designation)
        val companyView: TextView = view.findViewById(R.id.company)
        var contact: CategorizedItem? = null

        init {
            itemView.setOnClickListener {
                // A holder tapped before its first bind has no contact, and the tap is ignored.
                val selected = contact ?: return@setOnClickListener
                val intent = Intent(context, AddContactModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                // The contact goes as its toString form, and featureId may be null.
                builder.putString("contact", selected.toString())
                builder.putString("feature_id", featureId)
                builder.apply()
                context.startActivity(intent)
            }
            // Styling runs once per holder at creation, not on every bind.
            styler.applyCardStyle(itemView, listOf(statusView, designationView, companyView), listOf(nameView))
            styler.applyGradientBackground(separatorView)
        }
    }
}

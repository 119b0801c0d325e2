/*
 * Shows a LocationIndex of contacts as a RecyclerView list with sticky section headers. Each
 * header shows the first character of a contact's full name, and rows are grouped by the index's
 * location-to-index mapping. Rows and headers are styled through a ThemeStyler built for the
 * organisation level. Tapping a row opens a modal activity with the level, the feature id, the
 * contact's local id and its string form. The adapter keeps no list of its own: every count, row
 * and header is read from offlineContacts by position.
 */
package io.aida.plato.activities.offline_contacts

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.ids.ViewIds

import com.thoughtworks.live2018.R

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter

import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.OrganisationService
import io.aida.plato.models.Contact
import io.aida.plato.models.LocationIndex
import io.aida.plato.util.IntentBuilder

import java.util.Arrays

class OfflineContactsAdapter(
    private val context: Context,
    private val offlineContacts: LocationIndex,
    layout: View,
    private val level: OrganisationLevel,
    private val featureId: String) :
    RecyclerView.Adapter<OfflineContactsAdapter.OfflineContactViewHolder>(),
    StickyHeaderAdapter<OfflineContactsAdapter.HeaderViewHolder> {

    private val inflater: LayoutInflater = LayoutInflater.from( context )
    private val helper: ThemeStyler = ThemeStyler(context, level)


    /**
     * The returned organisation is not stored; the call runs once, when the adapter is built.
     */
    init {
        OrganisationService(context, level).getOrganisation()
    }

    override fun getItemCount(): Int {
       return offlineContacts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineContactViewHolder {
        val view = inflater.inflate(R.layout.offline_contact_item, parent, false)
        return OfflineContactViewHolder(view)
    }

    override fun onBindViewHolder(holder: OfflineContactViewHolder, position: Int) {
        // The cast assumes every position in the index holds a Contact; any other entry throws
        // ClassCastException.
        val contact = offlineContacts.get(position) as Contact
        holder.item = contact

        val name: TextView = holder.itemView.findViewById(ViewIds.name)
        name.text = contact.getFullName()
    }

    override fun getHeaderId(position: Int): Long {
        // Positions that return the same id share one sticky header, so each section's consecutive
        // positions must map to a single value.
        return offlineContacts.getIndexForLocation(position)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = inflater.inflate(R.layout.text_header_item, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        val contact = offlineContacts.get(position) as Contact
        // The header text is the first character of the name at the header's position; an empty
        // full name throws here.
        holder.title.text = contact.getFullName().get(0).toString()
    }

    inner class OfflineContactViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * This is set on each bind. The click handler dereferences it with !!, so a tap before
         * binding, or a contact with a null localId, throws.
         */
        var item: Contact? = null

        init {
            itemView.setOnClickListener {
                val intent = Intent(context, ShowOfflineContactModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("feature_id", featureId)
                // toInt narrows localId, so values outside Int range wrap to a different number.
                builder.putInt("database_id", item!!.localId!!.toInt())
                builder.putString("offline_contact", item!!.toString())
                builder.apply()
                context.startActivity(intent)
            }

            applyStyles()
        }

        override fun applyStyles(){
            helper.applyCardStyle(itemView.findViewById<RelativeLayout>(ViewIds.name_card),
                listOf(itemView.findViewById<TextView>(ViewIds.name)),
                listOf<TextView>())
        }
    }


    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView

        init {
            title = itemView.findViewById<View>(com.thoughtworks.live2018.R.id.title) as TextView
            applyStyles()
        }

        override fun applyStyles(){
            // The title goes in the second list passed to applySecondaryStyle; the first list is
            // empty.
            helper.applySecondaryStyle(itemView, ArrayList<TextView>(), Arrays.asList(title))
        }
    }


}

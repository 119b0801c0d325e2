/*
 * Shows a SortedList of exhibitors as cards and narrows them by title through filter. Drawing
 * reads only from filtered, a copy of the list that filter replaces. Each holder stores its bound
 * Exhibitor, so its click listener can start ExhibitorModalActivity with the level, the feature id
 * and the exhibitor's string form.
 */
package io.aida.plato.activities.exhibitors

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.SortedList
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/** The exhibitors of a feature: logo, name, hall and stall; a tap opens the exhibitor. */
class ExhibitorsAdapter(private val context: Context, private val exhibitors: SortedList, private val level: OrganisationLevel,
                        private val featureId: String) : RecyclerView.Adapter<ExhibitorsAdapter.ExhibitorViewHolder>() {

    /**
     * Starts as a copy of every exhibitor; getItemCount and binding read only this list.
     */
    private var filtered: List<Exhibitor> = ArrayList(exhibitors)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        return filtered.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExhibitorViewHolder {
        return ExhibitorViewHolder(inflater.inflate(R.layout.exhibitor_card, parent, false))
    }

    override fun onBindViewHolder(holder: ExhibitorViewHolder, position: Int) {
        val exhibitor = filtered[position]
        holder.exhibitor = exhibitor
        holder.title.text = exhibitor.title
        // Blank parts are dropped before joining. Hall "Hall 3" with a blank stall shows just
        // "Hall 3", hall "Hall 3" with stall "B12" shows "Hall 3 · B12", and if both are blank the
        // line is hidden.
        val place = listOf(exhibitor.hall, exhibitor.stall).filter { StringUtils.hasText(it) }.joinToString(" · ")
        holder.place.visibility = if (place.isEmpty()) View.GONE else View.VISIBLE
        holder.place.text = place
        if (StringUtils.hasText(exhibitor.logo)) {
            Picasso.get().load(exhibitor.logo).into(holder.logo)
        } else {
            // Holders are reused, so the image must be cleared here. Otherwise a card for an
            // exhibitor without a logo would keep the previous exhibitor's logo.
            holder.logo.setImageDrawable(null)
        }
    }

    fun filter(query: String) {
        // A blank query restores every exhibitor. Any other query is a case-insensitive substring
        // test on the title, so "tech" keeps "FinTech Labs". notifyDataSetChanged is used because
        // the whole list is replaced.
        filtered = if (StringUtils.isBlank(query)) ArrayList(exhibitors)
        else exhibitors.filter { it.title.lowercase().contains(query.lowercase()) }
        notifyDataSetChanged()
    }

    inner class ExhibitorViewHolder(view: View) : BaseViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.logo_image)
        val title: TextView = view.findViewById(R.id.title)
        val place: TextView = view.findViewById(R.id.hall)
        var exhibitor: Exhibitor? = null

        init {
            view.setOnClickListener {
                // A tap before the first bind has no exhibitor and is ignored.
                val selected = exhibitor ?: return@setOnClickListener
                val intent = Intent(context, ExhibitorModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("feature_id", featureId)
                // ExhibitorModalActivity parses this string back with JsonHelper.parseJsonObject,
                // so the exhibitor's toString has to yield its JSON.
                builder.putString("exhibitor", selected.toString())
                builder.apply()
                context.startActivity(intent)
            }
            styler.applyCardStyle(view, listOf(place), listOf(title))
        }
    }
}

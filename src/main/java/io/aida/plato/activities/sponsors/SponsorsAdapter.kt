/*
 * Binds a CategoryList3 of sponsor categories to one flat RecyclerView. Item positions run across
 * all categories, and the sticky-header decoration asks getHeaderId for each position's category,
 * so rows with the same id share one header. Each row shows a WorkProfile's name and logo. Its
 * holder keeps the profile, so a tap can start SponsorModalActivity with the level, the feature id
 * and the profile as a string. Cards and headers are styled once, when their holders are created.
 */
package io.aida.plato.activities.sponsors

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.likes.EndlessScrollListener
import io.aida.plato.components.likes.FilterableSortedAdapter
import io.aida.plato.models.CategoryList3
import io.aida.plato.models.ProfileCategory
import io.aida.plato.models.WorkProfile
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/**
 * The sponsors of every sponsor category, one after the other under the category's header: logo and name; a tap
 * opens the sponsor (SponsorModalActivity).
 */
class SponsorsAdapter(private val context: FragmentActivity, private val sponsors: CategoryList3, private val scrollListener: EndlessScrollListener<*>,
                      private val container: RelativeLayout, private val level: OrganisationLevel, private val featureId: String?)
    : FilterableSortedAdapter<ProfileCategory, SponsorsAdapter.SponsorViewHolder>(context, level, sponsors, scrollListener, container), StickyHeaderAdapter<SponsorsAdapter.HeaderViewHolder> {

    /**
     * The inflater and styler are shared by the item and header holders and created once per
     * adapter.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        // countItems gives the number of sponsor rows across the categories, and positions below
        // are indexes into that flat run.
        return sponsors.countItems()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorViewHolder {
        return SponsorViewHolder(inflater.inflate(R.layout.sponsor_card, parent, false))
    }

    override fun onBindViewHolder(holder: SponsorViewHolder, position: Int) {
        // Returns without binding when the list holds no sponsor at this position.
        val sponsor = sponsors.getItemAt(position) ?: return
        holder.sponsor = sponsor
        // companyUrl holds the company's name and companyId its logo (see SponsorDetailFragment)
        holder.title.text = sponsor.companyUrl
        // With no logo URL the image is cleared, so a recycled row does not keep another sponsor's
        // logo.
        if (StringUtils.isNotEmpty(sponsor.companyId)) {
            Picasso.get().load(sponsor.companyId).into(holder.logo)
        } else {
            holder.logo.setImageDrawable(null)
        }
    }

    override fun getHeaderId(position: Int): Long {
        // The category index serves as the header id, so consecutive rows of one category return
        // the same id and sit under one header.
        return sponsors.findCategoryIndex(position).toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false))
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        val index = sponsors.findCategoryIndex(position)
        // A negative index means no category was found for the position, and the header title is
        // then left unset.
        if (index >= 0) {
            holder.title.text = (sponsors[index] as ProfileCategory).title
        }
    }

    inner class SponsorViewHolder(view: View) : BaseViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.logo_image)
        val title: TextView = view.findViewById(R.id.title)
        /**
         * Set on each bind and null until then, so a tap on an unbound row does nothing.
         */
        var sponsor: WorkProfile? = null

        init {
            view.setOnClickListener {
                val selected = sponsor ?: return@setOnClickListener
                val intent = Intent(context, SponsorModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("feature_id", featureId)
                // The sponsor travels as its toString form under "sponsor", together with the
                // level and the feature id. The builder is applied before the intent is started.
                builder.putString("sponsor", selected.toString())
                builder.apply()
                context.startActivity(intent)
            }
            styler.applyCardStyle(view, listOf(), listOf(title))
        }
    }

    inner class HeaderViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)

        init {
            styler.applySecondaryStyle(view, listOf(), listOf(title))
        }
    }
}

/*
 * Lists every tag in tags as a filter_item row and, unless read-only, shows a check on those
 * contained in selected. In pick mode a tap toggles the tag in selected, which the adapter changes
 * in place. It then passes selected to the fragment through setLoadedTags and redraws all rows.
 * Read-only rows get no click listener and never show a check.
 */
package io.aida.plato.activities.my_contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.TagList
import io.aida.plato.util.ImageUtils

/**
 * The tags of a contact. To pick ([readOnly] false) a tap checks or unchecks a tag and hands the chosen tags to
 * the screen ([AddContactFragment.setLoadedTags]); read-only it just lists them.
 */
class TagAdapter(private val context: Context, private val tags: TagList, private val selected: TagList,
                 private val level: OrganisationLevel, private val fragment: AddContactFragment, private val readOnly: Boolean)
    : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        return tags.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(inflater.inflate(R.layout.filter_item, parent, false))
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.tag = tag
        holder.title.text = tag
        // Read-only mode hides every check, even for tags that are in selected.
        holder.check.visibility = if (!readOnly && selected.contains(tag)) View.VISIBLE else View.GONE
    }

    inner class TagViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val check: ImageView = view.findViewById(R.id.icon)
        var tag: String? = null

        init {
            // The listener is attached only in pick mode, and it is set once per holder using the
            // tag stored at bind time.
            if (!readOnly) {
                view.setOnClickListener {
                    val tapped = tag ?: return@setOnClickListener
                    // Toggles the tag: one already in selected is removed, otherwise it is added.
                    // selected is the list given to the constructor, changed in place.
                    if (selected.contains(tapped)) selected.remove(tapped) else selected.add(tapped)
                    fragment.setLoadedTags(selected)
                    // Rebinds every row so the check marks match selected after the toggle.
                    notifyDataSetChanged()
                }
            }
            // The check icon is tinted once per holder; its visibility is set again on each bind.
            check.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.checked_black, styler.accentColor))
            styler.applyCardStyle(view, listOf(title), listOf())
        }
    }
}

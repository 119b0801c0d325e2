/*
 * Binds a DocumentList to cards built from the user_badge_item layout, one card per document.
 * onBindViewHolder sets each card's title and image and stores the Document on the holder. The
 * holder's click listener, set once in init, reads that stored document and opens its documentUrl
 * with an ACTION_VIEW intent.
 */
package io.aida.plato.activities.exhibitors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.Document
import io.aida.plato.models.DocumentList
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils

/** An exhibitor's brochures in a row: cover (or a document icon) and title; a tap opens the document. */
class DocumentAdapter(private val context: Context, private val documents: DocumentList, private val level: OrganisationLevel)
    : RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        return documents.size()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(inflater.inflate(R.layout.user_badge_item, parent, false))
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = documents.get(position)
        // The holder keeps the bound document, so its click listener, created once per holder,
        // opens whichever document the holder currently shows.
        holder.document = document
        holder.title.visibility = View.VISIBLE
        holder.title.text = document.title
        if (document.hasCover) {
            // The index access needs at least one cover item whenever hasCover is true. Without a
            // cover, the generic documents icon is tinted with the theme's accent color.
            Picasso.get().load(document.cover.items[0]).into(holder.image)
        } else {
            holder.image.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.documents, styler.accentColor))
        }
    }

    inner class DocumentViewHolder(view: View) : BaseViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        private val profileCard: RelativeLayout = view.findViewById(R.id.profile_card)
        var document: Document? = null

        init {
            view.setOnClickListener {
                // A holder that has not been bound yet has no document, which gives a null url. A
                // null or empty url, or no app able to open it, means the tap does nothing.
                val url = document?.documentUrl
                if (StringUtils.isNotEmpty(url)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
            // Card styling is done once per holder rather than on every bind, since it does not
            // depend on the document.
            styler.applyCardStyle(profileCard, listOf(title), listOf())
        }
    }
}

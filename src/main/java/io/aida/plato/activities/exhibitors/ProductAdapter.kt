/*
 * Binds the media items of a GalleryItem to cards showing a picture and an optional title. Each
 * view holder keeps the Media it was last bound to, and its click listener, set once in init,
 * reads that item to open ShowImageModalActivity with the image url and the level. The card style
 * from ThemeStyler is applied once per holder when the holder is created, not on each bind.
 */
package io.aida.plato.activities.exhibitors

import android.content.Context
import android.content.Intent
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
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.GalleryItem
import io.aida.plato.models.Media
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/** An exhibitor's product catalogue in a row: picture and name; a tap shows the picture full size. */
class ProductAdapter(private val context: Context, products: GalleryItem, private val level: OrganisationLevel)
    : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    private val items = products.galleryItems
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * One styler is shared by every holder this adapter creates.
     */
    private val styler = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(inflater.inflate(R.layout.user_badge_item, parent, false))
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = items[position]
        holder.product = product
        // A title without text collapses the title view, so a card without a name shows only its
        // picture.
        holder.title.visibility = if (StringUtils.hasText(product.title)) View.VISIBLE else View.GONE
        holder.title.text = product.title
        if (StringUtils.isNotEmpty(product.imageUrl)) {
            Picasso.get().load(product.imageUrl).into(holder.image)
        } else {
            // A recycled holder may still have a pending load for its previous item. Cancelling it
            // and clearing the drawable keeps that picture from appearing on an item that has
            // none.
            Picasso.get().cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
        }
    }

    inner class ProductViewHolder(view: View) : BaseViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        private val profileCard: RelativeLayout = view.findViewById(R.id.profile_card)
        /**
         * Set by onBindViewHolder. It is null until the first bind, so a click before then opens
         * nothing.
         */
        var product: Media? = null

        init {
            view.setOnClickListener {
                val url = product?.imageUrl
                // An item with a null or empty image url opens nothing.
                if (StringUtils.isNotEmpty(url)) {
                    val intent = Intent(context, ShowImageModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("url", url)
                    builder.apply()
                    context.startActivity(intent)
                }
            }
            // The title is styled as card text, and the empty second list is passed as is.
            styler.applyCardStyle(profileCard, listOf(title), listOf())
        }
    }
}

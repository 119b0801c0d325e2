/*
 * Refreshable that clears the RatingBar given at construction to zero stars each time refresh is
 * called.
 */
package io.aida.plato.activities.agenda

import android.widget.RatingBar
import io.aida.plato.util.Refreshable

internal class RatingResetListener(private val ratingBar: RatingBar): Refreshable {
    override fun refresh() {
        ratingBar.rating = 0F
    }
}

/*
 * A click handler for a card's like button that runs the like toggle only when AccessGuard allows
 * it for this context and level.
 */
package io.aida.plato.components.likes

import android.content.Context
import android.view.View
import io.aida.plato.OrganisationLevel
import io.aida.plato.util.AccessGuard

internal class LikeClickListener(val card: TimelineCard<*>, val context: Context, val level: OrganisationLevel) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        AccessGuard.runIfAllowed(context, level, LikeToggleAction(this))
    }
}

/*
 * Toggles a like on a card's post or activity item. It builds feedback JSON from the attendee
 * identity and the item id, checks the card's repository for stored feedback, and dims the button
 * to half opacity while the request runs. With no stored feedback it shows the liked icon at once
 * and calls requestUnlike with LikeRequestCallback; otherwise it calls requestLike with
 * UnlikeRequestCallback.
 */
package io.aida.plato.components.likes

import io.aida.plato.PreferenceStore
import io.aida.plato.models.ActivityItem
import io.aida.plato.models.ItemFeedback
import io.aida.plato.models.Likable
import io.aida.plato.models.Post2
import io.aida.plato.util.Refreshable
import io.aida.plato.util.json.JsonObjectBuilder

internal class LikeToggleAction(val listener: LikeClickListener) : Refreshable {

    override fun refresh() {
        val card = listener.card
        // Other item types are ignored, and only these two are cast to Likable.
        if (card.item.type == Post2.itemType || card.item.type == ActivityItem.itemType) {
            val likable = card.item as Likable
            val builder = JsonObjectBuilder()
            builder.putString("user_id", PreferenceStore.getAttendeeIdentity(listener.context, listener.level))
            builder.putString("item_id", likable.id)
            val feedback = ItemFeedback(builder.json)
            val repository = TimelineCard.createDataItem(card, card.item.type)
            if (repository.findFeedback(likable.id) == null) {
                card.showLikedIcon()
                card.likeButton.alpha = 0.5f
                repository.requestUnlike(likable, LikeRequestCallback(this, repository, feedback))
            } else {
                card.likeButton.alpha = 0.5f
                repository.requestLike(likable, UnlikeRequestCallback(this, repository, feedback))
            }

        }
    }
}

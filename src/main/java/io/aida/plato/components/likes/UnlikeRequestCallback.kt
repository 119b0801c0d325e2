/*
 * Handles the reply to the request sent when stored feedback existed. Both outcomes restore full
 * button opacity. On failure it only shows a toast and leaves the icon as it was; on success it
 * removes the stored feedback, shows the unliked icon and posts a PostEvent carrying the reply.
 */
package io.aida.plato.components.likes

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.feature.ItemRepositoryBase
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ItemFeedback
import io.aida.plato.util.ToastUtil
import de.greenrobot.event.EventBus

class UnlikeRequestCallback internal constructor(private val action: LikeToggleAction, private val repository: ItemRepositoryBase, private val feedback: ItemFeedback) :
    ResultCallback<String> {
    override fun onError(errors: List<String>?) {
        action.listener.card.likeButton.alpha = 1.0f
        ToastUtil.showToast(action.listener.context, "Post unlike failed")
    }

    override fun onSuccess(data: String) {
        action.listener.card.likeButton.alpha = 1.0f
        repository.removeFeedback(feedback)
        action.listener.card.showUnlikedIcon()
        EventBus.getDefault().post(PostEvent(data, action.listener.card.item.type))
    }
}

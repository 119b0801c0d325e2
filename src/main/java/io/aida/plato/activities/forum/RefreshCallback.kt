package io.aida.plato.activities.forum

import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ArticleList

// Puts the posts of a category fetched from the server in the list, then tells the refresh it is done
class RefreshCallback(private val fragment: ForumPostsFragment, private val event: ComponentEvent) :
        ResultCallback<ArticleList> {

    override fun onSuccess(data: ArticleList) {
        if (fragment.isAttached()) {
            fragment.adapter?.replaceItems(data)
        }
        event.onComplete()
    }

    override fun onFailure(errors: List<String>) {
        event.onComplete()
    }
}

package io.aida.plato.activities.forum

import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.models.ArticleList

// Puts the reloaded posts of a category in the list, then tells the refresh it is done
class RefreshCallback(private val fragment: ForumPostsFragment, private val event: ComponentEvent) :
        GuardedDispatcher<ArticleList>(fragment) {

    override fun onDispatch(isOnline: Boolean, data: ArticleList) {
        fragment.adapter?.replaceItems(data)
        event.onComplete()
    }
}

/*
 * On each refresh, adds the given user's full name and id as tags on the Sentry context, so later
 * error reports carry them.
 */
package io.aida.plato.feature

import io.aida.plato.models.User
import io.aida.plato.util.Refreshable
import io.sentry.Sentry

class AnalyticsUserSetter(private val user: User) : Refreshable {

    override fun refresh() {
        Sentry.getContext().addTag("user_name", user.fullName)
        Sentry.getContext().addTag("user_id", user.id)
    }
}

package io.aida.plato.feature

import io.aida.plato.models.User
import io.aida.plato.util.Refreshable
import k.d.b_2

class AnalyticsUserSetter(private val user: User) : Refreshable {

    override fun refresh() {
        b_2.a().a("user_name", user.fullName)
        b_2.a().a("user_id", user.id)
    }
}

package io.aida.plato.feature

import f.f.c.a.h_2
import f.f.c.a.n.c.b_2
import io.aida.plato.util.Refreshable

// Turns on the Facebook, Twitter and Google sign-in providers
object SocialProvidersEnabler : Refreshable {
    override fun refresh() {
        h_2.a(b_2.FACEBOOK, true)
        h_2.a(b_2.TWITTER, true)
        h_2.a(b_2.GOOGLE, true)
    }
}

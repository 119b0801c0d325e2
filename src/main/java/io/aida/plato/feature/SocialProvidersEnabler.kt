/*
 * On refresh, calls SocialLoginManager.logout for the Facebook, Twitter and Google providers in
 * turn, passing true each time. It holds no state of its own.
 */
package io.aida.plato.feature

import social.auth.client.core.SocialLoginManager
import social.auth.client.core.result.data.SocialProvider
import io.aida.plato.util.Refreshable

// Turns on the Facebook, Twitter and Google sign-in providers
object SocialProvidersEnabler : Refreshable {
    override fun refresh() {
        SocialLoginManager.logout(SocialProvider.FACEBOOK, true)
        SocialLoginManager.logout(SocialProvider.TWITTER, true)
        SocialLoginManager.logout(SocialProvider.GOOGLE, true)
    }
}

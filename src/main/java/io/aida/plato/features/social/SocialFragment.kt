package io.aida.plato.features.social

// The Social tab is the social feed screen
typealias SocialFragment = io.aida.plato.social.SocialFeedFragment

package io.aida.plato.feature

// Another name of BadgeService: the badges of a profile (fetchBadges).
typealias ProfilePresenter = BadgeService

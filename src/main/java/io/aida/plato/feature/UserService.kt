package io.aida.plato.feature

// Another name of UserAuthService: the signed-in user.
typealias UserService = UserAuthService

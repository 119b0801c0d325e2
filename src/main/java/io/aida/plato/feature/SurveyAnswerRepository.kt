package io.aida.plato.feature

// Another name of OrganisationSurveyRepository: the anonymous survey answers (stored per device when no one is logged in).
typealias SurveyAnswerRepository = OrganisationSurveyRepository

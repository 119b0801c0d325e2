package io.aida.plato.feature

// Another name of JobRepository2: the workforce jobs service (fetchJob).
typealias JobDetailsRepository = JobRepository2

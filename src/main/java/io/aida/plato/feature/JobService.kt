package io.aida.plato.feature

// Another name of JobRepository2: the workforce jobs service (createJob, fetchWorkforceStore, validateStore).
typealias JobService = JobRepository2

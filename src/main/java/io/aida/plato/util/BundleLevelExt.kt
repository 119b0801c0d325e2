package io.aida.plato.util

import android.os.Bundle
import io.aida.plato.OrganisationLevel

// Kotlin forms of BundleLevelKt.putLevel: bundle.putLevel(level) and putLevel(bundle, level).
fun Bundle.putLevel(level: OrganisationLevel) = BundleLevelKt.putLevel(this, level)

@JvmName("putLevelInto")
fun putLevel(bundle: Bundle, level: OrganisationLevel) = BundleLevelKt.putLevel(bundle, level)

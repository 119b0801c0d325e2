package io.aida.plato.utils

import android.os.Bundle
import io.aida.plato.OrganisationLevel
import io.aida.plato.util.BundleLevelKt

// putLevel(bundle, level) under the package some callers import it from.
fun putLevel(bundle: Bundle, level: OrganisationLevel) = BundleLevelKt.putLevel(bundle, level)

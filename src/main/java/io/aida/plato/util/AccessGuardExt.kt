/*
 * Top-level functions that pass each argument unchanged to the AccessGuard static method of the
 * same name and return its result.
 */
package io.aida.plato.util

import android.content.Context
import io.aida.plato.OrganisationLevel

// Kotlin forms of AccessGuard's checks.
fun runIfAllowed(context: Context, level: OrganisationLevel, action: Refreshable) =
    AccessGuard.runIfAllowed(context, level, action)

fun runIfAllowedOnly(context: Context, level: OrganisationLevel, action: Refreshable) =
    AccessGuard.runIfAllowedOnly(context, level, action)

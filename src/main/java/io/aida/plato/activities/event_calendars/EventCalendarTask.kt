/*
 * Singleton Refreshable whose refresh call does nothing, so refreshing it has no effect.
 */
package io.aida.plato.activities.event_calendars

import io.aida.plato.util.Refreshable

internal object EventCalendarTask : Refreshable {
    override fun refresh() {}
}

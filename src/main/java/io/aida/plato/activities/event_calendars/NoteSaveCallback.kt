/*
 * Receives the result of saving a text note, and ignores both outcomes.
 */
package io.aida.plato.activities.event_calendars

import io.aida.plato.feature.ResultCallback

class NoteSaveCallback : ResultCallback<String> {
    override fun onResult(data: String) {

    }

    override fun onError(list: List<String>) {

    }
}

/*
 * A String ResultCallback whose error and result callbacks both ignore their input.
 */
package io.aida.plato.activities.agenda

import io.aida.plato.feature.ResultCallback

class AgendaTextListenerB : ResultCallback<String> {

    override fun onError(list: List<String>) {
    }

    override fun onResult(data: String) {

    }
}

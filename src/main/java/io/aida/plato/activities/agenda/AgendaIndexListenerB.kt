/*
 * A String ResultCallback2 whose status and result callbacks both ignore their input.
 */
package io.aida.plato.activities.agenda

import io.aida.plato.feature.ResultCallback2

class AgendaIndexListenerB : ResultCallback2<String> {

    override fun onStatus(status: Int) {

    }

    override fun onResult(status: Int, data: String) {

    }

}

/*
 * Reports Ion transfer progress by printing each update to standard output as done/total.
 */
package io.aida.plato.activities.agenda

import com.koushikdutta.ion.ProgressCallback

internal object AgendaProgressPrinter: ProgressCallback {
    override fun onProgress(done: Long, total: Long) {
        println("$done/$total")
    }
}

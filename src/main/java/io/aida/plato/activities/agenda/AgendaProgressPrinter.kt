package io.aida.plato.activities.agenda

import f.l.b.o_2

internal object AgendaProgressPrinter: o_2 {
    override fun onProgress(done: Long, total: Long) {
        println("$done/$total")
    }
}

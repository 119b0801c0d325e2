/*
 * A result callback that ignores both status updates and results, for calls whose outcome needs no
 * handling.
 */
package io.aida.plato.components.likes

import io.aida.plato.feature.ResultCallback2

class EmptyLikeCallback internal constructor() : ResultCallback2<String> {
    override fun onStatus(status: Int) {
        //totally NOOP
    }

    override fun onResult(status: Int, data: String) {
        //totally NOOP
    }
}

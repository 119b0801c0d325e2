/*
 * A single shared dialog listener that ignores every click.
 */
package io.aida.plato.components.likes

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        //NOOP
    }
}

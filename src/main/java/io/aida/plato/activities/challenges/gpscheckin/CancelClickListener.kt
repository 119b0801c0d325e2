/*
 * A shared dialog button listener that cancels the dialog it is attached to.
 */
package io.aida.plato.activities.challenges.gpscheckin

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}

/*
 * Supplies a dialog button listener that does nothing when clicked.
 */
package io.aida.plato.activities.blog

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}

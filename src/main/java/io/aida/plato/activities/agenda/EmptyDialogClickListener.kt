/*
 * Dialog click listener whose onClick does nothing, whichever dialog or button fires it.
 */
package io.aida.plato.activities.agenda

import android.content.DialogInterface

internal object EmptyDialogClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}

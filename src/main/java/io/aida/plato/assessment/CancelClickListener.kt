/*
 * Dialog click listener that does nothing, used for the cancel button.
 */
package io.aida.plato.assessment

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
    }
}

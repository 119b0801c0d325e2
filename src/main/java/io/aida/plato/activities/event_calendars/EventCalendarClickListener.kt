/*
 * Singleton dialog click listener that ignores any button press and leaves the dialog untouched.
 */
package io.aida.plato.activities.event_calendars

import android.content.DialogInterface

internal object EventCalendarClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}

/*
 * Image loader whose loadImage does nothing, so any call leaves the image view unchanged.
 */
package io.aida.plato.activities.chats

import android.widget.ImageView
import io.aida.plato.components.viewholders.ImageLoader

object ConversationFragmentSetDataClosure : ImageLoader {
    override fun loadImage(imageView: ImageView?, url: String?, config: Any?) {}
}

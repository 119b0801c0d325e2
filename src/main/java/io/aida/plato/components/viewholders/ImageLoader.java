/*
 * Contract for showing the image at url in an ImageView.
 */
package io.aida.plato.components.viewholders;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object resource);
}

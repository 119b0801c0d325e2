/*
 * Rewrites each Picasso request so the image is resized to 1920 pixels wide, with the height
 * following the aspect ratio. Smaller images are never enlarged, and the result is centred inside
 * the target. Plato.initImageLoader installs the shared instance.
 */
package io.aida.plato;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

final class CacheHeaderInterceptor implements Picasso.RequestTransformer {
    public static final CacheHeaderInterceptor instance = new CacheHeaderInterceptor();

    @Override
    public final Request transformRequest(Request request) {
        Request.Builder newRequest = request.buildUpon();
        newRequest.resize(1920, 0);
        newRequest.onlyScaleDown();
        newRequest.centerInside();
        return newRequest.build();
    }
}

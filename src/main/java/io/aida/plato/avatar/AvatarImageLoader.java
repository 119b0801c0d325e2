/*
 * Loads an avatar picture with Picasso into an AvatarView, showing the given placeholder until the
 * download finishes.
 */
package io.aida.plato.avatar;

import agency.tango.android.avatarview.views.AvatarView;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.ImageLoaderBase;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AvatarImageLoader extends ImageLoaderBase {
    @Override
    public void loadImage(AvatarView image, AvatarPlaceholder placeholder, String url) {
        RequestCreator request = Picasso.get().load(url);
        request.placeholder(placeholder);
        // fit() waits until the view is measured and then resizes the decoded image to the view's
        // bounds.
        request.fit();
        request.into(image);
    }

    public void loadAvatar(AvatarView image, String url, String name) {
        loadImage(image, url, name);
    }
}

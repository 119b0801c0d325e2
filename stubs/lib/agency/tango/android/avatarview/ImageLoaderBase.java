// Stands in for agency.tango.android:avatar-view's ImageLoaderBase (not served by the registry):
// builds the name's placeholder and hands it to the subclass's loadImage(view, placeholder, url).
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public abstract class ImageLoaderBase implements IImageLoader {
    private final String defaultPlaceholderString;

    public ImageLoaderBase() {
        this(AvatarPlaceholder.DEFAULT_PLACEHOLDER_STRING);
    }

    public ImageLoaderBase(String defaultPlaceholderString) {
        this.defaultPlaceholderString = defaultPlaceholderString;
    }

    @Override
    public void loadImage(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, new AvatarPlaceholder(name, avatarView.getTextSizePercentage(), defaultPlaceholderString), avatarUrl);
    }

    @Override
    public abstract void loadImage(AvatarView avatarView, AvatarPlaceholder avatarPlaceholder, String avatarUrl);
}

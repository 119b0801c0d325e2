// Stands in for agency.tango.android:avatar-view's IImageLoader (not served by the registry).
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {
    void loadImage(AvatarView avatarView, String avatarUrl, String name);

    void loadImage(AvatarView avatarView, AvatarPlaceholder avatarPlaceholder, String avatarUrl);
}

package io.aida.plato.avatar;

import agency.tango.android.avatarview.views.AvatarView;

import a.a.a.a.a_2;
import a.a.a.a.c_2;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AvatarImageLoader extends c_2 {
    @Override
    public void a(AvatarView image, a_2 placeholder, String url) {
        RequestCreator request = Picasso.b().a(url);
        request.a(placeholder);
        request.c();
        request.a(image);
    }
}

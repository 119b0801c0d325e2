/*
 * Fills one gallery image page: it inflates the gallery_image layout, loads the url argument into
 * a zoomable image fitted to the screen, and shows the caption argument below it.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.util.StringUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * One page of the gallery image pager: the zoomable image and its caption.
 */
public final class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Both values are read as serialisable extras. With no arguments bundle they stay null,
        // which leaves the image unloaded and hides the caption.
        String url = arguments == null ? null : (String) arguments.getSerializable("url");
        String caption = arguments == null ? null : (String) arguments.getSerializable("caption");
        ImageViewTouch image = (ImageViewTouch) view.findViewById(R.id.image);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // The placeholder shows while Picasso fetches. An empty url skips the load and leaves the
        // view as the layout defines it.
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(image);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        if (StringUtils.isNotEmpty(caption)) {
            title.setVisibility(View.VISIBLE);
            title.setText(caption);
        } else {
            title.setVisibility(View.GONE);
        }
    }
}

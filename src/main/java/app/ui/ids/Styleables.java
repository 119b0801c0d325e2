package app.ui.ids;

import com.thoughtworks.live2018.R;

// The styleable attribute sets the code reads, beside ViewIds.
public final class Styleables {
    public static final int[] AspectView = R.styleable.AspectView;
}

/*
 * Shows a fixed block of sample text on a background color passed in through its arguments, and is
 * the fragment used when no feature type matches. onCreate reads the color, loadData finds the
 * text view, and refresh paints it, so refresh depends on loadData having run first.
 */
package io.aida.plato.components.fragments;

import android.os.Bundle;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.LoadingFragment;

import java.util.HashMap;

public final class DummyFragment extends LoadingFragment {

    /**
     * Background color read from the "color" argument in onCreate; Bundle.getInt gives 0 if that
     * key is absent.
     */
    private int color;
    private TextView textView;
    private HashMap viewCache;

    @Override
    protected void loadData(boolean forceRefresh) {

    }

    @Override
    protected void initViews() {
        hideProgressWheel();
    }

    @Override
    public void loadData() {
        // Stores the view for refresh to use; getView() returns a view only after this fragment's
        // view has been created.
        textView = (TextView) getView().findViewById(R.id.text1);
    }

    @Override
    public void refresh() {
        textView.setBackgroundColor(color);
        textView.setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nulla ornare " +
                "blandit odio. Vivamus tellus sem, viverra ac ex non, faucibus laoreet nunc. " +
                "Praesent sapien ipsum, elementum quis diam quis, egestas ultricies augue. " +
                "Vestibulum auctor interdum dolor, vel ultrices augue varius nec. Proin in nulla " +
                "volutpat, blandit nibh non, imperdiet metus. Etiam sed facilisis sem, vitae " +
                "tincidunt tortor. Suspendisse suscipit mollis sollicitudin. Sed at lobortis " +
                "enim, nec fermentum ipsum. Donec lacinia sem nec tellus eleifend suscipit. In " +
                "placerat, augue ut accumsan sagittis, erat orci accumsan felis, vel maximus " +
                "purus risus sed elit. Etiam sit amet ante sed felis hendrerit dictum. Vivamus " +
                "convallis mi at mauris vulputate hendrerit. Sed arcu diam, mattis sit amet " +
                "massa eu, pharetra sollicitudin diam.");
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void clearCache() {
        // The null check lets this run even when no cache has been made.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.color = getArguments().getInt("color");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache each time the view is torn down.
        clearCache();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dummy_fragment;
    }
}
